/*
 * Builds a Table from XML and extends its columns with two generated Value items per repartition
 * item. The XMLFactory parses each child element with the parser registered for its name and
 * collects logic items, validators and a required data resource. It then reads the required
 * list-name attribute and asks RepartitionUtil for the repartition item names. For each name it
 * appends one Value with that name and one with the suffix Part. The declared children come first,
 * then the generated columns, and together they become the table's children.
 */
package ch.fendenix.tax.ge.pp.engine.modelitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.modelitems.Table;
import ch.fendenix.tax.common.engine.modelitems.Value;
import ch.fendenix.tax.ge.pp.utils.RepartitionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class RepartitionTable extends Table {

    public RepartitionTable(String name, List<LogicModelItem> children, String persistenceKeyTemplate, boolean readonly,
            boolean readonlyIfTransparent,
            String sharedTableNames, boolean barcode, DataResource dataResource) {
        super(name, children, persistenceKeyTemplate, readonly, readonlyIfTransparent, sharedTableNames, barcode);
    }

    /** XML Parser factory to use the implementation above instead of the original class. */
    public static class XMLFactory implements ElementParser {
        @Override
        @Nonnull
        public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory factory)
                throws ElementParserException {
            DataResource dataResource = null;

            final List<Element> elements = element.getChildren();
            List<LogicModelItem> childItems = elements.size() > 0 ? new ArrayList<>() : null;
            List<Validator> validators = new ArrayList<>();

            for (Element subElement : elements) {
                try {
                    final String subElementName = subElement.getName();
                    final ElementParser parser = factory.getParser(subElementName);

                    final ClassObjectPair cop = parser.parse(subElement, factory);
                    final Object ref = cop.getObject();

                    if (ref instanceof LogicModelItem) {
                        childItems.add((LogicModelItem) ref);
                    } else if (ref instanceof Validator) {
                        validators.add((Validator) ref);
                    } else if (ref instanceof DataResource) {
                        // A later data resource child replaces an earlier one.
                        dataResource = (DataResource) ref;
                    } else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }

            // Unlike RepartitionModule, a data resource is mandatory here, because the generated
            // columns come only from it.
            if (dataResource == null) {
                throw new ElementParserException("dataResource must not be null for RepartitionTable ");
            }

            String listname = element.getAttributeValue("list-name");

            // list-name is mandatory as well; list-name-param may stay null and is passed on as it
            // is.
            if (listname == null) {
                throw new ElementParserException("attribute list-name must not be null for RepartitionTable");
            }

            String listParam = element.getAttributeValue("list-name-param");

            List<LogicModelItem> newChildren = new ArrayList<>();
            Map<String, Object> repartitionItems =
                RepartitionUtil.getRepartitionItemsAsLogicModelNames(dataResource, listname, listParam, null);

            // For names x and y this adds x, xPart, y, yPart, in the map's key iteration order.
            for (String nom : repartitionItems.keySet()) {
                // Both generated columns use the same constructor flags; only their names differ.
                Value valueCommune = new Value(nom, null, null, true, "false", true, true, false);
                Value valueCommunePart = new Value(nom + "Part", null, null, true, "false", true, true, false);
                newChildren.add(valueCommune);
                newChildren.add(valueCommunePart);
            }

            // Generated columns go after all declared children.
            childItems.addAll(newChildren);

            // readonly, readonly-if-transparent and barcode become false when absent, because
            // Boolean.valueOf maps null to false.
            RepartitionTable result =
                new RepartitionTable(element.getAttributeValue("name"),
                    childItems,
                    element.getAttributeValue("pKey"),
                    Boolean.valueOf(element.getAttributeValue("readonly")),
                    Boolean.valueOf(element.getAttributeValue("readonly-if-transparent")),
                    element.getAttributeValue("sharedTables"),
                    Boolean.valueOf(element.getAttributeValue("barcode")),
                    dataResource);

            // Validators from direct children are attached once the table exists.
            for (Validator validator : validators) {
                result.addValidator(validator);
            }

            return new ClassObjectPair(RepartitionTable.class, result);
        }
    }
}
