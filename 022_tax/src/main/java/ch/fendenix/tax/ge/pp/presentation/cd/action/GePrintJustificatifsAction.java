/*
 * Menu print action for the Justificatifs. After the user answers the save prompt, it builds a
 * PrintableAction that prints only the expert form "Justificatifs#" with the GE print
 * configuration.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.PrintableAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FilePrintAction;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.ge.pp.utils.GeConstants;

import java.util.Collections;
import java.util.List;

/**
 * Virtuelle Aktion zum Ausdrucken der Justificatifs.
 */
public class GePrintJustificatifsAction extends FilePrintAction {

	public static final String JUSTIFICATIFS_ICON_KEY = "icon.menu.file.print.justificatifs";

	/**
	 * Standard Konstruktor
	 */
	public GePrintJustificatifsAction() {
		super(
			"menu.file.print.justificatifs",
			null,
			JUSTIFICATIFS_ICON_KEY);
	}

	/**
	 * Liefert die PrintableAction.
	 * @return PrintableAction
	 */
	@Override
	protected PrintableAction getPrintAction() {
		// If askForSave returns false, no print action is built and null goes back to the caller.
		if (!TaxmeController.getInstance().askForSave()) {
			return null;
		}

		return new PrintableAction() {
			@Override
			public FormRendererConfiguration getConfiguration() {
				// Each call builds a new configuration, so nothing is shared between print jobs.
				return GeConstants.newPrintConfiguration();
			}

			@Override
			public List<FormKey> getFormKeys() {
				return Collections.singletonList(
					new FormKey("Justificatifs#", FormKey.Type.EXPERT));
			}
		};
	}
}
