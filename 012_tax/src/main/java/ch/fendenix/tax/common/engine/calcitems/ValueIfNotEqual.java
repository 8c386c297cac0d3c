/*
 * A stack operator that pops three values and pushes null when the top two compare equal, and
 * otherwise pushes the third. Its nested XML factory builds an instance without reading anything
 * from the element.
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

public class ValueIfNotEqual implements CalcItem {

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		// The size check runs before any pop, so a stack that is too short is left untouched when
		// the exception is thrown.
		if(stack.size() < 3) {
			throw new IllegalArgumentException("ValueIfNotEqual needs 3 elements on stack");
		}
		
		// Pop order matters: value1 is the top of the stack, value2 is below it, and value3 is the
		// result pushed back when the two differ.
		Object value1 = stack.pop();
		Object value2 = stack.pop();
		Object value3 = stack.pop();
		
		// Two Longs are compared exactly, because converting large longs to double would lose
		// precision.
		if(value1 instanceof Long && value2 instanceof Long) {
			if(value1.equals(value2)) {
				stack.push(null);
			} else {
				stack.push(value3);
			}
		} else if(value1 instanceof Number && value2 instanceof Number) {
			// Other numeric pairs, including a Long paired with an Integer, count as equal when
			// they differ by less than 1e-08. For example, 2.0 and 2.000000001 differ by 1e-09, so
			// the result is null.
			if(Math.abs(((Number) value2).doubleValue() - ((Number) value1).doubleValue()) < 1e-08) {
				stack.push(null);
			} else {
				stack.push(value3);
			}
		} else if(value1 == null && value2 == null) {
			stack.push(null);
		} else if(value1 != null) {
			if(value1.equals(value2)) {
				stack.push(null);
			} else {
				stack.push(value3);
			}
		} else {
			// This branch is reached only when value1 is null and value2 is not, so the two
			// differ.
			stack.push(value3);
		}
	}
	
	public static class XMLFactory implements ElementParser {

		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory factory) throws ElementParserException {
			ValueIfNotEqual result = new ValueIfNotEqual();
			return new ClassObjectPair(ValueIfNotEqual.class, result);
		}
		
	}
}
