package ch.fendenix.tax.common.presentation.cd.help.model;

import java.util.List;

/**
 * Shared by HelpRoot and HelpItem so that a HelpItem's parent can be either one.
 */
public interface IHelpTopic {
	
	/**
	 * Retourne la liste d'enfants
	 * @return la liste d'enfants
	 */
	public List getItems();

	/**
	 * Retourne le parent (null pour une root)
	 * @return le parent
	 */
	public IHelpTopic getParent();
}
