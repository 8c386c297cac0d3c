/*
 * Stores the top stack value in the data model's clipboard under a name taken from the element's
 * name attribute, either removing it from the stack (cut) or leaving it there (copy), as the
 * factory's constructor decides.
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
 * Cut or copy the top item of the stack to the data model clipboard
 *
 * If not name specified, the default clipboard key is used
 */
public final class CutCopy implements CalcItem {
	private final String name;
	private boolean isCut = false;

	private CutCopy(String name, boolean isCut) {
		this.name = name;
		this.isCut = isCut;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelItemKey) {
		// An empty stack stores null under the name instead of failing; copy peeks, so the stack
		// is unchanged.
		Object value = stack.isEmpty() ? null : isCut ? stack.pop() : stack.peek();
		dataModel.getClipboard().put(name, value);
	}

	public static class XMLFactory implements ElementParser {

		private final boolean isCut;

		public XMLFactory(boolean isCut) {
			this.isCut = isCut;
		}

		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory parserFactory) throws ElementParserException {
			String name = element.getAttributeValue("name");
			// Without a name attribute the value goes under the key "default".
			if (name == null) {
				name = "default";
			}
			return new ClassObjectPair(CutCopy.class, new CutCopy(name, isCut));
		}
	}
}
