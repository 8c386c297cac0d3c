/*
 * Callback interface that an engine visit hands logic model items to, through accept.
 */
package ch.fendenix.tax.common.engine.util;

import ch.fendenix.tax.common.engine.LogicModelItem;

public interface LogicModelVisitor {
	void accept(LogicModelItem item);
}
