/*
 * Pops two operands off the evaluation stack and pushes one Boolean that says whether they are
 * equal. A null facing a number counts as zero, numbers are compared within a small tolerance, and
 * other values use equals. The nested parser builds the item from an XML element without reading
 * any of its attributes.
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
 * same as Equals, but null is treated as 0
 *
 */
public class EqualsNullAsZero implements CalcItem {
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// The check runs before anything is popped, so a short stack is left unchanged when the
		// exception is thrown.
		if (stack.size() < 2) {
			throw new IllegalArgumentException("EqualsNullAsZero needs 2 elements on stack");
		}

		// The right operand is popped first because it is the value that was pushed last.
		Object op2 = stack.pop();
		Object op1 = stack.pop();

		// A single null against a number counts as 0, so null equals 0 but not 0.4.
		if (op1 == null && op2 instanceof Number) {
			// The tolerance is 1e-8, so null against 0.000000005 gives true and null against 0.4
			// gives false.
			boolean equal = (Math.abs(((Number) op2).doubleValue()) < 0.00000001);
			stack.push(equal);

		} else if (op2 == null && op1 instanceof Number) {
			boolean equal = (Math.abs(((Number) op1).doubleValue()) < 0.00000001);
			stack.push(equal);

			// from here on behaves the same as Equals
		} else if (op1 instanceof Long && op2 instanceof Long) {
			// Two Longs are compared exactly, because converting to double can lose digits above
			// 2^53.
			stack.push(op1.equals(op2));
		} else if (op1 instanceof Number && op2 instanceof Number) {
			// Mixed number types meet as doubles, so Integer 2 equals BigDecimal 2.00.
			boolean equal = (Math.abs(((Number) op1).doubleValue() - ((Number) op2).doubleValue()) < 0.00000001);
			stack.push(equal);
		} else if (op1 == null && op2 == null) {
			stack.push(Boolean.TRUE);
		} else if (op2 != null) {
			// Here op2 is non-null and not paired with a number null, so a null op1 yields false.
			stack.push(op2.equals(op1));
		} else { // op1 != null
			// This is reached only when op1 is a non-number and op2 is null, for example a string
			// against null.
			stack.push(Boolean.FALSE);
		}
	}

	public static class XMLFactory implements ElementParser {
		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull final Element element, @Nonnull final ParserFactory factory)
			throws ElementParserException {

			EqualsNullAsZero result = new EqualsNullAsZero();

			return new ClassObjectPair(EqualsNullAsZero.class, result);
		}
	}
}
