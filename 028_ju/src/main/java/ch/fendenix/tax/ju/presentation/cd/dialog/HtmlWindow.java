/*
 * Closable top-level window whose whole content area is filled by an embedded browser loading the
 * given path as its URL. The parent is the active shell of the current display, so construction
 * must happen on the UI thread, where Display.getCurrent() is not null.
 */
package ch.fendenix.tax.ju.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.util.BrowserNotSupportedException;
import ch.fendenix.tax.common.presentation.cd.util.BrowserUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HtmlWindow extends Window {

	private static final Logger LOG = LoggerFactory.getLogger(HtmlWindow.class);

	private final String path;

	public HtmlWindow(String path) {
		super(Display.getCurrent().getActiveShell());
		this.path = path;
		setShellStyle(SWT.CLOSE);
	}

	@Override
	protected void initializeBounds() {
		// The size is fixed at 780 by 580 pixels, placed at 10,10, whatever the content.
		int x = 780;
		int y = 580;
		getShell().setBounds(10, 10, x, y);
	}

	@Override
	protected Control createContents(Composite parent) {
		parent.setLayout(new FillLayout());
		try {
			Browser browser = BrowserUtil.createBrowser(parent);
			browser.setUrl(path);
		} catch (BrowserNotSupportedException e) {
			LOG.error("error opening browser: ", e);
		}
		return parent;
	}

}
