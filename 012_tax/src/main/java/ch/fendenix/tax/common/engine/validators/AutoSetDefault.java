/*
 * A validator for a select item that replaces the incoming value with the option's value when the
 * select offers exactly one option for the given data model key. initializeReferences must run
 * before validate: it stores the item that validate casts to Select, rejects items that are not
 * select items, and registers that item through each Reference among the calc items. The nested
 * XMLFactory builds an instance from an XML element, taking each child's calc item from the parser
 * registered under the child's element name.
 */
package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.modelitems.Select;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class AutoSetDefault implements Validator {

	/**
	 * Only the Reference entries are used, and only in initializeReferences; validate never
	 * evaluates these items.
	 */
	private List calcItems;
    /**
     * Null until initializeReferences has run, so validate must not be called before it.
     */
    private LogicModelItem selectItem;
    
    public AutoSetDefault(List calcItems) {
        super();
        this.calcItems = calcItems;
    }
    /* (non-Javadoc)
     * @see ch.fendenix.tax.common.engine.Validator#initializeReferences(java.util.Map, ch.fendenix.tax.common.engine.LogicModelItem)
     */
    public void initializeReferences(Map logicModel,
            LogicModelItem aLogicModelItem) throws InvalidModelException {

    	selectItem = aLogicModelItem;
        if (!(selectItem instanceof LogicModelItem.SelectItem)) {
            throw new InvalidModelException(getClass().getName() + " must be used within a select item");
        }
        Iterator i = calcItems.iterator();
        while (i.hasNext()) {
            CalcItem ci = (CalcItem)i.next();
            // Calc items that are not References are skipped without error.
            if (ci instanceof Reference) {
                ((Reference)ci).registerListenerOnReference(logicModel, aLogicModelItem, false);
            }
        }
    }

    /* (non-Javadoc)
     * @see ch.fendenix.tax.common.engine.Validator#validate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, java.lang.String, ch.fendenix.tax.common.transfer.dto.ModelItemDTO)
     */
    public ModelItemDTO validate(LogicModelItem.ProtectedMap aDataModel, String aDataModelKey,
            ModelItemDTO aModelItemDTO) {
    	OptionItemsDTO oisDTO = ((Select)selectItem).getOptionItems(aDataModel, aDataModelKey);
    	// Only a non-null list with exactly one key changes the value. With options {A}, the value
    	// becomes A's value; with {A, B}, or with no options, the incoming DTO is returned as it
    	// came.
    	if (oisDTO != null && oisDTO.getOptionKeys().size() == 1) {
    		// we only have one option, so it should be the default value
    		OptionItemDTO oiDTO = oisDTO.get(oisDTO.getOptionKeys().iterator().next());
    		// The clone carrying the sole option's value is what this validator returns in place
    		// of the incoming DTO.
    		aModelItemDTO = aModelItemDTO.clone(oiDTO.getValue());
    	}
    	return aModelItemDTO;
    }

    /**
     * This class needs a XML factory.
     */
    public static class XMLFactory implements ElementParser {

        /* (non-Javadoc)
         * @see ch.fendenix.lib.resource.construct.xml.ElementParser#parse(org.jdom.Element, ch.fendenix.lib.resource.construct.xml.ParserFactory)
         */
        public ClassObjectPair parse(Element aElement, ParserFactory aParserFactory) throws ElementParserException {

        	List calcItems = new ArrayList();

            // Every child must parse to a CalcItem; any other child aborts the whole parse.
            List elements = aElement.getChildren();
            Iterator i = elements.iterator();
            while (i.hasNext()) {
                Element subElement = (Element)i.next();
                try {
                    String subElementName = subElement.getName();
                    ElementParser parser = aParserFactory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, aParserFactory);
                    Object ref = cop.getObject();
                    if (ref instanceof CalcItem) {
                    	calcItems.add(ref);
                    } else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    // A missing parser is rethrown as ElementParserException, the only checked
                    // exception parse declares.
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }
            AutoSetDefault result = new AutoSetDefault(calcItems);
            return new ClassObjectPair(AutoSetDefault.class, result);
        }

    }

}
