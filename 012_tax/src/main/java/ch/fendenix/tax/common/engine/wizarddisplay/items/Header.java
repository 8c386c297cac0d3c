/*
 * Models one column header of a Section table, parsed from an empty XML element with a name and an
 * optional colspan. When rendered, the header finds its starting column from the spans of the
 * headers before it in the parent Section. It then asks each column definition it covers for its
 * state. Disabled columns shrink the rendered span, and if all of them are disabled the header
 * yields no DTO at all.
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

public class Header extends WizardDisplayModelItem {

    private String name;
    /**
     * Number of table columns this header covers; 1 when the XML gives no colspan.
     */
    private int colspan;


    public Header(String name, int colspan) {
        this.name = name;
        this.colspan = colspan;
        initializeParent();
    }

    public String getName() {
        return name;
    }

    public int getColspan() {
        return colspan;
    }

    public Object getFormInfo(ProtectedMap dataModel, String key) {

        // column index of this header, counting the extra columns of preceding spanning headers
        int index = 0;
        // Example: with headers of colspan 2, 1 and 3, the third starts at column 2 + (2 - 1) = 3.
        // The parent must be a Section that contains this header.
        for (int i = 0; i < ((Section)getParent()).getHeaders().size(); i++) {
            Header element = (Header)((Section)getParent()).getHeaders().get(i);
            if (element == this) {
                index += i;
                break;
            } else if (element.colspan > 1) {
                index += element.colspan - 1;
            }
        }

        int state = ModelItemDTO.STATE_OK;
        int corrColspan = colspan;
        int colDefState = ModelItemDTO.STATE_TRANSPARENT;
        // For each covered column, a disabled state shrinks the span, a transparent one changes
        // nothing, and any other state marks the header visible. The parent's coldefs must hold at
        // least index + colspan entries.
        for (int i = 0; i < colspan; i++) {
            ColDef coldef = ((Section)getParent()).getColdefs().get(index + i);
            WizardDisplayInfoDTO.ColDefItemDTO cdiDTO = coldef.getFormInfo(dataModel, key);
            switch (cdiDTO.getState()) {
                case ModelItemDTO.STATE_TRANSPARENT: {
                    break;
                }
                case ModelItemDTO.STATE_DISABLED: {
                    corrColspan--;
                    break;
                }
                default: {
                    colDefState = ModelItemDTO.STATE_OK;
                }
            }
        }

        // If no covered column was in a state other than transparent or disabled, the header is
        // rendered transparent.
        if (colDefState == ModelItemDTO.STATE_TRANSPARENT) {
            state = colDefState;
        }

        // Example: colspan 3 with one disabled column renders a span of 2; if all three are
        // disabled, null is returned and no header DTO exists.
        if (corrColspan <= 0) {
            return null;
        } else {
            return new WizardDisplayInfoDTO.HeaderItemDTO(getUniqueItemIdentifier(), state, name, corrColspan);
        }
    }

    public List getChildren() {
        return null;
    }

    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException {

            List elements = element.getChildren();
            if (elements.size() > 0)
                throw new ElementParserException("invalid child element in: " + element);

            // colspan is read with Integer.parseInt, so a non-numeric value throws
            // NumberFormatException; header elements must have no children.
            return new ClassObjectPair(Header.headerClass == null ? (Header.headerClass = Header.loadClass("ch.fendenix.tax.common.engine.wizarddisplay.items.Header")) : Header.headerClass, new Header(element.getAttributeValue("name"), element.getAttribute("colspan") != null ? Integer.parseInt(element.getAttributeValue("colspan")) : 1));
        }

    }

    static Class headerClass;

    static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
