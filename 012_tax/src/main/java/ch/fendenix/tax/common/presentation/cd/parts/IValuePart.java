/*
 * Lets a part set itself up to show one value item.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.items.IValueItem;

public interface IValuePart
{
	public void init(IValueItem item);
	

}
