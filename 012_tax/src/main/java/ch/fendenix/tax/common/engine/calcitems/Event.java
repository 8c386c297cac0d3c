/*
 * Consumes the top value of the evaluation stack and pushes nothing, so evaluation leaves the
 * stack one entry shorter. The nested parser makes the item from an XML element and ignores the
 * element's content.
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
 * Discards the top element of the stack.
 *
 */
public class Event implements CalcItem {
	/**
	 * @see ch.fendenix.tax.common.engine.CalcItem#evaluate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap,
	 * ch.fendenix.tax.common.engine.util.FastStack, java.lang.String)
	 */
	@Override
	public void evaluate(final LogicModelItem.ProtectedMap dataModel, final FastStack stack, final String dataModelKey) {
		// The popped value is dropped and neither the data model nor the key is consulted.
		stack.pop();
		// TODO find a smarter implementation without having the pop here
	}

	/**
	 * Creates Event items.
	 *
	 */
	public static class XMLFactory implements ElementParser {
		/**
		 * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(ch.fendenix.lib.resource.construct.xml.Element,
		 * ch.fendenix.lib.resource.construct.xml.ParserFactory)
		 */
		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull final Element element, @Nonnull final ParserFactory factory)
			throws ElementParserException {

			// Each parse returns a new instance with no configuration taken from the element.
			Event result = new Event();
			return new ClassObjectPair(Event.class, result);
		}
	}
}
