/*
 * Edits the details of an authorised representative: a yes/no radio pair and seven text fields,
 * loaded from TaxmeConfig keys when the content is built and written back on OK. createContent
 * builds the widgets, then setValuesFromConfig fills them and refresh enables or greys the fields
 * according to the radios. The modifyListenerEnabled flag is shared by refresh, createContent and
 * one modify listener, so only user edits, not programmatic filling or clearing, switch the answer
 * to yes. OK requires three fields when yes is selected. Cancel only stores false for the yes/no
 * key when that key has never been set.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.dialog.TitleAreaDialog;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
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

/**
 * <p>Dialog für Auskunftsberechtigte Person (Beauftragter) (TAXME Online).</p>
 */
public class InfoMandataireDialog extends TitleAreaDialog {

	/** Widgets of the dialog */
	private Button buttonJa;
	private Button buttonNein;
	private Text textNom;
	private Text textNo;
	private Text textRue;
	private Text textNpa;
	private Text textLocalite;
	private Text textEmail;
	private Text textTelephone;
	private Label labelMandataireOuiOuNon;
	private Label labelNom;
	private Label labelRue;
	private Label labelLocalite;
	private Label labelEmail;
	private Label labelTelephone;
	
	/** Suppresses the modify listener while the fields are filled programmatically */
	private boolean modifyListenerEnabled = false;
	
	
	/**
	 * Constructor for InfoMandataireDialog.
	 * @param parentShell - the parent shell
	 */
	public InfoMandataireDialog(Shell parentShell) {
		super(parentShell);
	}

	
	/* *********************************************************************** *
	 * GUI methods                                                             *
	 * *********************************************************************** */
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getString("title.shell.info.mandataire"));
	}
	
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.getString("title.info.mandataire"));
		setMessage(Messages.getString("label.info.mandataire"));
		return createContent(parent);
	}
			  

	/**
	 * Every state except "no selected" counts as yes, including neither radio being selected, so
	 * the fields stay editable then. With no selected, the fields are disabled, emptied and
	 * greyed. Emptying them fires the modify listener, which is why the flag is switched off
	 * first; otherwise setText("") would select yes again. The flag is left on at the end, which
	 * is what arms the listener after createContent.
	 */
	private void refresh() {
		modifyListenerEnabled = false;
		if(!buttonNein.getSelection()) 
		{ // Ja
			textNom.setEnabled(true);
			textNo.setEnabled(true);
			textRue.setEnabled(true);
			textNpa.setEnabled(true);
			textLocalite.setEnabled(true);
			textEmail.setEnabled(true);
			textTelephone.setEnabled(true);
			
			// A white background also replaces any red marking that okPressed set on a missing
			// field.
			textNom.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
			textNo.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
			textRue.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
			textNpa.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
			textLocalite.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
			textEmail.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
			textTelephone.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE));
		}
		else
		{
			textNom.setEnabled(false);
			textNo.setEnabled(false);
			textRue.setEnabled(false);
			textNpa.setEnabled(false);
			textLocalite.setEnabled(false);
			textEmail.setEnabled(false);
			textTelephone.setEnabled(false);
			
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
		// Off while building, because setValuesFromConfig's setText calls would otherwise fire the
		// listener and force yes; the closing refresh call turns it back on.
		modifyListenerEnabled = false;
		
		Composite panel = new Composite(parent, SWT.NONE);
		// A four-column grid: each label takes one column. The wide fields span the other three,
		// while street number and postcode take one column next to street and locality in two.
		// Telephone takes one column and leaves the rest empty.
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setFont(parent.getFont());
		
		// ----- Mandat (j/n)? ----- 
		labelMandataireOuiOuNon = new Label(panel, SWT.WRAP);
		labelMandataireOuiOuNon.setText(Messages.getString("label.stammdaten.mandataire.question", labelMandataireOuiOuNon));				
		GridData gdMandataireQuestion = new GridData();
		gdMandataireQuestion.horizontalSpan = 3;
		labelMandataireOuiOuNon.setLayoutData(gdMandataireQuestion);
		
		Composite buttonsComposite = new Composite(panel, SWT.SINGLE);
		buttonsComposite.setLayout(new FillLayout());
		GridData gdButtonJa = new GridData(GridData.FILL_HORIZONTAL);
		gdButtonJa.horizontalSpan = 1;
		buttonsComposite.setLayoutData(gdButtonJa);
		
		buttonJa = new Button(buttonsComposite, SWT.RADIO);
		buttonJa.setText(Messages.getString("label.ja", buttonJa));				
		// Besides the radio grouping inside buttonsComposite, both handlers set the two selections
		// explicitly and call refresh, so the fields' enabled and emptied state follows the
		// choice.
		buttonJa.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev)
			{
				buttonJa.setSelection(true);
				buttonNein.setSelection(false);
				refresh();
			}
		});
		
		buttonNein = new Button(buttonsComposite, SWT.RADIO);
		buttonNein.setText(Messages.getString("label.nein", buttonNein));	
		buttonNein.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent ev)
			{
				buttonJa.setSelection(false);
				buttonNein.setSelection(true);
				refresh();
			}
		});
		// One listener is shared by all seven text fields: any edit while the flag is on selects
		// yes and clears no. It does not call refresh, because an edit can only come from a field
		// that is already enabled.
		ModifyListener ml = new ModifyListener()
		{
			public void modifyText(ModifyEvent ev)
			{
				if(modifyListenerEnabled)
				{
					buttonJa.setSelection(true);
					buttonNein.setSelection(false);
				}	
			}			
		};

		// ----- Nom ----- 
		labelNom = new Label(panel, SWT.WRAP);
		labelNom.setText(Messages.getString("label.stammdaten.mandataire.nom", labelNom));				
		GridData gdLabelNom = new GridData();
		gdLabelNom.horizontalSpan = 1;
		labelNom.setLayoutData(gdLabelNom);
		
		textNom = new Text(panel, SWT.BORDER);
		// Limits user input to 30 characters; the other fields use 10, 20, 10, 20, 30 and 18.
		textNom.setTextLimit(30);
		GridData gdTextNom = new GridData(GridData.FILL_HORIZONTAL);
		gdTextNom.horizontalSpan = 3;
		textNom.setLayoutData(gdTextNom);
		textNom.addModifyListener(ml);
		
		// ----- Rue & No ---
		labelRue = new Label(panel, SWT.WRAP);
		labelRue.setText(Messages.getString("label.stammdaten.mandataire.rue", labelRue));				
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
		
		textRue= new Text(panel, SWT.BORDER);
		textRue.setTextLimit(20);
		GridData gdTextRue = new GridData(GridData.FILL_HORIZONTAL);
		gdTextRue.horizontalSpan = 2;
		textRue.setLayoutData(gdTextRue);
		textRue.addModifyListener(ml);
		
		// ----- Lieu & NPA ---
		labelLocalite = new Label(panel, SWT.WRAP);
		labelLocalite.setText(Messages.getString("label.stammdaten.mandataire.lieu", labelLocalite));				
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
		
		textLocalite= new Text(panel, SWT.BORDER);
		textLocalite.setTextLimit(20);
		GridData gdTextLocalite = new GridData(GridData.FILL_HORIZONTAL);
		gdTextLocalite.horizontalSpan = 2;
		textLocalite.setLayoutData(gdTextLocalite);
		textLocalite.addModifyListener(ml);
		
		// ----- Email ----- 
		labelEmail = new Label(panel, SWT.WRAP);
		labelEmail.setText(Messages.getString("label.stammdaten.mandataire.email", labelEmail));				
		GridData gdlabelEmail = new GridData();
		gdlabelEmail.horizontalSpan = 1;
		labelEmail.setLayoutData(gdlabelEmail);
		
		textEmail = new Text(panel, SWT.BORDER);
		textEmail.setTextLimit(30);
		GridData gdTextEmail = new GridData(GridData.FILL_HORIZONTAL);
		gdTextEmail.horizontalSpan = 3;
		textEmail.setLayoutData(gdTextEmail);
		textEmail.addModifyListener(ml);	
		
		// ----- Tel ----- 
		labelTelephone = new Label(panel, SWT.WRAP);
		labelTelephone.setText(Messages.getString("label.stammdaten.mandataire.tel", labelTelephone));				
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

		// Yes follows the stored boolean. No is set only when the key has a non-null string value,
		// so with the key absent no stays unselected and refresh treats the state as yes.
		buttonJa.setSelection(TaxmeConfig.getBoolean("Stammdaten.MandataireOuiNon"));
		if(TaxmeConfig.getString("Stammdaten.MandataireOuiNon") != null) {
			buttonNein.setSelection(!TaxmeConfig.getBoolean("Stammdaten.MandataireOuiNon"));
		}
		
		// Each absent key becomes an empty string, so no field receives null.
		textNom.setText((TaxmeConfig.getString("Stammdaten.MandataireNom") != null) ? TaxmeConfig.getString("Stammdaten.MandataireNom") : "");
		textNo.setText((TaxmeConfig.getString("Stammdaten.MandataireNo") != null) ? TaxmeConfig.getString("Stammdaten.MandataireNo") : "");
		textRue.setText((TaxmeConfig.getString("Stammdaten.MandataireRue") != null) ? TaxmeConfig.getString("Stammdaten.MandataireRue") : "");
		textNpa.setText((TaxmeConfig.getString("Stammdaten.MandataireNpa") != null) ? TaxmeConfig.getString("Stammdaten.MandataireNpa") : "");
		textLocalite.setText((TaxmeConfig.getString("Stammdaten.MandataireLieu") != null) ? TaxmeConfig.getString("Stammdaten.MandataireLieu") : "");
		textEmail.setText((TaxmeConfig.getString("Stammdaten.MandataireEmail") != null) ? TaxmeConfig.getString("Stammdaten.MandataireEmail") : "");
		textTelephone.setText((TaxmeConfig.getString("Stammdaten.MandataireTel") != null) ? TaxmeConfig.getString("Stammdaten.MandataireTel") : "");
		
	}

	private void setValuesToConfig() {
		// With no selected, the stored texts are empty because refresh cleared the fields. With
		// neither radio selected, the stored yes/no value is false.
		TaxmeConfig.setValue("Stammdaten.MandataireOuiNon", buttonJa.getSelection());
		TaxmeConfig.setValue("Stammdaten.MandataireNom", textNom.getText());
		TaxmeConfig.setValue("Stammdaten.MandataireNo", textNo.getText());
		TaxmeConfig.setValue("Stammdaten.MandataireRue", textRue.getText());
		TaxmeConfig.setValue("Stammdaten.MandataireNpa", textNpa.getText());
		TaxmeConfig.setValue("Stammdaten.MandataireLieu", textLocalite.getText());
		TaxmeConfig.setValue("Stammdaten.MandataireEmail", textEmail.getText());
		TaxmeConfig.setValue("Stammdaten.MandataireTel", textTelephone.getText());		
	}

	
	/* *********************************************************************** *
	 * Event handlers (buttons)
	 * *********************************************************************** */
	protected void okPressed() {
		
		// Only with yes selected are name, postcode and locality required, and only a zero length
		// counts as missing, so blank spaces pass. Each missing field adds a message line and
		// turns red. If any is missing, the error is shown and the method returns, leaving the
		// dialog open and the configuration unchanged. Example: an empty name and postcode give a
		// two-line message, two red fields and nothing saved.
		if(buttonJa.getSelection()) {
			StringBuffer message = new StringBuffer();	
			if(textNom.getText().length() <= 0) {
				message.append("\n" + Messages.getString("error.missing.data.stammdaten.mandataire.nom"));
				textNom.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED));
			}
			if(textNpa.getText().length() <= 0) {
				message.append("\n" + Messages.getString("error.missing.data.stammdaten.mandataire.npa"));
				textNpa.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED));
			}
			if(textLocalite.getText().length() <= 0) {
				message.append("\n" + Messages.getString("error.missing.data.stammdaten.mandataire.lieu"));
				textLocalite.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED));
			}
			if(message.length() > 0) {
				DialogUtil.showErrorDialog(message.toString());
				return;
			}
		}
		
		// Saved before super.okPressed, because the JFace OK handling closes the dialog and
		// disposes the widgets this reads.
		setValuesToConfig();
		super.okPressed();
	}
	
	protected void cancelPressed() {
		// No field values are saved on cancel. Only when the yes/no key has never been stored is
		// false recorded, so a later setValuesFromConfig finds a non-null key and can select no.
		if(TaxmeConfig.getString("Stammdaten.MandataireOuiNon") == null) {
			TaxmeConfig.setValue("Stammdaten.MandataireOuiNon", false);
		}
		super.cancelPressed();
	}
}
