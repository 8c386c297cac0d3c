package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Line break item: a leaf with no children and no data-model dependence.
 */
public class BR extends WizardDisplayModelItem {

    @Override
    public List<WizardDisplayModelItem> getChildren() {
        return null;
    }

    @Override
    public WizardDisplayInfoDTO.BRItemDTO getFormInfo(WizardDisplayModelItem.ProtectedMap dataModel, String refId) {
        return new WizardDisplayInfoDTO.BRItemDTO(getUniqueItemIdentifier());
    }

    public static class XMLFactory implements ElementParser {
        @Nonnull
        @Override
        public ClassObjectPair parse(@Nonnull final Element element, @Nonnull final ParserFactory factory) throws
                ElementParserException {
            // a line break must not have any children
            List<Element> elements = element.getChildren();
            // Any nested element makes the definition invalid.
            if (elements.size() > 0) {
                throw new ElementParserException("invalid child type for " + element);
            }

            return new ClassObjectPair(BR.class, new BR());
        }
    }
}
