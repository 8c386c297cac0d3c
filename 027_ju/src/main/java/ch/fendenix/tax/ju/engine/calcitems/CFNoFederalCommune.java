/*
 * Maps a cantonal commune number to its federal number through COMMUNES_NO_FEDERAUX and pushes it.
 * A null input is pushed back as null. A number with no mapping throws IllegalArgumentException.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ju.presentation.common.JuDataResourceBase;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;

public class CFNoFederalCommune implements CalcItem
{

	private final DataResource dataResource;

	public CFNoFederalCommune(@NonNull DataResource dataResource)
	{
		// @NonNull is not checked at run time, so this check rejects a null resource when the item
		// is built, not at the first lookup.
		if (dataResource == null) {
			throw new NullPointerException("Data resource cannot be null");
		}
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.@NonNull ProtectedMap dataModel, @NonNull FastStack stack, @NonNull String dataModelKey)
	{

		stack.push(getNoFederal(StackUtil.get(stack, Long.class, null)));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Long getNoFederal(Long noCantonal)
	{
		if (noCantonal == null) {
			return null;
		}

		Map<Long, Long> mappings = dataResource.get(JuDataResourceBase.ResourceEnum.COMMUNES_NO_FEDERAUX.getCode(), null, null);
		// The key is a Long, so the resource map must use Long keys for a match.
		Long noFederal = mappings.get(noCantonal);
		if (noFederal == null) {
			throw new IllegalArgumentException("Cannot find mapping for municipality id " + noCantonal);
		}

		return noFederal;
	}
}
