/*
 * Builds a titled form section of the wizard display from XML and renders it into a FormItemDTO
 * for a given model key. The XMLFactory parser sorts the element's sub-elements into header
 * add-ons and child display items. If there are no add-on sub-elements, it falls back to a
 * header-add-on attribute. On rendering, getFormInfo touches the form's keys and fills each '#' in
 * the header from the next add-on's model value. It then collects the children's DTOs. The touch
 * reference must name a known logic model item, which is checked during model initialization.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class Form extends WizardDisplayModelItem {

    private String name;
    private String header;
    /**
     * HeaderAddOn items whose resolved values fill the header's '#' placeholders in list order;
     * null when the form has none.
     */
    private List headerAddOns;
    /**
     * Child display items rendered in order; null when the XML element had no sub-elements.
     */
    private List children;
    /**
     * Optional logic-model key that is touched together with the form's own key on every render
     * and must exist among the logic model items.
     */
    private String touchItemKey;


    public Form(String name, String header, List headerAddOns, String touchItemKey, List children) {
        this.children = children;
        this.name = name;
        this.header = header;
        this.headerAddOns = headerAddOns;
        this.touchItemKey = touchItemKey;
        initializeParent();
    }

    public String getName() {
        return name;
    }

    public String getHeader() {
        return header;
    }
    
    public Object getFormInfo(WizardDisplayModelItem.ProtectedMap dataModel, String key) {

        // Touches the form's key and, if set, the touch key merged with it, before the header and
        // children are built.
        dataModel.touch(key);

        if (touchItemKey != null) {
            dataModel.touch(EngineUtil.mergeModelKey(touchItemKey, key));
        }

        String sHeader = null;
        if (header != null) {
            int indexHash = header.indexOf("#");
            sHeader = header;
            List l = null;
            if (headerAddOns != null) {
                // Works on a copy so that removing consumed add-ons leaves the form's own list
                // intact for later renders.
                l = new ArrayList(headerAddOns);
            } else l = null;
            // each '#' in the header is replaced by the value of the next header add-on
            while (indexHash > -1 && l != null && !l.isEmpty()) {
                String mergedKey;
                String sHeaderAddOn = "";
                if (headerAddOns.size() > 0) {
                    // Each add-on yields a merged model key whose value is read without touching;
                    // a null value becomes an empty string. Example: header "Child # of #" with
                    // add-on values 2 and 5 becomes "Child 2 of 5"; with only one add-on, the
                    // second '#' is left in place.
                    mergedKey = (String)((HeaderAddOn)l.remove(0)).getFormInfo(dataModel, key);
                    Object o = dataModel.getWithoutTouch(mergedKey).getValue();
                    if (o != null)
                        sHeaderAddOn = o.toString();
                }
                sHeader = sHeader.substring(0, indexHash) + sHeaderAddOn + sHeader.substring(indexHash + 1);
                indexHash = sHeader.indexOf("#");
            }
        }

        List childrenDTO = null;
        // Children that return null are skipped; if none remain, the list is replaced by null so
        // the DTO never carries an empty list.
        if (getChildren() != null) {
            childrenDTO = new ArrayList();

            Iterator iter = getChildren().iterator();
            while (iter.hasNext()) {
                WizardDisplayModelItem element = (WizardDisplayModelItem)iter.next();
                Object childDTO = element.getFormInfo(dataModel, key);
                if (childDTO != null) {
                    childrenDTO.add(childDTO);
                }
            }
            
            if (childrenDTO.size() == 0)
                childrenDTO = null;
        }

        String editOut = key;
        // When the key ends with a table index, its last two key parts are dropped to form the
        // edit target passed in the DTO; otherwise the key is used unchanged.
        if (EngineUtil.endsWithTableIndex(key)) {
            editOut = EngineUtil.removeLastKeyPart(editOut);
            editOut = EngineUtil.removeLastKeyPart(editOut);
        }
        
        return new WizardDisplayInfoDTO.FormItemDTO(getUniqueItemIdentifier(), ModelItemDTO.STATE_OK, name, sHeader, childrenDTO, editOut);
    }

    public List getChildren() {
        return children;
    }

    protected void print() {
        System.out.println("Form - Name=" + name + " header=" + header);
    }

    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

            // Each sub-element is parsed by the parser registered for its element name.
            // HeaderAddOn results feed the header, other display items become children, and any
            // other result aborts parsing.
            List elements = element.getChildren();
            List childItems;
            // childItems is null only when there are no sub-elements, in which case the loop below
            // never adds to it.
            if (elements.size() > 0)
                childItems = new ArrayList();
            else childItems = null;
            List headerAddOns = new ArrayList();

            Iterator i = elements.iterator();
            while (i.hasNext()) {
                Element subElement = (Element)i.next();
                try {
                    String subElementName = subElement.getName();
                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);
                    Object ref = cop.getObject();
                    if (ref instanceof HeaderAddOn) {
                        headerAddOns.add(ref);
                    } else {
                        if (!(ref instanceof WizardDisplayModelItem))
                            throw new ElementParserException("invalid child element type: " + ref);
                        childItems.add(ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    // A missing parser is reported as an ElementParserException with the original
                    // exception as cause.
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }

            // a "header-add-on" attribute is used only when no add-on child elements exist
            if (headerAddOns.size() == 0) {
                if (element.getAttribute("header-add-on") != null) {
                    headerAddOns.add(new HeaderAddOn(element.getAttributeValue("header-add-on")));
                } else {
                    headerAddOns = null;
                }
            }

            // The Form class object is loaded by name once and then reused from formClass on later
            // parses.
            return new ClassObjectPair(Form.formClass == null ? (Form.formClass = Form.loadClass("ch.fendenix.tax.common.engine.wizarddisplay.items.Form")) : Form.formClass, new Form(element.getAttributeValue("name"), element.getAttributeValue("header"), headerAddOns, element.getAttributeValue("touch"), childItems));
        }

    }

    public void additionalInitializeWizardDisplayModel(Map logicModelItems)
            throws InvalidModelException {

        // Fails model initialization when the touch key names no logic model item; the message
        // identifies the form by its header text.
        if (touchItemKey != null &&
            logicModelItems.get(touchItemKey) == null)
            throw new InvalidModelException("invalid touch-reference in form: " + header);
    }

    public String toString() {
        return "Form [" + name + "] " + header;
    }

    static Class formClass;

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError carrying it as cause, so callers
     * need not handle a checked exception.
     */
    static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
