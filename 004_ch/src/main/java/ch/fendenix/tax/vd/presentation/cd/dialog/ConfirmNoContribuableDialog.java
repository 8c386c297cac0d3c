/*
 * Asks the user to retype the taxpayer number held in the session data model, and closes only when
 * the typed text equals the stored value once dots are removed from both. While the user types, a
 * modify listener backs out the character just before the caret whenever the whole text stops
 * matching the converter's input pattern or exceeds its maximum length. With showWarning set, the
 * dialog is taller and adds a red notice that names the tax period read from the same model.
 */
package ch.fendenix.tax.vd.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.presentation.cd.util.VdUtil;
import ch.fendenix.tax.vd.transfer.dto.convert.ZpvConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to confirm the NoContribuable
 */
public class ConfirmNoContribuableDialog extends Dialog
{
	/**
	 * Holds a single space and is used as the text of the spacer label above the separator in the
	 * warning section.
	 */
	private static final String EMPTY_STRING = " ";
	private Text textZpv;
	private final String shellTitle;
	private final boolean showWarning;
	/**
	 * The converter supplies the input regex, the length measure and the maximum length that the
	 * modify listener enforces; the pattern is compiled once for each dialog.
	 */
	private final ZpvConverter conv = new ZpvConverter();
	private final Pattern pattern = Pattern.compile(conv.getUserInputRegExpPattern());


	public ConfirmNoContribuableDialog(Shell parentShell, boolean showWarning, String shellTitle)
	{
		super(parentShell);
		this.showWarning = showWarning;
		this.shellTitle = shellTitle;

	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);

		// set title
		shell.setText(shellTitle);

		// adjust size
		if (TaxmeConfig.getBoolean("centerPopups")) {

			// The warning variant needs room for the separator and the red notice, so it gets 500
			// by 300 instead of 400 by 170; sizes are only set when centerPopups is on.
			if (showWarning){
				shell.setBounds(0, 0, 500, 300);

			} else {
				shell.setBounds(0, 0, 400, 170);
			}
			DialogUtil.centerInCurrentMonitor(shell);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		return createContent(parent);
	}

	private Composite createContent(Composite parent)
	{
		Composite panel = new Composite(parent, SWT.NONE);
		// Two columns: the label and text box share a row, while the intro, spacer, separator and
		// notice each span both.
		int anzSpalten = 2;
		GridLayout layout = new GridLayout(anzSpalten, false);
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		panel.setLayout(layout);

		GridData panelData = new GridData(SWT.FILL, SWT.FILL, true, true);
		panel.setLayoutData(panelData);
		panel.setFont(parent.getFont());

		// Label
		Label labelIntro
		= new Label(panel, SWT.WRAP);
		labelIntro.setText(Messages.translate("label.confirm.zpv", labelIntro));
		labelIntro.setFont(GuiUtil.getFontRegistry().getBold("font.normal"));
		GridData gdLabelIntro = new GridData(GridData.FILL_HORIZONTAL);
		gdLabelIntro.horizontalSpan = anzSpalten;
		labelIntro.setLayoutData(gdLabelIntro);

		// Label
		Label labelZpv
		= new Label(panel, SWT.WRAP);
		labelZpv.setText(Messages.translate("label.confirm.zpv1", labelZpv));
		GridData gdLabelZPV = new GridData(GridData.FILL_HORIZONTAL);
		labelZpv.setLayoutData(gdLabelZPV);

		// Text
		textZpv = new Text(panel, SWT.BORDER);
		GridData gdTextZPV = new GridData(GridData.FILL_HORIZONTAL);
		gdTextZPV.widthHint = 100;
		textZpv.setLayoutData(gdTextZPV);

		if (showWarning){

			Label emptyLabel = new Label(panel, SWT.WRAP);
			emptyLabel.setText(EMPTY_STRING);
			GridData gdEmptyLabel = new GridData(GridData.FILL_HORIZONTAL);
			gdEmptyLabel.horizontalSpan = anzSpalten;
			emptyLabel.setLayoutData(gdEmptyLabel);

			final Label horizontalLine = new Label(panel, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
			GridData gdHorizontalLine = new GridData(GridData.FILL_HORIZONTAL);
			gdHorizontalLine.horizontalSpan = anzSpalten;
			horizontalLine.setLayoutData(gdHorizontalLine);


			// Periode Taxation
			long year =
					VdUtil.getRequiredModelValue(TaxmeController.getInstance().getTmoCdSession().getDataModel(),
							Long.class, "Stammdaten.Declaration.PeriodeTaxation");

			Label labelInfo
					= new Label(panel, SWT.WRAP);
			labelInfo.setText(Messages.translate("label.avertissement.document.formule250", year));
			labelInfo.setForeground(GuiUtil.getColorRegistry().get("color.real_red"));
			labelInfo.setFont(GuiUtil.getFontRegistry().getBold("font.normal"));
			GridData gdLabelInfo = new GridData(GridData.FILL_HORIZONTAL);
			gdLabelInfo.horizontalSpan = anzSpalten;
			// The width hint gives the wrapping label a preferred width, so its text breaks into
			// lines instead of widening the dialog.
			gdLabelInfo.widthHint = 300;
			labelInfo.setLayoutData(gdLabelInfo);
		}


		textZpv.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent modifyEvent) {
				Text textPart = (Text)modifyEvent.getSource();
				String text = textPart.getText();
				int position = textPart.getCaretPosition();
				// A caret at 0 leaves no character before it to remove, so the change is kept as
				// is.
				if (position <= 0){
					return;
				}

				boolean matches = true;
				if (pattern != null) {
					Matcher m = pattern.matcher(text);
					matches = m.matches();
				}

				// Either failed check undoes the character before the caret. For example, text
				// "123x" with the caret at 4 has index 3 cut, giving "123" with the caret at 3.
				// Only one character is removed per event, and setText raises a further modify
				// event that runs this check again.
				if (!matches || conv.calcLength(text) > conv.getMaxLength()) {
					String oldText = textPart.getText().substring(0, position-1) ;
					oldText += textPart.getText().substring(position);
					textPart.setText(oldText);
					textPart.setSelection(position - 1);
				}

			}
		});

		return panel;
	}

	@Override
	protected void okPressed()
	{
		final ModelItemDTO zpvDTO
			= TaxmeController.getInstance().getTmoCdSession().getDataModel()
			.get("Stammdaten.Declaration.NoContribuable");
		// A null model value becomes "", so only an empty entry matches it.
		String s1 = zpvDTO.getValue() != null ? zpvDTO.getValue().toString() : "";
		// Dots are dropped on both sides, so typing "12.345.678" against a stored "12345678"
		// matches and the dialog closes.
		s1 = s1.replaceAll("\\.", "");
		String s2 = textZpv.getText().replaceAll("\\.", "");
		if (s1.equals(s2)){
			// Close dialog
			super.okPressed();
		}
		else {
			// On a mismatch the field turns red and an error dialog appears, while this dialog
			// stays open for another try.
			textZpv.setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED));
			DialogUtil.showErrorDialog("label.error.print.confirm.no.contribuable");
		}


	}

	@Override
	protected Button createButton(
		final Composite parent,
		final int id,
		String label,
		final boolean defaultButton)
	{
		// Only the Cancel label is replaced, by the French text; OK and any other labels pass
		// through unchanged.
		if ("Cancel".equals(label)) {
			label = "Annuler";
		}
		return super.createButton(parent, id, label, defaultButton);
	}

	@Override
	protected boolean isResizable()
	{
		return true;
	}


}
