/*
 * Pops a lookup key and pushes the matching text from the RESOURCES_TO_PRINT map. A key that is
 * not a String or is empty, or a null map, gives an empty string.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.ju.presentation.common.JuDataResourceBase;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Engine Item zum Auflösen der zu druckenden Zeilen.
 */
public class CFGetResourcesToPrint implements CalcItem
{

	private final DataResource dataResource;

	public CFGetResourcesToPrint(@NonNull DataResource dataResource)
	{
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.@NonNull ProtectedMap model, @NonNull FastStack stack, @NonNull String dataModelKey)
	{
		// Popped even when the result is empty, so one stack element is always consumed.
		Object keyObj = stack.pop();
		@Nullable
		String key = null;
		if (keyObj instanceof String) {
			key = (String) keyObj;
		}
		Map<?, ?> optionMap = dataResource.get(JuDataResourceBase.ResourceEnum.RESOURCES_TO_PRINT.getCode(), null, null);
		if (key != null && !"".equals(key) && optionMap != null) {
			// Map values must be Strings, or this cast throws ClassCastException.
			String value = (String) optionMap.get(key);
			stack.push(value);
		} else {
			stack.push("");
		}
	}
}
