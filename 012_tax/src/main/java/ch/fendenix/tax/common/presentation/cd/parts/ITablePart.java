/*
 * Contract for parts that are set up from an ITableItem through init.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.items.ITableItem;

public interface ITablePart {

	void init(ITableItem item);
}
