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
 * Pushes <code>true</code> if either of the two topmost stack values is
 * {@link Boolean#TRUE}, otherwise <code>false</code>.
 */
public class OR implements CalcItem {
	/** @inheritDoc */
	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		if (stack.size() < 2) {
			throw new IllegalArgumentException("OR needs 2 elements on stack");
		}
		Object value1 = stack.pop();
		Object value2 = stack.pop();
		// Only Boolean.TRUE counts as true; null, numbers and other values count as false, so the
		// result is never null. Both operands are always popped.
		if (value1 instanceof Boolean && ((Boolean) value1).booleanValue()) {
			stack.push(Boolean.TRUE);
		} else if (value2 instanceof Boolean && ((Boolean) value2).booleanValue()) {
			stack.push(Boolean.TRUE);
		} else {
			stack.push(Boolean.FALSE);
		}
	}

	/**
	 * {@link ElementParser} for rebuilding {@link OR}s from XML schema.
	 */
	public static class XMLFactory implements ElementParser {

		/** @inheritDoc */
		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull Element reader, @Nonnull ParserFactory parserFactory) throws ElementParserException {
			OR result = new OR();
			return new ClassObjectPair(OR.class, result);
		}

	}
}
