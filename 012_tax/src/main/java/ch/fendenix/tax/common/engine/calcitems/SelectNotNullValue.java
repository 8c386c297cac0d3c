/*
 * Pops stack values from the top until one is non-null and pushes that value back, so a
 * calculation can fall back to an entry further down. Null entries above it are discarded, values
 * below it stay on the stack, and the XMLFactory builds an instance with no attributes.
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
 * This class pushes the topmost value of the stack that is not null. This allows that a value
 * from another element is used.
 */
public class SelectNotNullValue implements CalcItem{

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		if (stack.size() < 1) {
			throw new IllegalArgumentException("SelectNotNullValue needs 1 element on stack");
		}
		Object obj = stack.pop();
		// Example: bottom-to-top [b, a, null] pops null, then a, and pushes a, leaving [b, a]; if
		// every entry is null the whole stack is consumed and a single null is pushed.
		while (obj == null && !stack.isEmpty()){
			obj = stack.pop();
		}
		stack.push(obj);
	}

	public static class XMLFactory implements ElementParser {
		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory f) throws ElementParserException {
			SelectNotNullValue result = new SelectNotNullValue();
			return new ClassObjectPair(SelectNotNullValue.class, result);
		}
	}

}
