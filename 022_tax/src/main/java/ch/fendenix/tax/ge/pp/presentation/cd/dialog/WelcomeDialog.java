/*
 * Shows a dialog that displays a local information file in an embedded browser, with a single
 * start button. The constructor takes a path that TaxmeConfig resolves to the file that is loaded.
 * The browser's height adapts to the display size.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.util.BrowserUtil;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class WelcomeDialog extends Dialog {

	private final String infoFilePath;
	private boolean doNotShowAnymore = false;

	public WelcomeDialog(@Nullable Shell parentShell, @Nonnull String infoFilePath) {
		super(parentShell);
		// The null check backs the @Nonnull annotation at run time, so a missing path fails at
		// construction rather than when the area is created.
		if (infoFilePath == null) {
			throw new NullPointerException("Info file path cannot be null.");
		}
		this.infoFilePath = infoFilePath;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.translate("title.dialog.welcome"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The stored path is first resolved through TaxmeConfig, and the resulting file's absolute
		// path is what the browser loads below.
		File infoFile = new File(TaxmeConfig.getInfoFilePath(infoFilePath));
		Composite panel = new Composite(parent, SWT.NONE);

		final Browser browser = BrowserUtil.createBrowser(panel, SWT.BORDER, false);

		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.marginBottom = 5;
		layout.marginTop = 5;
		layout.marginRight = 5;
		layout.marginLeft = 5;
		panel.setLayout(layout);
		RowData layoutData = new RowData();
		layoutData.width = 700;

		Rectangle res = super.getShell().getDisplay().getBounds();
		// Uses the full display bounds: a screen 1080 pixels high gets a 700-pixel browser, and a
		// 900-pixel screen gets 580.
		if (res.height < 1050) {
			layoutData.height = 580;
		} else {
			layoutData.height = 700;
		}

		browser.setLayoutData(layoutData);
		browser.setUrl(infoFile.getAbsolutePath());

		return panel;
	}

	public boolean isDoNotShowAnymoreSelected() {
		return doNotShowAnymore;
	}

	/**
	 * Creates only the OK button, relabelled as start and not the default, so there is no cancel
	 * button.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		/* Only an OK button, labelled as start button */
		createButton(parent, IDialogConstants.OK_ID, Messages.translate("label.button.start"), false);
	}
}
