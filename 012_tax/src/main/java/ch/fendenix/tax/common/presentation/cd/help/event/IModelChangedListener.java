package ch.fendenix.tax.common.presentation.cd.help.event;

import ch.fendenix.tax.common.presentation.cd.help.model.HelpItem;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpRoot;

/**
 * Notified when the help model changes, either for a single item or the whole root, with the
 * changed property or action.
 */
public interface IModelChangedListener {
	void refreshView(HelpItem item, String property);

	void refreshView(HelpRoot root, String property);

}
