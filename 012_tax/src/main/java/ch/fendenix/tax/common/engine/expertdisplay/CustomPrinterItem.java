/*
 * Builds an expert-display item whose rendering is handed to a printer class named in XML.
 * XMLFactory reads the "name" attribute, loads that class by reflection, checks that it implements
 * ExpertItemPrinter, and creates the item with the languages parsed from "lang". The item has no
 * children. For each request it packs its data resource, the request's data model and logic items,
 * the printer class, print mode and unique identifier into a CustomPrinterDTO.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.ExpertItemPrinter;
import ch.fendenix.tax.common.transfer.dto.CustomPrinterDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public final class CustomPrinterItem extends ExpertFormDisplayModelItem {

    private final DataResource dataResource;
    private final Class<? extends ExpertItemPrinter<CustomPrinterDTO>> printer;

    private CustomPrinterItem(
        @Nonnull DataResource dataResource,
        @Nonnull Class<? extends ExpertItemPrinter<CustomPrinterDTO>> printer,
        Set<String> languages) {
        super(languages, 1, false);
        // The assert only runs when assertions are enabled. The factory never reaches this with
        // null, because Class.forName either returns a class or throws.
        assert printer != null;
        this.dataResource = dataResource;
        this.printer = printer;
    }

    @Override
    public List<ExpertDisplayModelItem> getChildren() {
        // A leaf item: the shared empty list has no entries, and adding to it throws.
        return Collections.emptyList();
    }

    @Override
    public ExpertDisplayInfoDTO.ItemDTO getItemDTO(ExpertDisplayModel.RequestContext requestContext)
        throws InvalidModelItemKeyException {

        // A new DTO is built on every call, and the data model and logic items come from the
        // request context. The same item can therefore render different data in different
        // requests.
        return new CustomPrinterDTO(dataResource,
                                    requestContext.getDataModel(),
                                    requestContext.getLogicModelItems(),
                                    printer, getPrintMode(),
                                    getUniqueItemIdentifier());
    }

    public static class XMLFactory implements ElementParser {

        private final DataResource dataResource;

        public XMLFactory(@Nonnull DataResource dataResource) {
            this.dataResource = dataResource;
        }

        @SuppressWarnings("unchecked")
        @Nonnull
        @Override
        public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory factory)
            throws ElementParserException {

            // A missing attribute is rejected before any class loading is tried.
            String printerClassName = element.getAttributeValue("name");
            if (printerClassName == null) {
                throw new ElementParserException("Name attribute must be given.");
            }
            Class<?> printerClass;
            try {
                // Class.forName initializes the class, so its static initializers run here. A
                // failure there arrives as a LinkageError, which is then rethrown as a parser
                // error.
                printerClass = Class.forName(printerClassName);
            } catch (ClassNotFoundException e) {
                throw new ElementParserException("No such class: " + printerClassName, e);
            } catch (LinkageError e) {
                throw new ElementParserException("Failed to load class " + printerClassName, e);
            }

            // Generic type arguments are erased at runtime, so only the raw interface can be
            // checked. The unchecked cast below rests on this check alone.
            if (!ExpertItemPrinter.class.isAssignableFrom(printerClass)) {
                throw new ElementParserException(
                    "Invalid item printer (cannot be assigned to " + ExpertItemPrinter.class.getCanonicalName() + ").");
            }

            CustomPrinterItem cpi = new CustomPrinterItem(
                dataResource,
                (Class<? extends ExpertItemPrinter<CustomPrinterDTO>>) printerClass,
                ExpertDisplayUtil.parseLanguages(element.getAttributeValue("lang"))
            );

            return new ClassObjectPair(ExpertFormDisplayModelItem.class, cpi);
        }
    }
}
