/*
 * Models a leaf wizard display item that points to other content by URI. The nested parser builds
 * it from an XML element, and getFormInfo hands the stored URI on in an include DTO.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.List;

import javax.annotation.Nonnull;

public class Include extends WizardDisplayModelItem {

    private final String uri;

    public Include(String uri) {
        this.uri = uri;
    }

    @Override
    public List<WizardDisplayModelItem> getChildren() {
        // Returns null rather than an empty list, so code walking the children must treat null as
        // no children.
        return null;
    }

    @Override
    public WizardDisplayInfoDTO.IncludeItemDTO getFormInfo(ProtectedMap dataModel, String key) {
        // The state is always STATE_OK; dataModel and key are not read here.
        return new WizardDisplayInfoDTO.IncludeItemDTO(
            getUniqueItemIdentifier(),
            ModelItemDTO.STATE_OK,
            uri);
    }

    public static class XMLFactory implements ElementParser {

        @Override
        @Nonnull
        public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory factory)
            throws ElementParserException {
            List<Element> elements = element.getChildren();
            // A null or empty child list is accepted; any child element rejects the include.
            if (elements != null && elements.size() > 0) {
                throw new ElementParserException("no children allowed for include");
            }

            String uri = element.getAttributeValue("uri");
            // An absent or empty uri attribute fails parsing, so every Include built by this
            // parser has a non-empty URI.
            if (uri == null || uri.length() == 0) {
                throw new ElementParserException("missing URI argument for " + element);
            }
            return new ClassObjectPair(Include.class, new Include(uri));
        }
    }
}
