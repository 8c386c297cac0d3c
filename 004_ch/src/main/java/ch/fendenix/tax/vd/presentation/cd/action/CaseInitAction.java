/*
 * Shows a welcome dialog when a case starts for a return marked as end of tax liability, and keeps
 * in the persistent config whether it should appear again. On the very first launch it resets the
 * first-start flag and arms the end-of-liability show flag. It then reads FinAssujettissement from
 * the current session's data model to pick a config key and an HTML page. The dialog opens only
 * while that value is true and the picked key is still set.
 */
package ch.fendenix.tax.vd.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.vd.presentation.cd.dialog.WelcomeDialog;
import ch.fendenix.tax.vd.presentation.cd.util.VdUtil;

import org.eclipse.jface.window.Window;

public class CaseInitAction extends ActionBase {

	private static final String KEY_SHOW_NEXT_START = "dialog.welcome.shownextstart";

	private static final String KEY_SHOW_NEXT_START_FIN_ASSUJ = KEY_SHOW_NEXT_START + ".finAssuj";

	private static final String INFO_DIALOG_PAGE = "info.html";

	private static final String INFO_DIALOG_PAGE_FIN_ASSUJ = "info_finAssujettissement.html";

	private static final String KEY_FIRST_TIME_START = "first.time.start";


	public CaseInitAction() {
		this("");
	}

	/**
	 * Monn action fuer den Windows.
	 */
	public CaseInitAction(final String name) {
		super(name);
	}


	@Override
	public void run() {
		boolean firstTimeStart = TaxmeConfig.getBoolean(KEY_FIRST_TIME_START);
		if (firstTimeStart) {
			//first-time should be the first time it's ever started on this pc. Only on that the fin assuj should be shown
			TaxmeConfig.setValue(KEY_FIRST_TIME_START, false);
			// The first-start flag was just cleared, so later runs skip this block and the
			// end-of-liability flag is forced back to true only once.
			TaxmeConfig.setValue(KEY_SHOW_NEXT_START_FIN_ASSUJ, true);
		}

		// read fiscalisation
		boolean finAssuj = VdUtil.getRequiredModelValue(
			TaxmeController.getInstance().getTmoCdSession().getDataModel(), Boolean.class,
			"Stammdaten.Declaration.FinAssujettissement");

		// set keys, depending on fiscalisation
		String showNextStartKey = finAssuj ? KEY_SHOW_NEXT_START_FIN_ASSUJ : KEY_SHOW_NEXT_START;
		String infoFilePath = finAssuj ? INFO_DIALOG_PAGE_FIN_ASSUJ : INFO_DIALOG_PAGE;

		if (TaxmeConfig.getBoolean(showNextStartKey) && finAssuj) {
			final WelcomeDialog dlg = new WelcomeDialog(TaxmeController.getInstance().getShell(), infoFilePath);
			dlg.setBlockOnOpen(true);
			// Only an OK close with the opt-out box ticked turns the flag off; a cancel leaves it
			// set, so the dialog comes back next time.
			if (dlg.open() == Window.OK && dlg.isDoNotShowAnymoreSelected()) {
				TaxmeConfig.setValue(showNextStartKey, false);
			}
		}
	}
}
