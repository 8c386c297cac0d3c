/*
 * Lets the user choose whether trustee data is used and edit the trustee's IDE number, name,
 * address and phone, which are loaded from and saved to TaxmeConfig preferences. Each text field
 * is paired with a preference key and an optional validator in an InfoField, and converter-backed
 * fields also filter keystrokes. Fields are enabled and validated only while yes is selected: on
 * focus loss and again on OK, where errors are combined into one dialog. OK saves the flag and
 * every field; cancel only makes sure the flag exists.
 */
package ch.fendenix.tax.vd.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeTitleAreaDialog;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.vd.presentation.cd.action.UtilInfoTreuhaenderAction;
import ch.fendenix.tax.vd.transfer.dto.convert.IntMinMaxLengthConverter;
import ch.fendenix.tax.vd.transfer.dto.convert.TelConverter;

import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to change the values of the MandatAuto (Treuhänder) data
 */
public class InfoTreuhaenderDialog extends TaxmeTitleAreaDialog
{
	/** Schlüssel des Preference-Eintrages "Trustee-Daten in Formularen verwenden". */
	public static final String USE_TRUSTEE_KEY = "use.trustee";

	private Button buttonJa;
	private Button buttonNein;
	/**
	 * Built once in createContent; its order sets the order of the error lines on OK and of the
	 * preference writes.
	 */
	private InfoField[] fields;

	/**
	 * InfoTreuhaenderDialog constructor
	 */
	public InfoTreuhaenderDialog(Shell parentShell)
	{
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);

		// set title
		shell.setText(Messages.translate("title.shell.info.treuhaender"));

		// adjust size
		if (TaxmeConfig.getBoolean("centerPopups")) {
			shell.setBounds(0, 0, 650, 430);
			DialogUtil.centerInCurrentMonitor(shell);
		}
	}

	@Override
	protected Control createDialogArea(final Composite parent)
	{
		setTitle(Messages.translate("title.info.treuhaender"));
		setMessage(Messages.translate("label.info.treuhaender"));

		return createContent(parent);
	}

	/**
	 * Enables the fields only when yes is selected. Switching to no clears each stored error and
	 * red background. Switching to yes validates every field at once, which can rewrite converter
	 * fields to their rendered form.
	 */
	private void refresh() {
		assert buttonJa != null && fields != null;
		boolean useTrustee = buttonJa.getSelection();
		for (InfoField f : fields) {
			f.ctrl.setEnabled(useTrustee);
			if (useTrustee) {
				f.validate();
			} else {
				f.errorMsg = null;
				f.ctrl.setBackground(null);
			}
		}
	}

	private Composite createContent(Composite parent)
	{
		Composite panel = new Composite(parent, SWT.NONE);
		// Four columns: a label plus up to three cells per row. For example, IDE uses the label,
		// the read-only CHE box and a text spanning two cells.
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		panel.setLayout(layout);

		GridData panelData = new GridData(SWT.FILL, SWT.FILL, true, true);
		panel.setLayoutData(panelData);
		panel.setFont(parent.getFont());

		// Radios Oui/Non
		Label labelMandataireOuiOuNon = new Label(panel, SWT.WRAP);
		labelMandataireOuiOuNon.setText(Messages.translate("label.stammdaten.mandataire.question", labelMandataireOuiOuNon));
		GridDataFactory.fillDefaults().span(3, 1).applyTo(labelMandataireOuiOuNon);

		Group radioGroup = new Group(panel, SWT.SHADOW_NONE);
		radioGroup.setLayout(new FillLayout());
		// The factory is mutable: each span() call changes it, so later applyTo calls reuse the
		// last span set.
		GridDataFactory gdfFilled = GridDataFactory.fillDefaults().grab(true, false);
		gdfFilled.applyTo(radioGroup);

		buttonJa = new Button(radioGroup, SWT.RADIO);
		buttonJa.setText(Messages.translate("label.ja", buttonJa));
		// SWT also sends a selection event to a radio button that loses its selection, so choosing
		// no also reaches refresh through this listener.
		buttonJa.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent ev) {
				refresh();
			}
		});

		buttonNein = new Button(radioGroup, SWT.RADIO);
		buttonNein.setText(Messages.translate("label.nein", buttonNein));

		// IDE-Nr.
		Label labelIde = new Label(panel, SWT.WRAP);
		labelIde.setText(Messages.translate("label.stammdaten.mandataire.ide", labelIde));
		// CHE is a fixed, read-only prefix that is not in fields, so it is never saved; the stored
		// IDE holds only textIde's characters.
		Text textChe = new Text(panel, SWT.BORDER);
		textChe.setText("CHE");
		textChe.setEditable(false);
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(textChe);

		Text textIde = new Text(panel, SWT.BORDER);
		// The limit of 9 matches the 9-to-9 length range given to this field's converter below.
		textIde.setTextLimit(9);
		gdfFilled.span(2, 1).applyTo(textIde);


		// Nom
		Label labelNom = new Label(panel, SWT.WRAP);
		labelNom.setText(Messages.translate("label.stammdaten.mandataire.nom", labelNom));
		Text textNom = new Text(panel, SWT.BORDER);
		textNom.setTextLimit(30);
		GridData gdTextNom = new GridData(GridData.FILL_HORIZONTAL);
		gdTextNom.horizontalSpan = 3;
		textNom.setLayoutData(gdTextNom);

		// Complément d'adresse
		Label labelNom2 = new Label(panel, SWT.WRAP);
		labelNom2.setText(Messages.translate("label.stammdaten.mandataire.nom2", labelNom2));
		Text textNom2 = new Text(panel, SWT.BORDER);
		textNom2.setTextLimit(30);
		GridData gdTextNom2 = new GridData(GridData.FILL_HORIZONTAL);
		gdTextNom2.horizontalSpan = 3;
		textNom2.setLayoutData(gdTextNom2);

		// Rue
		Label labelRue = new Label(panel, SWT.WRAP);
		labelRue.setText(Messages.translate("label.stammdaten.mandataire.rue", labelRue));
		Text textRue = new Text(panel, SWT.BORDER);
		textRue.setTextLimit(30);
		gdfFilled.span(3, 1).applyTo(textRue);

		// Case postale
		Label labelCasePostale = new Label(panel, SWT.WRAP);
		labelCasePostale.setText(Messages.translate("label.stammdaten.mandataire.cp", labelCasePostale));
		Text textCasePostale = new Text(panel, SWT.BORDER);
		textCasePostale.setTextLimit(30);
		gdfFilled.span(3, 1).applyTo(textCasePostale);

		// NPA + Lieu
		Label labelLocalite = new Label(panel, SWT.WRAP);
		labelLocalite.setText(Messages.translate("label.stammdaten.mandataire.lieu", labelLocalite));
		Text textNpa = new Text(panel, SWT.BORDER);
		textNpa.setTextLimit(4);
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(textNpa);

		Text textLocalite = new Text(panel, SWT.BORDER);
		textLocalite.setTextLimit(30);
		gdfFilled.span(2, 1).applyTo(textLocalite);

		// Téléphone
		Label labelTelephone = new Label(panel, SWT.WRAP);
		labelTelephone.setText(Messages.translate("label.stammdaten.mandataire.tel", labelTelephone));
		Text textTelephone = new Text(panel, SWT.BORDER);
		textTelephone.setTextLimit(15);
		GridDataFactory.swtDefaults().hint(100, -1).applyTo(textTelephone);

		// The two fields without a validator, address complement and post box, are optional and
		// never flagged. The mandatory ones fail on blank or whitespace-only text.
		fields = new InfoField[] {
			new InfoField(textIde, UtilInfoTreuhaenderAction.TrusteeInfo.IDE.key(),
				new ConverterValidator(new IntMinMaxLengthConverter(9, 9))),
			new InfoField(textNom, UtilInfoTreuhaenderAction.TrusteeInfo.NOM.key(),
				new MandatoryValidator("error.missing.data.stammdaten.mandataire.nom")),
			new InfoField(textNom2, UtilInfoTreuhaenderAction.TrusteeInfo.NOM2.key(), null),
			new InfoField(textRue, UtilInfoTreuhaenderAction.TrusteeInfo.RUE.key(),
				new MandatoryValidator("error.missing.data.stammdaten.mandataire.rue")),
			new InfoField(textCasePostale, UtilInfoTreuhaenderAction.TrusteeInfo.CP.key(), null),
			new InfoField(textNpa, UtilInfoTreuhaenderAction.TrusteeInfo.NPA.key(),
				new MandatoryValidator("error.missing.data.stammdaten.mandataire.npa")),
			new InfoField(textLocalite, UtilInfoTreuhaenderAction.TrusteeInfo.LOCALITE.key(),
				new MandatoryValidator("error.missing.data.stammdaten.mandataire.lieu")),
			new InfoField(textTelephone, UtilInfoTreuhaenderAction.TrusteeInfo.TELEPHONE.key(),
				new ConverterValidator(new TelConverter())),
		};

		// Only converter-backed fields (IDE and telephone) filter input. The pattern is tested
		// against the inserted fragment alone, not the resulting text, and an empty fragment, as
		// sent for deletions, is always allowed.
		for (InfoField f : fields) {
			if (f.validator instanceof ConverterValidator) {
				final ConverterValidator convValidator = (ConverterValidator) f.validator;
				f.ctrl.addVerifyListener(new VerifyListener() {

					private Pattern verifyPtn = Pattern.compile(convValidator.converter.getUserInputRegExpPattern());

					@Override
					public void verifyText(final VerifyEvent verifyEvent) {
						if (!verifyEvent.text.isEmpty()) {
							if (!verifyPtn.matcher(verifyEvent.text).matches()) {
								verifyEvent.doit = false;
							}
						}
					}
				});
			}
		}

		// Order matters: fields must exist before setValuesFromConfig fills them, and refresh must
		// follow so the loaded values are validated and the enabled state matches the restored
		// radio.
		setValuesFromConfig();
		refresh();

		return panel;
	}

	/**
	 * Selects the radio from the use.trustee flag and loads each field's text, defaulting to
	 * empty. The verify listeners are already attached, so the loaded text passes through them
	 * too.
	 */
	private void setValuesFromConfig() {
		assert buttonJa != null & buttonNein != null;
		Button activatedRadio;
		if (TaxmeConfig.getBoolean(USE_TRUSTEE_KEY)) {
			activatedRadio = buttonJa;
		} else {
			activatedRadio = buttonNein;
		}
		activatedRadio.setSelection(true);
		for (InfoField f : fields) {
			f.ctrl.setText(TaxmeConfig.getString(f.key, ""));
		}

	}

	/**
	 * Writes the flag and every field's text, including fields left disabled when no is selected.
	 */
	private void setValuesToConfig() {
		TaxmeConfig.setValue(USE_TRUSTEE_KEY, buttonJa.getSelection());
		for (InfoField f : fields) {
			TaxmeConfig.setValue(f.key, f.ctrl.getText());
		}
	}

	@Override
	protected void okPressed() {

		// Validation applies only when trustee data is used; with no selected, the values are
		// saved unchecked.
		if (buttonJa.getSelection()) {
			StringBuilder message = new StringBuilder();
			for (InfoField f : fields) {
				// Each field is validated again here so that the current text is checked.
				f.validate();
				String errorMsg = f.getErrorMsg();
				// Each error key is translated and added on its own line, so two failures give two
				// lines in a single dialog.
				if (errorMsg != null) {
					message.append("\n")
						.append(Messages.translate(errorMsg));
					f.ctrl.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED));
				}
			}
			if (message.length() > 0) {
				DialogUtil.showErrorDialog("label.stammdaten.mandataire.error", message.toString());
				// Returning here keeps the dialog open with nothing saved.
				return;
			}
		}

		setValuesToConfig();

		super.okPressed();
	}

	@Override
	protected void cancelPressed()
    {
		// A missing flag is stored as false on cancel, so later reads find an explicit value; an
		// existing flag is left unchanged.
		if(TaxmeConfig.getString(USE_TRUSTEE_KEY) == null) {
			TaxmeConfig.setValue(USE_TRUSTEE_KEY, false);
		}
		super.cancelPressed();
    }

	/**
	 * Returns a message key for a failing field, or null when the text is accepted.
	 */
	private static interface FieldValidator {
		public String validate(final Text f);
	}

	/**
	 * Binds one text control to its preference key and optional validator, and keeps the last
	 * validation error for okPressed.
	 */
	private class InfoField {

		public final Text ctrl;
		public final String key;
		private final FieldValidator validator;
		private String errorMsg;

		public InfoField(final Text f, final String anKey, final FieldValidator aValidator) {
			assert f != null && anKey != null;
			ctrl = f;
			key = anKey;
			validator = aValidator;

			// Only fields with a validator get a focus listener, so leaving one re-checks it at
			// once.
			if (aValidator != null) {
				f.addFocusListener(new FocusAdapter() {

					@Override
					public void focusLost(final FocusEvent evt) {
						validate();
					}
				});
			}
		}

		/**
		 * A success clears the red background, but a failure does not set it, because red is
		 * applied only in okPressed. Without a validator, errorMsg stays null.
		 */
		public void validate() {
			if (validator != null) {
				Text f = ctrl;
				errorMsg = validator.validate(f);
				if (errorMsg == null) {
					f.setBackground(null);
				}
			}
		}

		public String getErrorMsg() {
			return errorMsg;
		}
	}	// class InfoField

	private class ConverterValidator implements FieldValidator {

		private final AbstractConverter converter;

		public ConverterValidator(final AbstractConverter aConv) {
			assert aConv != null;
			converter = aConv;
		}

		/**
		 * Checks the text by converting it with a context built from the current session's
		 * localization and data model; the message of a ConvertException becomes the error. The
		 * text is then replaced by the converter's rendered form whether or not conversion failed,
		 * and that setText passes through the field's verify listener.
		 */
		@Override
		public String validate(final Text textElement) {
			String text = textElement.getText();
			String errorMsg = null;

			// Value
			final TaxmeController ctrl
				= TaxmeController.getInstance();
			final DvbTaxSession session
				= TaxmeController.getInstance().getTmoCdSession();
			final AbstractConverter.ConverterContext ctx
				= new AbstractConverter.ConverterContext(
					ctrl.getLocalizationHelper(),
					session.getDataModel(),
					null);
			try {
				converter.getObject(text, null, ctx);
			}
			catch (AbstractConverter.ConvertException ce) {
				errorMsg = ce.getMessage();
			}
			text = converter.getRenderedValue(text, false, null, (AbstractConverter.ConverterContext) null);
			textElement.setText(text);
			return errorMsg;
		}
	}	// class ConverterValidator

	private class MandatoryValidator implements FieldValidator {

		private final String errorMsg;

		public MandatoryValidator(final String emsg) {
			assert emsg != null;
			errorMsg = emsg;
		}

		@Override
		public String validate(final Text ctrl) {
			assert ctrl != null;
			// Whitespace-only input counts as empty; the returned key is translated later in
			// okPressed.
			if (ctrl.getText().trim().length() == 0) {
				return errorMsg;
			}
			return null;
		}
	}	// class MandatoryValidator
}	// class InfoTreuhaenderDialog
