/*
 * Pops the divisor (the top value) and then the dividend, and pushes the remainder, which takes
 * the dividend's sign as Java's % does. A null, empty or zero divisor yields null instead of an
 * exception, and a null or empty dividend counts as 0.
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
 * Computes the remainder of the second stack value divided by the topmost
 * one. If the divisor is <code>null</code>, empty or 0, <code>null</code>
 * is pushed to the stack.
 */
public class Modulo implements CalcItem {
	/** @inheritDoc */
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// The size check comes before any pop, so a short stack throws and is left unchanged.
		if (stack.size() < 2) {
			throw new IllegalArgumentException("Modulo needs 2 elements on stack");
		}
		Object value1 = stack.pop();
		Object value2 = stack.pop();
		if (value1 == null && value2 == null) {
			stack.push(null);
			return;
		}
		// A null or empty-text divisor gives null; this also covers the both-null case above.
		if (value1 == null || value1.toString().length() == 0) {
			stack.push(null);
			return;
		}
		// Any numeric zero, such as 0L or 0.0, is caught here, so the % below never divides by
		// zero.
		if (value1 instanceof Number && ((Number) value1).doubleValue() == 0.0) {
			stack.push(null);
			return;
		}
		if (value2 == null || value2.toString().length() == 0) {
			value2 = Long.valueOf(0);
		}
		// A Long is pushed only for exact division, where the remainder is 0L; any other Long pair
		// gives a double. Example: 10 pushed before 4 yields 10 % 4 = 2.0.
		if (value1 instanceof Long && value2 instanceof Long) {
			if(((Long) value2).longValue() % ((Long) value1).longValue() == 0) {
				long l = ((Long) value2).longValue() % ((Long) value1).longValue();
				stack.push(l);
			} else {
				double d = ((Number) value2).doubleValue() % ((Number) value1).doubleValue();
				stack.push(d);
			}
		} else if (value1 instanceof Number && value2 instanceof Number) {
			double d = ((Number) value2).doubleValue() % ((Number) value1).doubleValue();
			stack.push(d);
		} else {
			// Reached for a non-number such as text, including the text "0", which the zero check
			// does not catch.
			throw new IllegalArgumentException("Both arguments of Modulo need to be of the type Number");
		}
	}

	/**
	 * {@link ElementParser} for rebuilding {@link Modulo}s from XML schema.
	 */
	public static class XMLFactory implements ElementParser {

		/** @inheritDoc */
		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory parserFactory) throws ElementParserException {
			Modulo result = new Modulo();
			return new ClassObjectPair(Modulo.class, result);
		}

	}
}
