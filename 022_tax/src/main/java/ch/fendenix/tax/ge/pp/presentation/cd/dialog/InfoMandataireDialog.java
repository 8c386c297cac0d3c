/*
 * Edits the mandataire settings stored in TaxmeConfig under the "Stammdaten.Mandataire*" keys: a
 * yes/no answer from two radio buttons and seven text fields. createContent builds a four-column
 * grid, loads the stored values with setValuesFromConfig, and then calls refresh. refresh enables
 * the fields with a white background, or, when "nein" is selected, disables and empties them with
 * a grey background. Typing into any field switches the answer to "ja", but only while
 * modifyListenerEnabled is true, so text set by the code itself does not flip the answer. On OK
 * with "ja", name, NPA and locality are required before all values are written back; on cancel,
 * "non" is stored only if no answer exists yet.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.dialog.TaxmeTitleAreaDialog;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InfoMandataireDialog extends TaxmeTitleAreaDialog {


	/**
	 * Added in front of each error line, so every missing field appears on its own line in the
	 * error dialog.
	 */
	private static final char CHAR_NEWLINE = '\n';


	protected Button buttonJa;
	protected Button buttonNein;

	/**
	 * Guards the shared ModifyListener: it stays false while createContent loads the config and
	 * while refresh clears fields, because those setText calls fire modify events that would
	 * otherwise select "ja".
	 */
	protected boolean modifyListenerEnabled = false;

	private Text textNom;
	private Text textNo;
	private Text textRue;
	private Text textNpa;
	private Text textLocalite;
	private Text textEmail;
	private Text textTelephone;

	public InfoMandataireDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.translate("title.shell.info.mandataire"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.translate("title.info.mandataire"));
		setMessage(Messages.translate("label.info.mandataire"));
		return createContent(parent);
	}


	/**
	 * Is also run once at the end of createContent, and it leaves modifyListenerEnabled true when
	 * it returns.
	 */
	protected void refresh() {
		// refresh() is called by listeners when the activated and enabled stated of widgets needs to be changed
		// refresh() itself should be careful not to call the listeners again

		// disable listeners during refresh()
		modifyListenerEnabled = false;

		//enable/disable InfoMandataire:
		if (!buttonNein.getSelection()) {
			textNom.setEnabled(true);
			textNo.setEnabled(true);
			textRue.setEnabled(true);
			textNpa.setEnabled(true);
			textLocalite.setEnabled(true);
			textEmail.setEnabled(true);
			textTelephone.setEnabled(true);
			textNom.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
			textNo.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
			textRue.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
			textNpa.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
			textLocalite.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
			textEmail.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
			textTelephone.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
		} else {
			textNom.setEnabled(false);
			textNo.setEnabled(false);
			textRue.setEnabled(false);
			textNpa.setEnabled(false);
			textLocalite.setEnabled(false);
			textEmail.setEnabled(false);
			textTelephone.setEnabled(false);
			// Emptying the fields fires ModifyListener, which does nothing here because the flag
			// was cleared above; it is why "nein" followed by OK saves empty strings.
			textNom.setText("");
			textNo.setText("");
			textRue.setText("");
			textNpa.setText("");
			textLocalite.setText("");
			textEmail.setText("");
			textTelephone.setText("");
			textNom.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY));
			textNo.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY));
			textRue.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY));
			textNpa.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY));
			textLocalite.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY));
			textEmail.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY));
			textTelephone.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY));
		}

		modifyListenerEnabled = true;
	}

	private Composite createContent(Composite parent) {
		// Cleared before any widget exists, so the modify events from setValuesFromConfig are
		// ignored until refresh sets the flag to true.
		modifyListenerEnabled = false;

		Composite panel = new Composite(parent, SWT.NULL);
		// Four columns are used. The question spans three and the radio pair takes one. Name and
		// email each take a label and a three-column text. The street row is a label, a 100 px
		// number field and a two-column street field, and the locality row follows the same
		// pattern with the NPA. The phone row leaves two empty cells.
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setFont(parent.getFont());

		Label labelMandataireOuiOuNon = new Label(panel, SWT.WRAP);
		labelMandataireOuiOuNon.setText(Messages.translate("label.stammdaten.mandataire.question", labelMandataireOuiOuNon));
		GridData gdMandataireQuestion = new GridData();
		gdMandataireQuestion.horizontalSpan = 3;
		labelMandataireOuiOuNon.setLayoutData(gdMandataireQuestion);

		Composite c = new Composite(panel, SWT.FILL);
		c.setLayout(new FillLayout());
		GridData gdButtonJa = new GridData(GridData.FILL_HORIZONTAL);
		gdButtonJa.horizontalSpan = 1;
		c.setLayoutData(gdButtonJa);
		buttonJa = new Button(c, SWT.RADIO);
		buttonJa.setText(Messages.translate("label.ja", new Object[]{buttonJa}));

		buttonJa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent ev) {
				// Both radios are set by hand because they share a FillLayout composite, and then
				// refresh applies the matching enabled state.
				buttonJa.setSelection(true);
				buttonNein.setSelection(false);
				refresh();
			}
		});

		buttonNein = new Button(c, SWT.RADIO);
		buttonNein.setText(Messages.translate("label.nein", new Object[]{buttonNein}));
		buttonNein.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent ev) {
				buttonJa.setSelection(false);
				buttonNein.setSelection(true);
				refresh();
			}
		});

		// Only forces the radios; it does not call refresh, because fields can only be edited
		// while they are already enabled.
		ModifyListener ml = ev -> {
			if (modifyListenerEnabled) {
				buttonJa.setSelection(true);
				buttonNein.setSelection(false);
			}
		};


		Label labelNom = new Label(panel, SWT.WRAP);
		labelNom.setText(Messages.translate("label.stammdaten.mandataire.nom", labelNom));
		GridData gdLabelNom = new GridData();
		gdLabelNom.horizontalSpan = 1;
		labelNom.setLayoutData(gdLabelNom);

		textNom = new Text(panel, SWT.BORDER);
		// The text limits (30, 10, 20, 10, 20, 30, 18 characters) bound what can be typed, and so
		// also what is saved to the config.
		textNom.setTextLimit(30);

		GridData gdTextNom = new GridData(GridData.FILL_HORIZONTAL);
		gdTextNom.horizontalSpan = 3;
		textNom.setLayoutData(gdTextNom);
		textNom.addModifyListener(ml);

		Label labelRue = new Label(panel, SWT.WRAP);
		labelRue.setText(Messages.translate("label.stammdaten.mandataire.rue", labelRue));
		GridData gdLabelRue = new GridData();
		gdLabelRue.horizontalSpan = 1;
		labelRue.setLayoutData(gdLabelRue);

		textNo = new Text(panel, SWT.BORDER);
		textNo.setTextLimit(10);
		GridData gdTextNo = new GridData();
		gdTextNo.horizontalSpan = 1;
		gdTextNo.widthHint = 100;
		textNo.setLayoutData(gdTextNo);
		textNo.addModifyListener(ml);

		textRue = new Text(panel, SWT.BORDER);
		textRue.setTextLimit(20);
		GridData gdTextRue = new GridData(GridData.FILL_HORIZONTAL);
		gdTextRue.horizontalSpan = 2;
		textRue.setLayoutData(gdTextRue);
		textRue.addModifyListener(ml);

		Label labelLocalite = new Label(panel, SWT.WRAP);
		labelLocalite.setText(Messages.translate("label.stammdaten.mandataire.lieu", labelLocalite));
		GridData gdLabelLocalite = new GridData();
		gdLabelLocalite.horizontalSpan = 1;
		labelLocalite.setLayoutData(gdLabelLocalite);

		textNpa = new Text(panel, SWT.BORDER);
		textNpa.setTextLimit(10);
		GridData gdTextNpa = new GridData();
		gdTextNpa.horizontalSpan = 1;
		gdTextNpa.widthHint = 100;
		textNpa.setLayoutData(gdTextNpa);
		textNpa.addModifyListener(ml);

		textLocalite = new Text(panel, SWT.BORDER);
		textLocalite.setTextLimit(20);
		GridData gdTextLocalite = new GridData(GridData.FILL_HORIZONTAL);
		gdTextLocalite.horizontalSpan = 2;
		textLocalite.setLayoutData(gdTextLocalite);
		textLocalite.addModifyListener(ml);


		Label labelEmail = new Label(panel, SWT.WRAP);
		labelEmail.setText(Messages.translate("label.stammdaten.mandataire.email", labelEmail));
		GridData gdlabelEmail = new GridData();
		gdlabelEmail.horizontalSpan = 1;
		labelEmail.setLayoutData(gdlabelEmail);

		textEmail = new Text(panel, SWT.BORDER);
		textEmail.setTextLimit(30);
		GridData gdTextEmail = new GridData(GridData.FILL_HORIZONTAL);
		gdTextEmail.horizontalSpan = 3;
		textEmail.setLayoutData(gdTextEmail);
		textEmail.addModifyListener(ml);

		Label labelTelephone = new Label(panel, SWT.WRAP);
		labelTelephone.setText(Messages.translate("label.stammdaten.mandataire.tel", labelTelephone));
		GridData gdLabelTelephone = new GridData();
		gdLabelTelephone.horizontalSpan = 1;
		labelTelephone.setLayoutData(gdLabelTelephone);

		textTelephone = new Text(panel, SWT.BORDER);
		textTelephone.setTextLimit(18);
		GridData gdTextTelephone = new GridData();
		gdTextTelephone.horizontalSpan = 1;
		gdTextTelephone.widthHint = 100;
		textTelephone.setLayoutData(gdTextTelephone);
		textTelephone.addModifyListener(ml);


		setValuesFromConfig();
		refresh();

		return panel;
	}

	private void setValuesFromConfig() {
		// When the key is missing, getBoolean presumably gives false; the null check then leaves
		// "nein" unselected too, so both radios start off and the user has not answered yet.
		buttonJa.setSelection(TaxmeConfig.getBoolean("Stammdaten.MandataireOuiNon"));

		if (TaxmeConfig.getString("Stammdaten.MandataireOuiNon") != null) {
			buttonNein.setSelection(!TaxmeConfig.getBoolean("Stammdaten.MandataireOuiNon"));
		}

		// A missing key shows as an empty field rather than causing setText to be called with
		// null.
		textNom.setText(TaxmeConfig.getString("Stammdaten.MandataireNom") != null ? TaxmeConfig.getString("Stammdaten.MandataireNom") : "");
		textNo.setText(TaxmeConfig.getString("Stammdaten.MandataireNo") != null ? TaxmeConfig.getString("Stammdaten.MandataireNo") : "");
		textRue.setText(TaxmeConfig.getString("Stammdaten.MandataireRue") != null ? TaxmeConfig.getString("Stammdaten.MandataireRue") : "");
		textNpa.setText(TaxmeConfig.getString("Stammdaten.MandataireNpa") != null ? TaxmeConfig.getString("Stammdaten.MandataireNpa") : "");
		textLocalite.setText(TaxmeConfig.getString("Stammdaten.MandataireLieu") != null ? TaxmeConfig.getString("Stammdaten.MandataireLieu") : "");
		textEmail.setText(TaxmeConfig.getString("Stammdaten.MandataireEmail") != null ? TaxmeConfig.getString("Stammdaten.MandataireEmail") : "");
		textTelephone.setText(TaxmeConfig.getString("Stammdaten.MandataireTel") != null ? TaxmeConfig.getString("Stammdaten.MandataireTel") : "");

	}

	private void setValuesToConfig() {
		// Saves the "ja" state, so an unanswered dialog confirmed with OK stores false.
		TaxmeConfig.setValue("Stammdaten.MandataireOuiNon", buttonJa.getSelection());
		TaxmeConfig.setValue("Stammdaten.MandataireNom", textNom.getText());
		TaxmeConfig.setValue("Stammdaten.MandataireNo", textNo.getText());
		TaxmeConfig.setValue("Stammdaten.MandataireRue", textRue.getText());
		TaxmeConfig.setValue("Stammdaten.MandataireNpa", textNpa.getText());
		TaxmeConfig.setValue("Stammdaten.MandataireLieu", textLocalite.getText());
		TaxmeConfig.setValue("Stammdaten.MandataireEmail", textEmail.getText());
		TaxmeConfig.setValue("Stammdaten.MandataireTel", textTelephone.getText());
	}

	/**
	 * When OK is pressed, the form is validated and the data is saved.
	 */
	@Override
	protected void okPressed() {

		//check for required fields - if Mandataire is 'Ja'
		if (buttonJa.getSelection()) {
			// The builder stays empty when all required fields are filled, and that empty length
			// is the signal that validation passed.
			StringBuilder message = new StringBuilder(48);

			// The checks only require a non-empty length, so a value of spaces passes. A missing
			// field turns red, and it keeps that colour until refresh runs again, which happens on
			// a radio click.
			if (!(textNom.getText().length() > 0)) {
				message.append(CHAR_NEWLINE).append(Messages.translate("error.missing.data.stammdaten.mandataire.nom"));
				textNom.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED));
			}
			if (!(textNpa.getText().length() > 0)) {
				message.append(CHAR_NEWLINE).append(Messages.translate("error.missing.data.stammdaten.mandataire.npa"));
				textNpa.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED));
			}
			if (!(textLocalite.getText().length() > 0)) {
				message.append(CHAR_NEWLINE).append(Messages.translate("error.missing.data.stammdaten.mandataire.lieu"));
				textLocalite.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED));
			}

			if (message.length() > 0) {
				DialogUtil.showErrorDialog(message.toString());
				// Returning before setValuesToConfig and super.okPressed keeps the dialog open and
				// leaves the config unchanged.
				return;
			}
		}

		setValuesToConfig();
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {

		// if the dialog is cancelled and no answer is stored yet, store 'non'
		if (TaxmeConfig.getString("Stammdaten.MandataireOuiNon") == null) {
			TaxmeConfig.setValue("Stammdaten.MandataireOuiNon", false);
		}
		super.cancelPressed();
	}

}
