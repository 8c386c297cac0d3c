/*
 * Shows a release error: a bold heading, the message text from the caller, an empty line and a
 * help link whose text depends on whether the error belongs to the taxpayer. Clicking an anchor in
 * the link opens the help topic named by its href. The button bar is the one Dialog builds by
 * default.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpMainhelpAction;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

class UploadErrorDialog extends Dialog {

	private final String userErrorMessage;
	private final boolean isContribuableError;

	public UploadErrorDialog(@Nullable Shell shell, @Nonnull String userErrorMessage, @Nonnull boolean isContribuableError) {
		super(shell);

		// Fails fast with a NullPointerException, so the message label is never given null text.
		Objects.requireNonNull(userErrorMessage, "User error message cannot be null.");

		this.userErrorMessage = userErrorMessage;
		this.isContribuableError = isContribuableError;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.translate("release.error.title"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData());

		// Each create() call gives a new GridData, because one layout data object must not be
		// shared by several controls; the 530-pixel hint sets where every label wraps.
		GridDataFactory gdInfo = GridDataFactory.swtDefaults().hint(530, -1);
		Label labelError2 = new Label(panel, SWT.WRAP);
		labelError2.setLayoutData(gdInfo.create());
		labelError2.setText(Messages.translate("release.error.lbl1"));
		labelError2.setFont(GuiUtil.getFontRegistry().getBold("font.normal"));
		Label labelErrorEnum = new Label(panel, SWT.WRAP);
		labelErrorEnum.setLayoutData(gdInfo.create());
		labelErrorEnum.setText(userErrorMessage);
		Label labelEmpty = new Label(panel, SWT.WRAP);
		labelEmpty.setLayoutData(gdInfo.create());
		labelEmpty.setText(Messages.translate("label.empty", labelEmpty));
		Link linkError3 = new Link(panel, SWT.WRAP);
		linkError3.setLayoutData(gdInfo.create());

		// The taxpayer flag selects which translated help text, and thus which help anchors, the
		// link shows.
		String msgLink = isContribuableError ? "release.error.lbl2.noContribError" : "release.error.lbl2";
		linkError3.setText(Messages.translate(msgLink, linkError3));

		linkError3.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// event.text is the href of the clicked anchor, passed on as the help topic.
				HelpMainhelpAction help = new HelpMainhelpAction(getShell(), event.text);
				help.run();
			}
		});

		return panel;
	}

}
