/*
 * Callback interface that an engine visit hands expert display model items to, through accept.
 */
package ch.fendenix.tax.common.engine.util;

import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModelItem;

public interface ExpertModelVisitor {
	void accept(ExpertDisplayModelItem item);
}
