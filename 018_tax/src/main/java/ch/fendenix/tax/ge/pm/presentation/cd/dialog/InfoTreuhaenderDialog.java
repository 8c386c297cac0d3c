/*
 * Shows a title-area dialog where the user enters a name and a phone number, prefilled from two
 * TaxmeConfig entries. On OK the inputs are trimmed and checked. Both may be blank, but one
 * without the other is rejected, and a non-blank phone must match PHONE_NUMBER_PTN. Failed fields
 * turn red and all messages appear together in one error dialog, which keeps this dialog open;
 * editing a field turns it white again. Valid values are written under both the Declaration_af and
 * Declaration key families before the dialog closes.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeTitleAreaDialog;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InfoTreuhaenderDialog extends TaxmeTitleAreaDialog {

	/**
	 * The whole trimmed string must match: up to four leading digits or plus signs, then groups of
	 * 2-3, 3, 2 and 2 digits. Each group may be preceded by up to three dots, spaces, apostrophes,
	 * slashes or hyphens. Example: "+41 22 123 45 67" matches as "+41", "22", "123", "45", "67".
	 */
	private static final Pattern PHONE_NUMBER_PTN = Pattern.compile("[0-9|+]{0,4}[. '/-]{0,3}[0-9]{2,3}[. '/-]{0,3}[0-9]{3}[. '/-]{0,3}[0-9]{2}[. '/-]{0,3}[0-9]{2}");

	private Text textNom;
	private Text textTelephone;

	public InfoTreuhaenderDialog(final Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.translate("title.shell.info.treuhaender"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// setTitle and setMessage fill the dialog's title area, while the window caption comes
		// from configureShell.
		setTitle(Messages.translate("title.info.treuhaender"));
		setMessage(Messages.translate("label.info.treuhaender"));

		return createContent(parent);
	}

	private Composite createContent(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setFont(parent.getFont());

		Label labelNom = new Label(panel, SWT.WRAP);
		labelNom.setText(Messages.translate("label.mandataire.nom", labelNom));
		GridData gdLabelNom = new GridData(GridData.FILL_HORIZONTAL);
		gdLabelNom.horizontalSpan = 1;
		labelNom.setLayoutData(gdLabelNom);
		this.textNom = new Text(panel, SWT.BORDER);
		// Caps typing at 30 characters; the phone field below allows 25.
		textNom.setTextLimit(30);
		GridData gdTextNom = new GridData(GridData.FILL_HORIZONTAL);
		gdTextNom.horizontalSpan = 1;
		this.textNom.setLayoutData(gdTextNom);

		Label labelTelephone = new Label(panel, SWT.WRAP);
		labelTelephone.setText(Messages.translate("label.mandataire.tel", labelTelephone));
		GridData gdLabelTelephone = new GridData(GridData.FILL_HORIZONTAL);
		gdLabelTelephone.horizontalSpan = 1;
		labelTelephone.setLayoutData(gdLabelTelephone);
		this.textTelephone = new Text(panel, SWT.BORDER);
		textTelephone.setTextLimit(25);
		GridData gdTextTelephone = new GridData();
		gdTextTelephone.horizontalSpan = 1;
		// Unlike the name field, the phone field does not fill horizontally and keeps a fixed
		// 100-pixel width hint.
		gdTextTelephone.widthHint = 100;
		this.textTelephone.setLayoutData(gdTextTelephone);

		// Initial value
		String initialName = TaxmeConfig.getString("Declaration_af.Form1_af.RenseignementRaisonSociale");
		String initialPhone = TaxmeConfig.getString("Declaration_af.Form1_af.RenseignementNumTel");

		// A missing config entry yields an empty field, which okPressed treats as blank input.
		textNom.setText(initialName != null ? initialName : "");
		textTelephone.setText(initialPhone != null ? initialPhone : "");

		// make validation errors disappear on modification in one of the text fields
		ModifyListener listener = new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent modifyEvent) {
				clearErrorStatus((Text) modifyEvent.getSource());
			}
		};
		textNom.addModifyListener(listener);
		textTelephone.addModifyListener(listener);

		return panel;
	}

	@Override
	protected void okPressed() {
		final String nameValue = textNom.getText().trim();
		final String phoneValue = textTelephone.getText().trim();

		List<String> errorMsgs = new ArrayList<>();

		// Example: a blank name with phone "022 123 45 67" adds only this message. A blank name
		// with phone "abc" adds this one and the format message, shown on two lines.
		if (nameValue.isEmpty() && !phoneValue.isEmpty()) {
			errorMsgs.add("error.missing.data.mandataire.nom");
			setErrorStatus(textNom);
		}

		// A blank phone is an error only when a name is given, so both fields blank passes and
		// stores empty strings.
		if (phoneValue.isEmpty()) {
			if (!nameValue.isEmpty()) {
				errorMsgs.add("error.missing.data.mandataire.phone");
				setErrorStatus(textTelephone);
			}
		} else { // phoneValue is not empty, we need to check the format
			if (!PHONE_NUMBER_PTN.matcher(phoneValue).matches()) {
				errorMsgs.add("error.format.tel");
				setErrorStatus(textTelephone);
			}
		}

		// Keys are translated one by one and joined with newlines. Returning before
		// super.okPressed() keeps the dialog open with the red fields visible.
		if (!errorMsgs.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String errorMsg : errorMsgs) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(Messages.translate(errorMsg));
			}
			DialogUtil.showErrorDialog(sb.toString());
			return;
		}

		TaxmeConfig.setValue("Declaration_af.Form1_af.RenseignementRaisonSociale", nameValue);
		TaxmeConfig.setValue("Declaration_af.Form1_af.RenseignementNumTel", phoneValue);

		// Both key families receive the same trimmed values.
		TaxmeConfig.setValue("Declaration.Form1.RenseignementRaisonSociale", nameValue);
		TaxmeConfig.setValue("Declaration.Form1.RenseignementNumTel", phoneValue);
		super.okPressed();
	}

	/**
	 * Marks a field as invalid by background colour only; clearErrorStatus restores white on the
	 * next edit.
	 */
	private void setErrorStatus(Text txt) {
		txt.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED));
	}

	private void clearErrorStatus(Text txt) {
		txt.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
	}
}
