/*
 * Holds one logic-model key used to fill a '#' placeholder in a Form header, parsed from an empty
 * XML element's name attribute. During initialization the key is checked against the logic model
 * items. When rendered, it returns the key merged with the current item key, and Form uses that
 * result to read the value from the data model. It produces no DTO of its own and has no children.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class HeaderAddOn extends WizardDisplayModelItem {

    /**
     * Logic-model key from the element's name attribute; null when the attribute is absent.
     */
    private String headerAddOn;


    public HeaderAddOn(String headerAddOn) {
        this.headerAddOn = headerAddOn;
        initializeParent();
    }

    public List getChildren() {
        return null;
    }

    public void additionalInitializeWizardDisplayModel(Map logicModelItems)
            throws InvalidModelException {
        
        // Initialization rejects a non-null key that matches no logic model item.
        if (headerAddOn != null &&
            logicModelItems.get(headerAddOn) == null)
            throw new InvalidModelException("invalid reference in header-add-on");
    }

    public Object getFormInfo(WizardDisplayModelItem.ProtectedMap dataModel, String key) {
        // Returns the merged key, not a DTO, so only Form's header substitution can use this
        // result; null when no key is set.
        if (headerAddOn != null)
            return EngineUtil.mergeModelKey(headerAddOn, key);
        else return null;
    }

    protected void print() {
    }

    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

            List elements = element.getChildren();
            if (elements.size() > 0)
                throw new ElementParserException("invalid child element in: " + element);

            // The class object is loaded on the first parse and cached in headerAddOnClass
            // afterwards.
            return new ClassObjectPair(HeaderAddOn.headerAddOnClass == null ? (HeaderAddOn.headerAddOnClass = HeaderAddOn.loadClass("ch.fendenix.tax.common.engine.wizarddisplay.items.HeaderAddOn")) : HeaderAddOn.headerAddOnClass, 
                    new HeaderAddOn(element.getAttributeValue("name")));
        }

    }

    static Class headerAddOnClass;

    static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
