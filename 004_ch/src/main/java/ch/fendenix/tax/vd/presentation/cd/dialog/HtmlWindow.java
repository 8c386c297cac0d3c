/*
 * Opens a top-level window with only a close button, at a fixed size near the screen's top-left,
 * and fills it with a browser widget that loads the given path.
 */
package ch.fendenix.tax.vd.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.util.BrowserNotSupportedException;
import ch.fendenix.tax.common.presentation.cd.util.BrowserUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class HtmlWindow extends Window {

	private final String path;

	public HtmlWindow(String path) {
		super(Display.getCurrent().getActiveShell());
		this.path = path;
		setShellStyle(SWT.CLOSE);
	}

	@Override
    protected void initializeBounds() {
        final int x = 780;
        final int y = 580;
        // Fixed at 780 by 580 at offset 10,10, in place of a size computed from the contents.
        getShell().setBounds(10, 10, x, y);
    }

	@Override
	protected Control createContents(final Composite parent) {
		parent.setLayout(new FillLayout());

		Browser browser;
		try {
			browser = BrowserUtil.createBrowser(parent);
			browser.setUrl(path);
		} catch (final BrowserNotSupportedException e) {
			e.printStackTrace();
		}

		return parent;
	}
}
