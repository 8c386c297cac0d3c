package ch.fendenix.tax.be.np.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.jdom.Element;

public class CFWaehrungsKurs implements CalcItem {

	DataResource dataResource;

	private static final Logger LOG = LoggerFactory.getLogger(CFWaehrungsKurs.class);

	public CFWaehrungsKurs(DataResource dataResource) {
		this.dataResource = dataResource;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

		// A Long is expected; a String is still accepted and parsed after a warning is logged.
		Object obj = stack.pop();

		Long waehrungsCode = null;

		if (obj != null) {
			if (obj instanceof Long) {
				waehrungsCode = (Long) obj;
			} else {
				LOG.warn("wrong datatype found for CFWaehrungsKurs at " + dataModelKey + " (type is " + obj.getClass().getName() + " instead of java.lang.Long)");
				if (obj instanceof String) {
					try {
						waehrungsCode = Long.valueOf((String) obj);
					} catch (NumberFormatException e) {
						LOG.warn("failed to convert CFWaehrungsKurs to java.lang.Long");
					}
				}
			}
		}

		// Null, unparseable or other types push null instead of a rate, so callers must handle a
		// null result.
		if (waehrungsCode == null) {
			stack.push(null);
			return;
		}

		@SuppressWarnings("unchecked")
		Map<String, Double> kurse = dataResource.get(
			"waehrungskurs",
			null,
			null);

		// The rate table is keyed by the decimal string of the code, e.g. 840 looks up "840"; an
		// unknown code yields null.
		stack.push(kurse.get(waehrungsCode.toString()));

	}

	/**
	 * Liest das Element; die Daten liefert die DataResource der Engine (wie beim Element data-resource).
	 */
	public static class XMLFactory implements ElementParser {
		@Override
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {
			try {
				DataResource dataResource = (DataResource) factory.getParser("data-resource").parse(element, factory).getObject();
				return new ClassObjectPair(CFWaehrungsKurs.class, new CFWaehrungsKurs(dataResource));
			} catch (ParserNotRegisteredException e) {
				throw new ElementParserException(e);
			}
		}
	}
}
