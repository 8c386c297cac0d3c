/*
 * Consumes the two topmost stack values and pushes Boolean true when they differ, false otherwise.
 * Numbers that are not both Long are compared with a tolerance of 1e-8.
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
 * Pushes whether the two topmost stack values differ, where a
 * <code>null</code> compared with a number counts as 0.
 */
public class NotEqualsWithNullAsZero implements CalcItem {

	/** @inheritDoc */
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// Thrown before any pop, so the stack is unchanged on failure.
		if (stack.size() < 2) {
			throw new IllegalArgumentException("NotEqualsWithNullAsZero needs 2 elements on stack");
		}
		Object value1 = stack.pop();
		Object value2 = stack.pop();

		// A null beside a number counts as 0, so null against 0.5 is unequal.
		if (value1 == null && value2 instanceof Number) {
			// The result is unequal only if the number lies more than 1e-8 from zero, so null
			// against 1e-9 gives false.
			stack.push(Boolean.valueOf(Math.abs(((Number) value2).doubleValue()) > 1e-8));
		} else if (value2 == null && value1 instanceof Number) {
			stack.push(Boolean.valueOf(Math.abs(((Number) value1).doubleValue()) > 1e-8));
		} else if (value1 instanceof Long && value2 instanceof Long) {
			// Two Longs compare exactly, with no tolerance.
			stack.push(Boolean.valueOf(!value1.equals(value2)));
		} else if (value1 instanceof Number && value2 instanceof Number) {
			// Mixed numeric types compare as doubles; for example, Long 2 and Double 2.0 differ by
			// 0 and give false.
			boolean b = Math.abs(((Number) value2).doubleValue() - ((Number) value1).doubleValue()) > 1e-8;
			stack.push(Boolean.valueOf(b));
		} else if (value1 != null && value2 != null) {
			// Non-numeric pairs, or a number beside a non-number, use equals on the top value, so
			// the text "5" against Long 5 gives true.
			stack.push(Boolean.valueOf(!value1.equals(value2)));
		} else if (value1 == null && value2 == null) {
			// Two nulls count as equal.
			stack.push(Boolean.valueOf(false));
		} else {
			// Reached only when exactly one value is null and the other is not a number, for
			// example null against text.
			stack.push(Boolean.valueOf(true));
		}
	}

	/**
	 * {@link ElementParser} for rebuilding {@link NotEqualsWithNullAsZero}s from XML schema.
	 */
	public static class XMLFactory implements ElementParser {

		/** @inheritDoc */
		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory parserFactory) throws ElementParserException {
			NotEqualsWithNullAsZero result = new NotEqualsWithNullAsZero();
			return new ClassObjectPair(NotEqualsWithNullAsZero.class, result);
		}

	}
}
