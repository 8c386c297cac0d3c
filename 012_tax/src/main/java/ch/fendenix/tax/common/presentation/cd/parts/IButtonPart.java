/*
 * Contract for parts that are set up from an IButtonItem through init.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;

public interface IButtonPart {

	void init(IButtonItem item);
}
