/*
 * Pops every entry off the stack and pushes the numeric sum. It pushes null when no entry is a
 * Number, a double once any Double was seen, and otherwise the sum truncated to a long.
 * Non-numeric entries are dropped.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.calcitems.Summe;
import ch.fendenix.tax.common.engine.util.FastStack;

import org.checkerframework.checker.nullness.qual.NonNull;

public class CFTest implements CalcItem {

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap model, final FastStack stack, final String dataModelKey) {

		double result = 0d;
		boolean isNull = true;
		boolean flagFloat = false;

		while (!stack.isEmpty()) {
			Object o = stack.pop();
			// Longs take this branch only until a Double appears. After that they fall through to
			// the Number branch and are still added, so 3L, 2.5 and 4L push 9.5.
			if (!flagFloat && o instanceof Long) {
				result += (Long) o;
				isNull = false;
			}
			else if (o instanceof Number) {
				if (o instanceof Double) {
					flagFloat = true;
				}
				result += ((Number)o).doubleValue();
				isNull = false;
			}
		}
		if (isNull) {
			stack.push(null);
		}
		else if (flagFloat) {
			stack.push(result);
		}
		else {
			stack.push((long)result);
		}
	}

	/**
	 * Parser that ignores the element and the factory and returns a pair of the Summe class and a
	 * new Summe instance.
	 */
	public static class XMLFactory implements ElementParser {
        @Override
		public @NonNull ClassObjectPair parse(
	        final @NonNull Element element,
	        final @NonNull ParserFactory factory) {
			return new ClassObjectPair(Summe.class, new Summe());
		}
	}

}
