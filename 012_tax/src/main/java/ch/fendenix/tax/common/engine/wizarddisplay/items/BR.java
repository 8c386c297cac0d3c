/*
 * A leaf wizard display item with no content of its own: asked for form info, it returns a
 * BRItemDTO carrying only its unique identifier. Its nested XMLFactory builds it from an XML
 * element and refuses any element that has children.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.List;

import org.jdom.Element;

public class BR extends WizardDisplayModelItem {
    @Override
    public List<WizardDisplayModelItem> getChildren() {
        // A leaf item returns null rather than an empty list, so callers walking children must
        // handle null.
        return null;
    }

    @Override
    public WizardDisplayInfoDTO.BRItemDTO getFormInfo(ProtectedMap dataModel, String key) {
        return new WizardDisplayInfoDTO.BRItemDTO(getUniqueItemIdentifier());
    }

    public BR() {
        super();
        // Runs after super() so the parent link is set up before the item is used.
        initializeParent();
    }

    protected void print() {
        System.out.println("BR");
    }

    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(Element element, ParserFactory factory)
                throws ElementParserException {
            List elements = element.getChildren();
            // Any child at all fails the parse, since the item has nothing to hold.
            if (elements.size() > 0) {
                throw new ElementParserException("invalid child type for "
                        + element);
            }

            return new ClassObjectPair(BR.class, new BR());
        }

    }

}
