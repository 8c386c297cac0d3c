/*
 * Replaces the top count stack values with the first non-null one in push order, or with null if
 * all are null; count comes from the element's count attribute and defaults to two.
 */
package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import javax.annotation.Nonnull;

/**
 * pushes the parameterized element to the stack which contains non-null value, can be used to replace null values.
 * By default this element takes 2 parameters.
 */
public class Coalesce implements CalcItem {

	public static final int MIN_STACK_ELEMENTS_COUNT = 2;

	private final int count;

	public Coalesce(int count) {
		assert count >= MIN_STACK_ELEMENTS_COUNT;
		this.count = count;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Checked before popping, so the stack is left untouched when there are too few elements.
		if (stack.size() < count) {
			throw new IllegalArgumentException("Too few arguments on the Stack: " + stack.size() + " von " + count);
		}
		Object value = null;
		Object[] stackValues = new Object[count];
		for (int i = 0; i < count; i++) {
			stackValues[i] = stack.pop();
		}
		// stackValues[0] is the top element, so scanning from the deepest means the earliest
		// pushed non-null wins: pushes null, B, C with count 3 give [C, B, null], and B is pushed.
		for (int i = (count - 1); i >= 0; i--) {
			if (value == null) {
				value = stackValues[i];
			}
		}
		stack.push(value);
	}

	public static class XMLFactory implements ElementParser {
		@Nonnull
		@Override
		public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory parserFactory) throws ElementParserException {
			int count = 2;
			String countText = element.getAttributeValue("count");
			// A missing or empty attribute keeps two; a non-numeric one makes Integer.valueOf
			// throw NumberFormatException, and values below two are caught only with assertions
			// enabled.
			if (countText != null && !"".equals(countText)) {
				count = Integer.valueOf(countText, 10);
				assert count >= 2;
			}
			Coalesce result = new Coalesce(count);
			return new ClassObjectPair(Coalesce.class, result);
		}
	}
}
