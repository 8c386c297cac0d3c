/*
 * Rebuilds the main window's Help menu for JU in three groups split by separators: the short-help
 * action, a link to the forms and guides web page, and the About action.
 */
package ch.fendenix.tax.ju.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.Taxme;
import ch.fendenix.tax.common.presentation.cd.action.ButtonOpenLinkAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpAboutAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpShorthelpAction;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

public class TaxmeJu extends Taxme {

	/**
	 * Create Help menu.
	 */
	@Override
	protected void createHelpMenu(MenuManager menuBar) {
		MenuManager menuHelp = getMenuHelp();
		menuBar.add(menuHelp);
		HelpShorthelpAction helpShorthelpAction = getHelpShorthelpAction();
		// The short-help entry is set checked every time this menu is built, whatever state the
		// action had before.
		helpShorthelpAction.setChecked(true);
		menuHelp.add(helpShorthelpAction);
		menuHelp.add(new Separator());
		// The final false is passed as it stands; its meaning is defined by ButtonOpenLinkAction.
		ButtonOpenLinkAction buttonOpenLinkAction =
			new ButtonOpenLinkAction("label.menu.help.formulaires.guides", "https://www.jura.ch/DFI/CTR/Formulaires.html", null, false);
		menuHelp.add(buttonOpenLinkAction);
		menuHelp.add(new Separator());
		HelpAboutAction helpAboutAction = getHelpAboutAction();
		menuHelp.add(helpAboutAction);
	}

}
