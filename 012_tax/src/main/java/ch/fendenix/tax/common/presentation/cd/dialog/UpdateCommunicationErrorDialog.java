/*
 * Shows a dialog that reports a failed update communication, with a retry button, a close-view
 * button and a checkbox. The dialog framework calls configureShell, createDialogArea and
 * createButtonsForButtonBar. The checkbox listener writes showStartupUpdateErrorView, and callers
 * read that flag through isShowStartupUpdateErrorView after the user has interacted.
 */
package ch.fendenix.tax.common.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.resourcetools.TranslationManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Class to display update Communications error
 */
public class UpdateCommunicationErrorDialog extends TitleAreaDialog {

	private Label errorMessage;
	private Label labelCheckbox;
	private Button checkbox;
	/**
	 * Starts true. After any checkbox selection event it holds the inverse of the checkbox state,
	 * so it stays true unless the box is left ticked.
	 */
	private boolean showStartupUpdateErrorView = true;

	public UpdateCommunicationErrorDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString("title.dialog.updateCommunicationError")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		setTitle(Messages.getString("title.shell.dialog.updateCommunicationError")); //$NON-NLS-1$

		Composite panel = new Composite(parent, SWT.NONE);

		// configure layout
		GridLayout layout = new GridLayout(2, false);
		// Margins and spacing are given in dialog units and converted to pixels, so they follow
		// the dialog's font metrics rather than fixed pixel counts.
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));

		// set font
		panel.setFont(parent.getFont());

		// error message
		errorMessage = new Label(panel, SWT.WRAP);
		// The translation manager's mouse listener is attached only when the "ToolsEnabled" config
		// flag is set. The same flag guards the setData calls below.
		if (TaxmeConfig.getBoolean("ToolsEnabled")) {
			errorMessage.addMouseListener(TranslationManager.getInstance().getMouseListener());
		}
		String nlsKey = "label.dialog.updateCommunicationsError"; //$NON-NLS-1$
		errorMessage.setText(Messages.getString(nlsKey));
		GridData gdLabel = new GridData(GridData.FILL_BOTH);
		// Spanning both grid columns puts the message on its own row, above the checkbox and its
		// label, which share the second row.
		gdLabel.horizontalSpan = 2;
		errorMessage.setLayoutData(gdLabel);

		// checkbox show start dialog
		checkbox = new Button(panel, SWT.CHECK);
		checkbox.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Inverted on purpose: a ticked box sets the flag to false. Default selection is
				// ignored, so only normal selection events change the flag.
				setShowStartupUpdateErrorView(!checkbox.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// not implemented
			}
		});
		GridData gdCheckbox = new GridData(SWT.BEGINNING);
		checkbox.setLayoutData(gdCheckbox);

		// label checkbox
		labelCheckbox = new Label(panel, SWT.WRAP);
		String nlsKeyLabelCheckbox = "label.checkbox.dialog.updateCommunicationsError";
		labelCheckbox.setText(Messages.getString(nlsKeyLabelCheckbox));
		GridData gdLabelCheckbox = new GridData(GridData.FILL_HORIZONTAL);
		labelCheckbox.setLayoutData(gdLabelCheckbox);

		// With tools enabled, each label keeps the message key its text came from as widget data.
		if (TaxmeConfig.getBoolean("ToolsEnabled")) {
			errorMessage.setData(nlsKey);
			labelCheckbox.setData(nlsKeyLabelCheckbox);
		}

		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Retry is bound to the OK id and is the default button. The close-view button uses the
		// Cancel id, so the two choices are told apart by button id.
		createButton(parent, IDialogConstants.OK_ID, Messages.getString("label.button.updateCommunicationError.retry"), true); //$NON-NLS-1$
		createButton(parent, IDialogConstants.CANCEL_ID,
			Messages.getString("label.button.updateCommunicationError.closeView"), false); //$NON-NLS-1$
	}

	public boolean isShowStartupUpdateErrorView() {
		return showStartupUpdateErrorView;
	}

	public void setShowStartupUpdateErrorView(boolean showStartupUpdateErrorView) {
		this.showStartupUpdateErrorView = showStartupUpdateErrorView;
	}
}
