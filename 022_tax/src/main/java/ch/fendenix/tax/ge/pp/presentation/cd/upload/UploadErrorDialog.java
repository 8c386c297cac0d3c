package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpMainhelpAction;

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

/**
 * GUI dialog for showing the error messages after an upload fails, including a help link.
 */
class UploadErrorDialog extends Dialog {

	/**
	 * Not read anywhere in this class; the help link opens whatever target the translated link
	 * text carries.
	 */
	private static final String HELP = "http://www.getax.ch/pp/";

	private final String userErrorMessage;

	/**
	 * Creates a new error dialog with the provided error message.
	 *
	 * @param parentShell      A parent shell for the dialog or <code>null</code>.
	 * @param userErrorMessage An error message to display in the dialog. Cannot be <code>null</code>.
	 */
	public UploadErrorDialog(@Nullable final Shell parentShell, @Nonnull final String userErrorMessage) {
		super(parentShell);
		// The null check comes after the super call because a constructor must call super first;
		// the dialog shell is created only later, in open().
		Objects.requireNonNull(userErrorMessage, "User error message cannot be null.");
		this.userErrorMessage = userErrorMessage;
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.translate("release.error.title"));
	}

	@Override
	protected Control createDialogArea(final Composite parent) {

		final Composite panel = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(1, false);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData());

		// Width hint of 530 pixels makes the SWT.WRAP labels wrap at that width; the SWT.DEFAULT leaves the
		// height to be computed. One factory produces a fresh GridData per widget, since GridData
		// must not be shared.
		final GridDataFactory gdInfo = GridDataFactory.swtDefaults().hint(530, SWT.DEFAULT);

		// Error Message
		final Label labelErrorEnum = new Label(panel, SWT.WRAP);
		labelErrorEnum.setLayoutData(gdInfo.create());
		labelErrorEnum.setText(userErrorMessage);

		// Empty
		final Label labelEmpty = new Label(panel, SWT.WRAP);
		labelEmpty.setLayoutData(gdInfo.create());
		// The translated "label.empty" text acts as a spacer line between the message and the help
		// link.
		labelEmpty.setText(Messages.translate("label.empty", labelEmpty));

		// Troubleshooting
		final Link linkError3 = new Link(panel, SWT.WRAP);
		linkError3.setLayoutData(gdInfo.create());
		linkError3.setText(Messages.translate("release.error.justificatis", linkError3));
		linkError3.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent event) {
				// event.text is the href of the clicked anchor inside the translated link markup,
				// so the help target is set by the message resource.
				final HelpMainhelpAction help = new HelpMainhelpAction(getShell(), event.text);
				help.run();
			}
		});

		return panel;
	}

}
