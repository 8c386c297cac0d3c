/*
 * Represents a help reference in the wizard display, parsed from an empty XML element carrying an
 * id attribute. When rendered, it always returns a HelpItemDTO with that id and the OK state,
 * whatever the data model holds. It has no children and takes no part in model validation beyond
 * what its base class does.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.List;

import org.jdom.Element;

public class Help extends WizardDisplayModelItem {

    /**
     * Help identifier from the element's id attribute, passed into the DTO unchanged and possibly
     * null.
     */
    private String id;


    public Help(String id) {
        this.id = id;
        initializeParent();
    }

    public List getChildren() {
        return null;
    }

    public Object getFormInfo(WizardDisplayModelItem.ProtectedMap dataModel, String key) {
        // Ignores the data model and the key: it touches nothing and its state never varies.
        return new WizardDisplayInfoDTO.HelpItemDTO(getUniqueItemIdentifier(), ModelItemDTO.STATE_OK, id);
    }

    protected void print() {
        System.out.println("Help - id="+id);
    }

    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

            List elements = element.getChildren();
            // Help elements must be empty; any child element aborts parsing with an
            // ElementParserException.
            if (elements.size() > 0)
                throw new ElementParserException("invalid child type for "+element);

            // The Help class object is loaded on first use and cached in helpClass for later
            // parses.
            return new ClassObjectPair(helpClass == null ? (helpClass = loadClass("ch.fendenix.tax.common.engine.wizarddisplay.items.Help")) : helpClass, new Help(element.getAttributeValue("id")));
        }

    }
    

    static Class helpClass;

    static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
