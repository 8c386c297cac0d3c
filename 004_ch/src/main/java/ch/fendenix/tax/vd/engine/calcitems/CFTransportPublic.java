/*
 * Computes the commuting deduction. The public-transport case looks up a kilometre-band amount in
 * the TRANSPORT_PUBLIC resource and prorates it on days worked; the bike case prorates a fixed 700
 * over 240 days.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.vd.presentation.cd.ResourceEnum;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Returns the amount when the item is paid for work transportation.
 * If the type is 1, calculate the public transport cost.
 * If the type is 2, the costs represent 700 prorated on the number of days over 240 days.
 */
public class CFTransportPublic implements CalcItem {
	private static final long FRAIS_PROF_JOURS_MAX = 240;
	private static final long FRAIS_PROF_VELO_MAX = 700;

	private final DataResource dataResource;

	private enum TypeTransport {
		PUBLIC(1),
		VELO(2);
		private final long type;

		TypeTransport(long type) {
			this.type = type;
		}

		static TypeTransport forType(long type) {
			for (TypeTransport tt: TypeTransport.values()) {
				if (tt.type == type) {
					return tt;
				}
			}
			return null;
		}
	}

	public CFTransportPublic(final DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Pops the day count first, then the kilometres, then the transport type. An unknown type
		// code maps to null, so 0 is pushed.
		long nombreJours = StackUtil.getLong(stack);
		long km = StackUtil.getLong(stack);
		TypeTransport type = TypeTransport.forType(StackUtil.getLong(stack));
		double result = 0;
		if (type == TypeTransport.PUBLIC) {
			Map<?,?> optionMap = dataResource.get(ResourceEnum.TRANSPORT_PUBLIC.getCode(), null, null);
			int index = 0;
			long key = 0;
			boolean goOn = true;
			Set<?> keySet = optionMap.keySet();
			Iterator<?> keys = keySet.iterator();
			// Counts the keys, in map iteration order, that are not above km, and stops at the
			// first larger one. With keys 1, 10, 20 and km 15, index ends at 2 and the key at
			// position 1, which is 10, is used.
			while (km >= 1 && keys.hasNext() && goOn) {
				key = (Long)keys.next();
				if (key > km) {
					goOn = false;
				} else {
					index += 1;
				}
			}
			if (index > 0) {
				key = (Long)keySet.toArray()[index-1];
			}
			long deduction = (Long)optionMap.get(key);
			// The division is done in long arithmetic and truncates before widening to double:
			// 1000 * 100 / 240 gives 416, so the result is 416.0.
			result = (deduction * nombreJours / FRAIS_PROF_JOURS_MAX) * 100L;
			result = result / 100;
		} else if (type == TypeTransport.VELO) {
			// For 120 days this gives 700 * 120 / 240 = 350.
			result = (FRAIS_PROF_VELO_MAX * nombreJours / FRAIS_PROF_JOURS_MAX);
		}
		stack.push(Math.round(result));
	}
}
