/*
 * Question dialog asking for a nine-character code of letters and digits, shown as three
 * dash-separated groups such as ABC-123-XYZ. A verify listener filters inserted characters, and a
 * modify listener strips dashes, uppercases, truncates to nine, reformats the field and enables
 * the Valider button (index 0) only for a complete code. The button bar starts with that button
 * disabled. After the dialog closes, getCodeDI returns the last complete code or null.
 */
package ch.fendenix.tax.ju.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputCodeDIDialog extends MessageDialog {

	private final String previousAttempt;

	/**
	 * Null until the field holds nine or more letters and digits, then the first nine, uppercased
	 * and without dashes.
	 */
	private volatile String codeDI;

	private static final Pattern INPUT_PTN = Pattern.compile("[\\p{Alnum}-]*");

	/**
	 * Zero-width split point after each run of three letters or digits counted from the previous
	 * match (\G), so ABCD splits into ABC and D and is formatted as ABC-D.
	 */
	private static final Pattern SPLIT_PTN = Pattern.compile("(?<=" + "\\G\\p{Alnum}{3}+"
		+ ")");

	private static final String DELIM_STR = "-";

	private static final Pattern DELIM_PTN = Pattern.compile(Pattern.quote(DELIM_STR));

	private static final int CODE_DI_EXPECTED_LENGTH = 3 * 3;

	/**
	 * Nine code characters plus two dashes, as in ABC-123-XYZ.
	 */
	private static final int INPUT_MAX_LENGTH = 11;

	public InputCodeDIDialog(Shell parentShell, String previousAttempt) {
		super(parentShell,
			Messages.translate("title.dialog.upload.saisieCodeDI"), null,
			Messages.translate("label.dialog.upload.saisieCodeDI"), QUESTION,
			new String[] {Messages.translate("label.dialog.upload.saisieCodeDI.valider"), Messages.translate("label.button.abbrechen") }, 0); //$NON-NLS-1$

		this.previousAttempt = previousAttempt;
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.TOP).create());
		RowLayout rl = new RowLayout(SWT.VERTICAL);
		rl.center = true;
		panel.setLayout(rl);

		Text codeDiInput = new Text(panel, SWT.CENTER | SWT.BORDER);
		codeDiInput.setTextLimit(INPUT_MAX_LENGTH);
		codeDiInput.setLayoutData(new RowData(100, -1));

		if (previousAttempt != null) {
			String previousAttemptFmt = formatCodeDI(previousAttempt);
			// The text is set before the listeners below are attached, so it is not validated, and
			// the OK button, created later with the button bar, stays disabled until the user
			// edits the field.
			codeDiInput.setText(previousAttemptFmt);
			Label errorLbl = new Label(panel, SWT.NONE);
			Color red = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED);
			errorLbl.setForeground(red);
			errorLbl.setText(Messages.translate("label.dialog.upload.saisieCodeDI.erreur1",
				previousAttemptFmt)); //$NON-NLS-1$ //$NON-NLS-2$
			errorLbl = new Label(panel, SWT.NONE);
			errorLbl.setForeground(red);
			errorLbl.setText(Messages.translate("label.dialog.upload.saisieCodeDI.erreur2")); //$NON-NLS-1$
		}

		codeDiInput.addVerifyListener(e -> {
			// Inserted text, pastes included, is rejected unless after trimming it is made only of
			// ASCII letters, digits and dashes; uppercasing is left to the modify listener.
			String text = e.text.trim().toUpperCase();
			Matcher m = INPUT_PTN.matcher(text);
			if (!m.matches()) {
				e.doit = false;
			} else {
				e.text = e.text.trim();
			}
		});
		codeDiInput.addModifyListener(e -> {
			int carretPos = codeDiInput.getCaretPosition();
			String currentText = codeDiInput.getText();
			String text = DELIM_PTN.matcher(currentText.trim().toUpperCase()).replaceAll("");
			codeDI = text;
			Integer integer = text.length();
			int comp = integer.compareTo(CODE_DI_EXPECTED_LENGTH);
			boolean codeValid;
			// Characters beyond nine are cut, e.g. ABC123XYZ9 becomes ABC123XYZ, and that still
			// counts as a complete code.
			if (comp > 0) { // too long
				text = text.substring(0, CODE_DI_EXPECTED_LENGTH);
				codeValid = true;
			} else {
				// if == then ok
				codeValid = (comp == 0);
			}
			codeDI = codeValid ? text : null;

			getButton(0).setEnabled(codeValid);
			text = formatCodeDI(text);
			int diff = text.length() - currentText.length();
			// The caret shifts by the number of dashes added or removed: typing ABC1 with the
			// caret at 4 gives ABC-1, diff 1, caret 5. setText fires this listener again, but the
			// reformatted text is then unchanged, so it stops there.
			carretPos = Math.min(text.length() + 1, Math.max(0, carretPos + diff)); // modify carret pos acording to the
																					// length of the delimiters in the
																					// accepted string
			if (!currentText.equals(text)) {
				codeDiInput.setText(text);
				codeDiInput.setSelection(carretPos);
			}
		});

		Label exempleLbl = new Label(panel, SWT.NONE);
		exempleLbl.setText(Messages.translate("label.dialog.upload.saisieCodeDI.exemple")); //$NON-NLS-1$
		exempleLbl.setFont(GuiUtil.getFontRegistry().getItalic(""));
		int x = exempleLbl.computeSize(-1, -1).x;
		exempleLbl.setLayoutData(new RowData(x + 2, -1));

		return panel;
	}

	private static String formatCodeDI(String text) {
		assert (text != null);
		String[] tokens = SPLIT_PTN.split(text);
		StringBuilder sb = new StringBuilder();
		for (String token : tokens) {
			if (sb.length() > 0) {
				sb.append(DELIM_STR);
			}
			sb.append(token);
		}
		return sb.toString();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);

		getButton(0).setEnabled(false);
	}

	public String getCodeDI() {
		return codeDI;
	}
}
