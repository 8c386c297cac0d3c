/*
 * Holds the top-level logic model items and forwards each initialization pass to them in list
 * order. XMLFactory builds an instance from an XML element by handing every child element to the
 * parser registered for its name and keeping only logic model items.
 */
package ch.fendenix.tax.common.engine;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class LogicModel {
    private List moduls = null;

    public LogicModel(List moduls) {
        this.moduls = moduls;
    }

    public List getModuls() {
        return moduls;
    }

    /**
     * @param logicModelItems required map of logic model to initialize
     * @param persistenceReadDTOs optional list of persistence objects
     * @param verbose logs some additional initialization info
     * @throws InvalidModelException in case the model can not be initialized (inconsistent or invalid configuration)
     */
    public void initializeLogicModel(Map logicModelItems, List persistenceReadDTOs, boolean verbose)
                              throws InvalidModelException {
        // The name map exists only in verbose mode and is one map shared by all modules; with
        // verbose off, each module gets null.
        Map m = (verbose) ? new HashMap() : null;

        if (moduls != null) {
            // The return value of each module's initialization becomes prevItem for the next,
            // starting from null, so reordering moduls changes what each module receives.
            LogicModelItem prevItem = null;

            for (Iterator iterator = moduls.iterator(); iterator.hasNext();) {
                LogicModelItem lmi = (LogicModelItem) iterator.next();

                prevItem = lmi.initializeLogicModel(logicModelItems, persistenceReadDTOs, "", 0, prevItem, m);
            }
        }
    }

    public void initializeReferences(Map logicModel) throws InvalidModelException {
        if (moduls != null) {
            for (Iterator iterator = moduls.iterator(); iterator.hasNext();) {
                LogicModelItem lmi = (LogicModelItem) iterator.next();

                lmi.initializeReferences(logicModel);
            }
        }
    }

    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(Element element, ParserFactory factory)
                              throws ElementParserException {
            List elements = element.getChildren();
            // With no child elements the list stays null, and the resulting LogicModel has null
            // moduls, which the other methods treat as an empty model.
            List childItems = (elements.size() > 0) ? new ArrayList() : null;

            for (Iterator i = elements.iterator(); i.hasNext();) {
                Element subElement = (Element) i.next();
                ClassObjectPair cop = null;
                try {
                    String subElementName = subElement.getName();
                    ElementParser parser = factory.getParser(subElementName);
                    cop = parser.parse(subElement, factory);
                } catch (ParserNotRegisteredException pnre) {
                    // An element name without a registered parser is rethrown as
                    // ElementParserException with the original cause attached.
                    throw new ElementParserException("could not locate parser for " +
                                                     subElement.getName(), pnre);
                }

                Object ref = cop.getObject();
                if (ref instanceof LogicModelItem) {
                    childItems.add(ref);
                } else {
                    // Any child that does not parse to a LogicModelItem aborts the whole parse.
                    throw new ElementParserException("invalid child element type: " + ref);
                }
            }

            return new ClassObjectPair(LogicModel.class, new LogicModel(childItems));
        }
    }
}
