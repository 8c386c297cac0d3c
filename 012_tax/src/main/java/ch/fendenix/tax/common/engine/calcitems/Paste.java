/*
 * Pushes the value that the data model's clipboard holds under a name onto the calculation stack,
 * leaving the clipboard itself unchanged. XMLFactory takes that name from the element's name
 * attribute.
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

public class Paste implements CalcItem {
	private final String name;

	public Paste(String name) {
		this.name = name;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelItemKey) {
		// The lookup happens when this item is evaluated, so it sees whatever the clipboard holds
		// at that moment, not at build time.
		stack.push(dataModel.getClipboard().get(name));
	}

	public static class XMLFactory implements ElementParser {
		@Nonnull
		@Override
		public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory parserFactory) throws ElementParserException {
			String name = element.getAttributeValue("name");
			// Without a name attribute the key falls back to "default", so all unnamed paste
			// elements read the same clipboard entry.
			if (name == null) {
				name = "default";
			}
			return new ClassObjectPair(Paste.class, new Paste(name));
		}
	}
}
