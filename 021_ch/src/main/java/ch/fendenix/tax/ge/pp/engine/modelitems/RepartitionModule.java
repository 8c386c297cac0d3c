/*
 * Builds a Module from its XML element and expands repartition table sums into one TableSum per
 * repartition item. The nested XMLFactory parses each child element with the parser registered for
 * its name. It sorts the results into plain child items, RepartitionTableSum templates, validators
 * and a data resource. When a data resource was given, it asks RepartitionUtil for the repartition
 * item names and creates a TableSum for each pair of name and template. The constructor only
 * forwards its flags to Module and adds false as the final argument.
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
import ch.fendenix.tax.common.engine.calcitems.RelRef;
import ch.fendenix.tax.common.engine.modelitems.TableSum;
import ch.fendenix.tax.ge.pp.utils.RepartitionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class RepartitionModule extends ch.fendenix.tax.common.engine.modelitems.Module {

    /**
     * Constructs a new instance of this class with the given items and the given module-specific state.
     *
     * @param name
     *            name of module as declared in the .xml file,.
     * @param title
     *            the module title to display
     * @param children
     *            The logic items which form this module.
     * @param persistenceKeyTemplate
     */
    public RepartitionModule(String name, String title, List<LogicModelItem> children, String persistenceKeyTemplate,
            boolean importantState,
            boolean transparentIfNotReleasable, boolean transparentIfNotReleased, boolean transparentIfReleased,
            boolean disabledIfCD, boolean disabledIfOnline, boolean listenToStateEvents, boolean readonlyIfTransparent,
            boolean barcode, boolean transparentIfReceipted) {
        super(name, title, children, persistenceKeyTemplate, importantState,
                transparentIfNotReleasable, transparentIfNotReleased, transparentIfReleased,
                disabledIfCD, disabledIfOnline, listenToStateEvents, readonlyIfTransparent, barcode,
                transparentIfReceipted, false);
    }

    /** XML Parser factory to use the implementation above instead of the original class. */
    public static class XMLFactory implements ElementParser {

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public ClassObjectPair parse(@Nonnull final Element element, @Nonnull final ParserFactory factory) throws ElementParserException {
            // When the element has children, childItems collects the parsed items and the
            // generated sums; otherwise it stays null.
            final List<Element> elements = element.getChildren();
            List<LogicModelItem> childItems = elements.size() > 0 ? new ArrayList<>() : null;

            List<RepartitionTableSum> repartitionTableSums = new ArrayList<>();
            List<Validator> validators = new ArrayList<>();
            String listname;
            String listParam = null;

            DataResource dataResource = null;

            // Each child is dispatched by element name, and the type of the parsed object decides
            // where it goes.
            for (Element subElement : elements) {
                try {
                    final String subElementName = subElement.getName();
                    final ElementParser parser = factory.getParser(subElementName);

                    final ClassObjectPair cop = parser.parse(subElement, factory);
                    final Object ref = cop.getObject();

                    if (ref instanceof LogicModelItem) {
                        // Tested inside the LogicModelItem branch, so the templates are kept apart
                        // from ordinary children and are never added to the module themselves.
                        if (ref instanceof RepartitionTableSum) {
                            repartitionTableSums.add((RepartitionTableSum) ref);
                        } else {
                            childItems.add((LogicModelItem) ref);
                        }
                    } else if (ref instanceof Validator) {
                        validators.add((Validator) ref);
                    } else if (ref instanceof DataResource) {
                        // If several data resource children occur, the last one wins.
                        dataResource = (DataResource) ref;
                    } else {
                        // Any other object type aborts parsing of the whole module.
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    // An element name without a registered parser is rethrown as
                    // ElementParserException, keeping the original as its cause.
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }

            // Without a data resource no sums are generated, and the list-name attributes are not
            // read.
            if (dataResource != null) {
                listname = element.getAttributeValue("list-name");
                listParam = element.getAttributeValue("list-name-param");
                // Only the keys of the returned map, the logic model names, are used below.
                Map<String, Object> repartitionItems =
                    RepartitionUtil.getRepartitionItemsAsLogicModelNames(dataResource, listname, listParam, null);

                // For names a and b and one template named tot that references table t, this
                // creates TableSum tota over t.a and TableSum totb over t.b. The children come
                // grouped by name, then by template, in the map's key order.
                for (String nom : repartitionItems.keySet()) {
                    for (Object obj : repartitionTableSums) {
                        RepartitionTableSum sum = (RepartitionTableSum) obj;
                        String tableSumName = sum.getName();
                        RelRef ref = new RelRef(sum.getTableRefName() + "." + nom);
                        TableSum tableSum = new TableSum(tableSumName + nom, null, ref);

                        // Every sum built from one template receives that template's Validator
                        // instances, so those instances are shared among the generated sums.
                        for (Validator val : sum.getValidators()) {
                            tableSum.addValidator(val);
                        }

                        childItems.add(tableSum);
                    }
                }
            }

            // is-state-important defaults to true when the attribute is absent, unlike the other
            // flags, which Boolean.valueOf and parseBoolean turn into false when missing.
            boolean importantState = true;
            if (element.getAttribute("is-state-important") != null) {
                importantState = Boolean.parseBoolean(element.getAttributeValue("is-state-important"));
            }

            // The title falls back to the name when the title attribute is absent.
            RepartitionModule result =
                new RepartitionModule(element.getAttributeValue("name"),
                    element.getAttributeValue("title") == null ? element.getAttributeValue("name")
                            : element.getAttributeValue("title"),
                    childItems,
                    element.getAttributeValue("pKey"),
                    importantState,
                    Boolean.valueOf(element.getAttributeValue("transparent-if-not-releasable")),
                    Boolean.valueOf(element.getAttributeValue("transparent-if-not-released")),
                    Boolean.valueOf(element.getAttributeValue("transparent-if-released")),
                    Boolean.valueOf(element.getAttributeValue("disabled-if-cd")),
                    Boolean.valueOf(element.getAttributeValue("disabled-if-online")),
                    Boolean.valueOf(element.getAttributeValue("listen-to-state-events")),
                    Boolean.valueOf(element.getAttributeValue("readonly-if-transparent")),
                    Boolean.parseBoolean(element.getAttributeValue("barcode")),
                    Boolean.parseBoolean(element.getAttributeValue("transparent-if-receipted")));

            // Validators parsed from direct children are attached after construction.
            for (Validator validator : validators) {
                result.addValidator(validator);
            }

            return new ClassObjectPair(RepartitionModule.class, result);
        }

    }
}
