/*
 * Turns one table value into list rows, once per element of that value, so that the same row
 * definitions repeat for every entry. The XMLFactory builds the item from an iterator element:
 * each child element becomes a row item or a nested iterator, and the table and state attributes
 * become keys. additionalInitialization must run before getRowDTOs because it turns those keys
 * into LogicModelItems. getRowDTOs reads the table value from the request's data model and builds
 * a new RequestContext for each entry with a longer form-access key. It then asks every child for
 * its rows under that context and concatenates them.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Eine Iteratorliste ist eine Liste, welche ihre Eintraege aus einem ValueSet nimmt (Attribut "table").
 * Fuer jeden Eintrag des Sets werden die enthaltenen Rows und Iteratoren mit erweitertem Form-Access-Key ausgewertet.
 * Iteratoren koennen ineinander genestet werden.
 *
 * <str:iterator table="mandanten" state="...">
 *     <str:row value="..." />
 * </str:iterator>
 */
public class ExpertListIteratorItem extends ExpertDisplayModelItem {

    /**
     * Raw keys from the "table" and "state" attributes. Either may be null after parsing, and a
     * null table key is only rejected during initialization.
     */
    private String tableKey;
    private String stateKey;

    /**
     * Set by additionalInitialization. tableItem is never null once initialization succeeds, while
     * stateItem stays null when no state key was given.
     */
    private LogicModelItem tableItem;
    private LogicModelItem stateItem;

    /**
     * Row items and nested iterators in XML order. Every entry of the table value produces rows
     * from all of them, in this order.
     */
    private List children;

    /**
     * The list reference is stored as passed, so later changes to that list change what is
     * rendered.
     */
    public ExpertListIteratorItem(String tableKey, String stateKey, List rows) {
        super(null, 8, true);

        this.tableKey = tableKey;
        this.stateKey = stateKey;
        children = rows;
    }

    public List getChildren() {
        return children;
    }

    /**
     * The state reference is optional but must resolve if it is present. The table reference is
     * required, and a missing or unknown key fails with InvalidModelException.
     */
    protected void additionalInitialization(
        Map logicModelItems, Map navigationItems
    ) throws InvalidModelException {

        super.additionalInitialization(logicModelItems, navigationItems);
        if (stateKey != null) {
            stateItem = (LogicModelItem)logicModelItems.get(stateKey);
            if (stateItem == null) {
                throw new InvalidModelException("invalid state-reference in Row (key=" + stateKey + ")");
            }
        }
        if (tableKey != null) {
            tableItem = (LogicModelItem)logicModelItems.get(tableKey);
            if (tableItem == null) {
                throw new InvalidModelException("invalid table-reference in Row (key=" + tableKey + ")");
            }
        } else {
            throw new InvalidModelException("missing table-reference in Row");
        }
    }

    /**
     * Liefert die Liste der DTOs zurück oder null
     */
    public List getRowDTOs(ExpertDisplayModel.RequestContext requestContext
    ) throws InvalidModelItemKeyException {

        // A state item acts as a gate: no DTO under the current key, or a disabled one, suppresses
        // the whole iterator, including nested ones.
        if (stateItem != null) {
            String dmk = ExpertDisplayUtil.getModelItemKey(stateItem, requestContext.getFormAccessKey());
            ModelItemDTO miDTO = requestContext.getDataModel().get(dmk);
            if (miDTO == null) {
                return null;
            }
            if (miDTO.getState() == ModelItemDTO.STATE_DISABLED) {
                return null;
            }
        }

        String dmk = ExpertDisplayUtil.getModelItemKey(tableItem, requestContext.getFormAccessKey());
        ModelItemDTO tableDTO = requestContext.getDataModel().get(dmk);

        // Only a Set value produces rows, in the Set's own iteration order. A missing DTO or any
        // other value type gives null, whereas an empty Set gives an empty list.
        if (tableDTO != null && tableDTO.getValue() instanceof Set) {

            List result = new ArrayList();
            for (Iterator i = ((Set)tableDTO.getValue()).iterator(); i.hasNext();) {
                // Builds the child key from the current key and the entry: "abc" with entry "7"
                // becomes "abc.7", while a key already ending in "#", such as "abc#", becomes
                // "abc#7".
                StringBuffer newFAK = new StringBuffer(requestContext.getFormAccessKey());
                if (!newFAK.toString().endsWith("#")) {
                    newFAK.append('.');
                }
                newFAK.append(i.next().toString());

                //Create New Context
                ExpertDisplayModel.RequestContext rc =
                    new ExpertDisplayModel.RequestContext(
                        requestContext.getDataModel(),
                        newFAK.toString(),
                        requestContext.getDefaultFont(),
                        requestContext.getDefaultTableFont(),
                        requestContext.getDefaultTableHeaderFont(),
                        requestContext.getDefaultTableTitleFont(),
                        requestContext.getDefaultTableTitlePattern(),
                        requestContext.getLogicModelItems()
                    );

                // Children that are neither row items nor iterators are skipped silently. Null
                // results from children are dropped, so hidden rows leave no gap.
                for (Iterator it = children.iterator(); it.hasNext();) {
                    Object child = it.next();
                    if (child instanceof ExpertListRowItem) {
                        ExpertListRowItem item = (ExpertListRowItem)child;
                        ExpertDisplayInfoDTO.ListDTO.RowDTO rowDTO = item.getRowDTO(rc);
                        if (rowDTO != null) {
                            result.add(rowDTO);
                        }
                    } else if (child instanceof ExpertListIteratorItem) {
                        // Recursion: the nested iterator extends the already-extended key again,
                        // for example "abc.7" becomes "abc.7.2".
                        ExpertListIteratorItem iteratorItem = (ExpertListIteratorItem)child;
                        List rows = iteratorItem.getRowDTOs(rc);
                        if (rows != null) {
                            result.addAll(rows);
                        }
                    }

                }
            }
            return result;
        }

        return null;
    }

    /**
     * Parsermethode zum erzeugen einer Instanz
     */
    public static class XMLFactory implements ElementParser {

        /**
         * Every child element is handed to the parser registered under its element name. Only
         * results that are row items or iterators are accepted, and anything else aborts parsing.
         */
        public ClassObjectPair parse(Element element,
            ParserFactory factory) throws ElementParserException {

            List elements = element.getChildren();
            List children = new ArrayList();
            for (Iterator i = elements.iterator(); i.hasNext();) {
                Element subElement = (Element)i.next();
                try {
                    String subElementName = subElement.getName();
                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);
                    Object ref = cop.getObject();
                    if (ref instanceof ExpertListRowItem) {
                        children.add(ref);
                        continue; //ok
                    } else if (ref instanceof ExpertListIteratorItem) {
                        children.add(ref);
                        continue; //ok
                    } else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                } catch (ParserNotRegisteredException pnre) {
                    // An element name with no registered parser is reported as an
                    // ElementParserException, with the lookup failure kept as the cause.
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }

            // Missing attributes arrive here as null; a null table key is caught later by
            // additionalInitialization.
            ExpertListIteratorItem elrii =
                new ExpertListIteratorItem(
                    element.getAttributeValue("table"),
                    element.getAttributeValue("state"),
                    children
                );

            return new ClassObjectPair(ExpertListIteratorItem.class, elrii);
        }

    }

}
