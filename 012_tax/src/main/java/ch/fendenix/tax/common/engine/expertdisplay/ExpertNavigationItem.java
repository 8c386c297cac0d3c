/*
 * Represents one node of the expert display's navigation tree and turns it into navigation DTOs
 * for the client. XMLFactory builds each node from an XML element, parsing child elements first,
 * then linking the children back to their new parent. additionalInitialization then resolves the
 * configured item names against the logic model and checks that each one fits the number of
 * enclosing table levels. getDTO walks the tree recursively, sharing one stack of table indices
 * and one navigation path across the whole walk. Table nodes expand into one entry per data row
 * plus a "new entry" item, and the pushes and pops on the shared index stack must stay balanced.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.modelitems.Table;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Element;

public class ExpertNavigationItem extends ExpertDisplayModelItem {

    private ExpertNavigationItem parent;
    private String name;
    private String descKey;
    private String iconName;
    private List subItems;
    private String stateItemNames;
    private String printStateItemNames;
    private String tableItemName;
    /**
     * Number of ancestors that navigate a table, which is how many table indices are on the stack
     * when this node is rendered; for example, a table root gives its child 1, and that child's
     * non-table child also gets 1.
     */
    private int superTablestructs;

    /**
     * Filled by additionalInitialization and null before it; every getDTO call reads it, so
     * initialization must run first.
     */
    private List stateItems;
    private List printStateItems;
    private LogicModelItem tableItem;
    private boolean extraForm;
    private String entryDescKey;
    private String newEntryDescKey;
    private String entryKey;
    private String newEntryKey;
    private List entryDescAddOns;
    /**
     * Sub items first, then label add-ons, in parsing order.
     */
    private List childs;
    private String deleteItemName;
    private LogicModelItem deleteItem;
    /**
     * Both print flags default to true and are overwritten by XMLFactory from the model.
     */
    private boolean printGesamtausdruck = true;
    private boolean printEinzeldruck = true;

    /**
     * Orders row keys by numeric value when both are Strings, so "10" sorts after "9" instead of
     * before it; any other pair counts as equal, and a non-numeric string throws
     * NumberFormatException.
     */
    private static Comparator tableRowSorter = new Comparator() {
        public int compare(Object o1, Object o2) {
            if (o1 instanceof String && o2 instanceof String) {
                return (new Integer((String) o1)).compareTo(new Integer((String) o2));
            } else {
                return 0;
            }
        }
    };

    public ExpertNavigationItem(String name,
            String iconName,
            List subItems,
            String stateItemNames,
            String tableItemName,
            boolean extraForm,
            String printStateItemNames,
            String entryDescKey,
            List entryDescAddOns,
            String newEntryDescKey,
            String newEntryKey,
            String entryKey,
            String descKey,
            String deleteItem) {
        super((Set) null, 0, true);
        this.name = name;
        this.iconName = iconName;
        this.subItems = subItems;
        this.stateItemNames = stateItemNames;
        this.tableItemName = tableItemName;
        this.extraForm = extraForm;
        this.printStateItemNames = printStateItemNames;
        this.entryDescKey = entryDescKey;
        this.newEntryDescKey = newEntryDescKey;
        this.entryDescAddOns = entryDescAddOns;
        this.entryKey = entryKey;
        this.newEntryKey = newEntryKey;
        this.descKey = descKey;
        this.deleteItemName = deleteItem;

        // Combined list returned by getChildren; it holds the lists' elements, not the lists, so
        // later changes to subItems are not reflected.
        childs = new ArrayList();
        if (null != subItems) {
            childs.addAll(subItems);
        }

        if (null != entryDescAddOns) {
            childs.addAll(entryDescAddOns);
        }
    }

    /**
     * Same key that getAccessKey(FastStack) yields for an empty index stack.
     */
    public String getAccessKey() {
        return new StringBuffer().append(name).append("#").toString();
    }

    public String getName() {
        return name;
    }

    public List getStateItems() {
        return stateItems;
    }

    public List getChildren() {
        return childs;
    }

    public int getSuperTablestructs() {
        return superTablestructs;
    }

    public List getSubItems() {
        return subItems;
    }

    /**
     * A node navigates a table exactly when a table attribute was given.
     */
    protected boolean isTableNavigation() {
        return (tableItemName != null);
    }

    private void setParent(ExpertNavigationItem parent) {
        this.parent = parent;
    }

    public ExpertNavigationItem getParent() {
        return parent;
    }

    /**
     * Computes the table depth before resolving items, because the shape-count checks below
     * compare against it. The parent's depth is only correct if the parent already ran this
     * method; otherwise its default value of 0 is read.
     */
    protected void additionalInitialization(Map logicModel, Map navigationItems)
            throws InvalidModelException {
        super.additionalInitialization(logicModel, navigationItems);
        if (parent == null) {
            superTablestructs = 0;
        } else {
            superTablestructs = parent.getSuperTablestructs();
            if (parent.isTableNavigation()) {
                superTablestructs++;
            }
        }
        if (tableItemName != null) {
            // A missing name also fails here, since null is not an instance of Table.
            tableItem = (LogicModelItem) logicModel.get(tableItemName);
            if (!(tableItem instanceof Table)) {
                throw new InvalidModelException(new StringBuffer().append("invalid reference to table item (")
                        .append(tableItemName).append(") in ")
                        .append(getClass().getName()).append(" (")
                        .append(name).append(")").toString());
            }
            String nwtis = tableItem.getNameWithTableIndexShapes();
            // A table with more index shapes than there are enclosing table levels could not be
            // addressed from this node, so it is rejected.
            if (ExpertDisplayUtil.getShapeCount(nwtis) > superTablestructs) {
                throw new InvalidModelException(new StringBuffer().append("invalid reference to table item (")
                        .append(tableItemName).append(") in ")
                        .append(getClass().getName()).append(" (")
                        .append(name).append(")").toString());
            }
        }

        // At least one state item is mandatory, while print state items may be absent and then
        // resolve to an empty list.
        stateItems = resloveStateItems(stateItemNames, logicModel);
        if (stateItems.isEmpty()) {
            throw new InvalidModelException(new StringBuffer().append("missing stateItems in ")
                    .append(getClass().getName()).append(" (")
                    .append(name).append(")").toString());
        }
        printStateItems = resloveStateItems(printStateItemNames, logicModel);

        if (deleteItemName != null) {
            deleteItem = (LogicModelItem) logicModel.get(deleteItemName);
            if (deleteItem == null) {
                throw new InvalidModelException(new StringBuffer().append("invalid reference to delete item (")
                        .append(deleteItemName).append(") in ")
                        .append(getClass().getName()).append(" (")
                        .append(name).append(")").toString());
            }
        }
    }

    /**
     * Splits a comma-separated list, trims each name and looks it up; for example, "a, b" yields
     * the items named a and b. Empty segments such as in "a,,b" are skipped by StringTokenizer.
     * Null or empty input returns the shared immutable empty list.
     */
    private List resloveStateItems(String names, Map logicModel)
            throws InvalidModelException {
        if (names == null || names.length() == 0) {
            return Collections.EMPTY_LIST;
        }
        List items = new ArrayList();
        StringTokenizer st = new StringTokenizer(names, ",");
        while (st.hasMoreTokens()) {
            String s = st.nextToken().trim();
            LogicModelItem lmi = (LogicModelItem) logicModel.get(s);
            if (lmi == null) {
                throw new InvalidModelException(new StringBuffer().append("invalid state reference into logic Model (")
                        .append(s).append(") in ")
                        .append(getClass().getName()).append(" (")
                        .append(name).append(")").toString());
            }
            String nwtis = lmi.getNameWithTableIndexShapes();
            // Same depth rule as for the table item: an item may not need more table indices than
            // are in scope here.
            if (ExpertDisplayUtil.getShapeCount(nwtis) > superTablestructs) {
                throw new InvalidModelException(new StringBuffer().append("invalid state reference into logic Model (")
                        .append(s).append(") in ")
                        .append(getClass().getName()).append(" (")
                        .append(name).append(")").toString());
            }
            items.add(lmi);
        }
        return items;
    }

    /**
     * Returns null for a node that is disabled, or transparent while readonly; getSubItemDTOs
     * drops such nodes. Sub items are only built when navigationPath is null (full tree) or its
     * top is this node. Otherwise subItemDTOs stays null and the node is sent collapsed.
     */
    public ExpertDisplayInfoDTO.NavigationDTO getDTO(
            ExpertDisplayModel.ProtectedMap dataModel,
            String formKey,
            FastStack tableIndizes,
            FastStack navigationPath,
            boolean readonly)
            throws InvalidModelItemKeyException {

        // Data-model lookup key: "X#" followed by every current table index with no separator.
        StringBuffer tableKey = new StringBuffer("X#");
        Iterator indizesIterator = tableIndizes.iterator();

        while (indizesIterator.hasNext()) {
            tableKey.append(indizesIterator.next());
        }

        int state = calcState(stateItems, dataModel, tableKey.toString());

        if (state == ModelItemDTO.STATE_DISABLED) {
            return null;
        }
        if (state == ModelItemDTO.STATE_TRANSPARENT && readonly) {
            return null;
        }

        int printState = calcState(printStateItems, dataModel, tableKey.toString());
        List subItemDTOs = null;

        ExpertDisplayInfoDTO.NavigationDTO newEntryItem = null;

        if (navigationPath == null
                || (!navigationPath.isEmpty() && navigationPath.peek() == this)) {

            if (navigationPath != null) {
                // Popping hands the next path element to the children, so only the matching child
                // expands further.
                navigationPath.pop();
            }
            subItemDTOs = new ArrayList();
            if (tableItem != null) {
                // New rows get at least 90000; a stored index at or above that pushes it to one
                // past the largest. For example, rows 1, 2 and 90004 give 90005, while rows 1 and
                // 2 alone leave 90000.
                int newIndex = 90000;
                int formCount = 1;
                String tableDMK = ExpertDisplayUtil.getModelItemKey(tableItem, tableKey.toString());
                ModelItemDTO miDTO = dataModel.getWithoutTouch(tableDMK);

                if (miDTO != null && miDTO.getValue() != null) {
                    // The table item's value is the set of existing row indices; it is copied and
                    // sorted so rows appear in numeric order.
                    List sortedRows = new ArrayList((Set) miDTO.getValue());
                    Collections.sort(sortedRows, tableRowSorter);
                    Iterator rowIterator = sortedRows.iterator();
                    while (rowIterator.hasNext()) {
                        Object currentTableEntryIndex = rowIterator.next();

                        // Every row index must parse as an int, or NumberFormatException ends the
                        // walk.
                        int ctei = new Integer(currentTableEntryIndex.toString()).intValue();
                        if (ctei >= newIndex) {
                            newIndex = ctei;
                            newIndex++;
                        }

                        // The row index stays on the stack while the row's access key and sub
                        // items are built, and is popped again below; an unbalanced push would
                        // shift the indices seen by later rows and sibling nodes.
                        tableIndizes.push(currentTableEntryIndex);

                        // With no formKey, every row counts as selected.
                        boolean tableEntryIsSelected = formKey == null || ExpertDisplayUtil
                                .isTableEntrySelected(superTablestructs, currentTableEntryIndex, formKey);

                        String fak = getAccessKey(tableIndizes);

                        String rowDMK = new StringBuffer().append(tableDMK).append(".").append(currentTableEntryIndex)
                                .toString();
                        ModelItemDTO rowDTO = dataModel.getWithoutTouch(
                                rowDMK);

                        List descAddOns = getDescAddOns(dataModel, fak);

                        List tableEntrySubItemDTOs = getSubItemDTOs(dataModel, formKey, tableIndizes, navigationPath,
                                readonly);

                        // A row with visible sub items takes the first one's access key, so
                        // choosing the row opens its first form.
                        if (tableEntrySubItemDTOs != null && tableEntrySubItemDTOs.size() > 0) {
                            ExpertDisplayInfoDTO.NavigationDTO entry = (ExpertDisplayInfoDTO.NavigationDTO) tableEntrySubItemDTOs
                                    .get(0);
                            fak = entry.getAccessKey();
                        }

                        // The row's state comes from its own data-model entry at
                        // tableKey.rowIndex, which must exist for each index in the table set.
                        subItemDTOs.add(
                                new ExpertDisplayInfoDTO.NavigationDTO(rowDTO.getState(),
                                        entryKey,
                                        fak,
                                        null,
                                        tableEntrySubItemDTOs,
                                        tableEntryIsSelected,
                                        rowDMK,
                                        false,
                                        printState,
                                        entryDescKey,
                                        descAddOns,
                                        true,
                                        true,
                                        null,
                                        new StringBuffer().append(getUniqueItemIdentifier()).append(".")
                                                .append(formKey).append(".")
                                                .append(currentTableEntryIndex).toString()));

                        tableIndizes.pop();
                        formCount++;
                    }
                }
                // When editable, a temporary row with newIndex is pushed to build the sub items
                // and key that a not-yet-existing entry would have. A placeholder row is added
                // only when that entry is the selected one.
                if (!readonly) {
                    tableIndizes.push(new Integer(newIndex).toString());
                    List tableEntrySubItemDTOs = getSubItemDTOs(dataModel, formKey, tableIndizes, navigationPath,
                            readonly);

                    String fak = getAccessKey(tableIndizes);

                    if (tableEntrySubItemDTOs != null && !tableEntrySubItemDTOs.isEmpty()) {
                        ExpertDisplayInfoDTO.NavigationDTO entry = (ExpertDisplayInfoDTO.NavigationDTO) tableEntrySubItemDTOs
                                .get(0);
                        fak = entry.getAccessKey();
                    }

                    if (ExpertDisplayUtil.isTableEntrySelected(superTablestructs, new Integer(newIndex), formKey)) {
                        subItemDTOs.add(
                                new ExpertDisplayInfoDTO.NavigationDTO(ModelItemDTO.STATE_MISSINGVALUE,
                                        entryKey,
                                        fak,
                                        null,
                                        tableEntrySubItemDTOs,
                                        true,
                                        null,
                                        false,
                                        printState,
                                        entryDescKey,
                                        getDescAddOns(dataModel, fak),
                                        true,
                                        true,
                                        null,
                                        new StringBuffer().append(getUniqueItemIdentifier()).append(".")
                                                .append(formKey)
                                                .append(".").append(newIndex).toString()));
                    }

                    // The "new entry" item is both appended to the sub items and passed separately
                    // into this node's DTO; its identifier ends in "NEW" rather than an index.
                    newEntryItem = new ExpertDisplayInfoDTO.NavigationDTO(ModelItemDTO.STATE_MISSINGVALUE,
                            newEntryKey,
                            fak,
                            null,
                            null,
                            false,
                            null,
                            false,
                            printState,
                            newEntryDescKey,
                            null,
                            false,
                            false,
                            null,
                            new StringBuffer().append(getUniqueItemIdentifier()).append(".").append(formKey).append(".")
                                    .append("NEW").toString());
                    subItemDTOs.add(newEntryItem);

                    // Restores the index stack to its state on entry, so the key computed below
                    // carries only the enclosing indices.
                    tableIndizes.pop();
                }
            } else {
                subItemDTOs = getSubItemDTOs(dataModel,
                        formKey,
                        tableIndizes,
                        navigationPath,
                        readonly);

            }
        }

        // A node is selected when its own key, built from the enclosing indices, equals formKey.
        String fak = getAccessKey(tableIndizes);
        boolean selected = fak.equals(formKey);

        String dmkDelete = null;
        if (deleteItem != null) {
            // The delete key is derived from the access key, and the DTO is marked deletable
            // exactly when a delete item is configured.
            dmkDelete = ExpertDisplayUtil.getModelItemKey(deleteItem, fak);
        }

        ExpertDisplayInfoDTO.NavigationDTO result = new ExpertDisplayInfoDTO.NavigationDTO(state,
                descKey,
                fak,
                iconName,
                subItemDTOs,
                selected,
                dmkDelete,
                extraForm,
                printState,
                name,
                null, // descAddOns
                (dmkDelete != null),
                true,
                newEntryItem,
                new StringBuffer().append(getUniqueItemIdentifier()).append(".").append(formKey).toString());
        result.setPrintGesamtausdruck(printGesamtausdruck);
        result.setPrintEinzeldruck(printEinzeldruck);
        return result;
    }

    /**
     * An empty list yields STATE_OK. Otherwise it tracks the most important propagatable state,
     * starting from STATE_OK, and the least important state of all items, starting from
     * STATE_DISABLED. An item missing from the data model counts as STATE_MISSINGVALUE. If the
     * least important state is not propagatable it wins; otherwise the most important propagatable
     * one does.
     */
    private int calcState(List items,
            ExpertDisplayModel.ProtectedMap dataModel,
            String tableKey)
            throws InvalidModelItemKeyException {
        int state = ModelItemDTO.STATE_OK;
        if (!items.isEmpty()) {
            int maxPropagateableState = ModelItemDTO.STATE_OK;
            int minState = ModelItemDTO.STATE_DISABLED;
            Iterator stateItemIterator = items.iterator();
            while (stateItemIterator.hasNext()) {
                LogicModelItem lmi = (LogicModelItem) stateItemIterator.next();
                ModelItemDTO miDTO = dataModel.getWithoutTouch(ExpertDisplayUtil.getModelItemKey(lmi, tableKey));
                int newState = (miDTO != null) ? miDTO.getState() : ModelItemDTO.STATE_MISSINGVALUE;
                if (ModelItemDTO.isPropagatableState(newState) &&
                        ModelItemDTO.isMoreImportantState(newState, maxPropagateableState)) {
                    maxPropagateableState = newState;
                }
                if (!ModelItemDTO.isMoreImportantState(newState, minState)) {
                    minState = newState;
                }
            }
            if (!ModelItemDTO.isPropagatableState(minState)) {
                state = minState;
            } else {
                state = maxPropagateableState;
            }
        }
        return state;
    }

    /**
     * Builds name#i1.i2… from the stack in iteration order; for example, indices 3 then 7 give
     * "name#3.7", and an empty stack gives "name#".
     */
    private String getAccessKey(FastStack tableIndizes) {
        StringBuffer result = new StringBuffer(name);
        result.append("#");
        for (Iterator j = tableIndizes.iterator(); j.hasNext(); ) {
            result.append(j.next().toString());
            if (j.hasNext()) {
                result.append(".");
            }
        }
        return result.toString();
    }

    /**
     * Returns null rather than an empty list when there are no sub items or all are hidden, which
     * callers test for. The same index stack and navigation path are passed to every child, so
     * each child must leave them as it found them, apart from the path pop on the expanded branch.
     */
    private List getSubItemDTOs(ExpertDisplayModel.ProtectedMap dataModel,
            String formKey,
            FastStack tableIndizes,
            FastStack navigationPath,
            boolean readonly)
            throws InvalidModelItemKeyException {
        List result = null;
        if (subItems != null) {
            Iterator subItemIterator = subItems.iterator();
            while (subItemIterator.hasNext()) {
                ExpertNavigationItem subItem = (ExpertNavigationItem) subItemIterator.next();
                ExpertDisplayInfoDTO.NavigationDTO subItemDTO = subItem.getDTO(dataModel,
                        formKey,
                        tableIndizes,
                        navigationPath,
                        readonly);
                if (subItemDTO != null) {
                    if (result == null) {
                        result = new ArrayList();
                    }
                    result.add(subItemDTO);
                }
            }
        }
        return result;
    }

    /**
     * Returns null when no add-ons are configured; otherwise it returns one DTO per add-on, in
     * configuration order. All add-ons share a single request context built for the given access
     * key.
     */
    private List getDescAddOns(ExpertDisplayModel.ProtectedMap dataModel, String fak)
            throws InvalidModelItemKeyException {
        List labelAddOnDTOs = null;
        if (entryDescAddOns != null &&
                entryDescAddOns.size() > 0) {
            ExpertDisplayModel.RequestContext requestContext =
                    new ExpertDisplayModel.RequestContext(dataModel,
                            fak, null, null, null, null,
                            null, null);
            labelAddOnDTOs = new ArrayList();
            for (Iterator labelAddOnIterator = entryDescAddOns.iterator();
                 labelAddOnIterator.hasNext(); ) {
                ExpertLabelAddOn labelAddOn = (ExpertLabelAddOn) labelAddOnIterator.next();
                ExpertDisplayInfoDTO.LabelDTO.LabelAddOnDTO labelAddOnDTO =
                        labelAddOn.getLabelAddOnDTO(requestContext);
                labelAddOnDTOs.add(labelAddOnDTO);
            }
        }
        return labelAddOnDTOs;
    }


    /**
     * Children are parsed before this node is built, so sub items exist when their parent is
     * constructed; after construction each one gets its parent set. That makes the parent link
     * available before additionalInitialization reads it.
     */
    public static class XMLFactory implements ElementParser {

        public ClassObjectPair parse(Element element,
                ParserFactory factory)
                throws ElementParserException {
            List elements = element.getChildren();
            List subItems = null;
            List descAddOns = null;
            for (Iterator elementIterator = elements.iterator(); elementIterator.hasNext(); ) {
                Element subElement = (Element) elementIterator.next();
                try {
                    String subElementName = subElement.getName();
                    ElementParser parser = factory.getParser(subElementName);
                    ClassObjectPair cop = parser.parse(subElement, factory);
                    Object ref = cop.getObject();
                    if (ref instanceof ExpertNavigationItem) {
                        if (subItems == null) {
                            subItems = new ArrayList();
                        }
                        subItems.add(ref);
                    } else if (ref instanceof ExpertLabelAddOn) {
                        if (descAddOns == null) {
                            descAddOns = new ArrayList();
                        }
                        descAddOns.add(ref);
                    } else {
                        // Only navigation items and label add-ons are allowed as children;
                        // anything else aborts parsing.
                        throw new ElementParserException(new StringBuffer().append("invalid child element type: ").append(ref)
                                .toString());
                    }
                } catch (ParserNotRegisteredException pnre) {
                    // An element name with no registered parser is reported as a parse error, with
                    // the cause kept.
                    throw new ElementParserException(new StringBuffer().append("could not locate parser for ")
                            .append(subElement.getName()).toString(),
                            pnre);
                }
            }

            // prepare name and description
            String name = element.getAttributeValue("name");
            String descKey = element.getAttributeValue("descKey");
            // Without a descKey attribute, the name doubles as the description key.
            if (descKey == null) {
                descKey = name;
            }
            ExpertNavigationItem eni = new ExpertNavigationItem(
                    name,
                    element.getAttributeValue("icon"),
                    subItems,
                    element.getAttributeValue("stateItems"),
                    element.getAttributeValue("table"),
                    ExpertDisplayUtil.getBoolean(element.getAttributeValue("extraForm"), false),
                    element.getAttributeValue("printStateItems"),
                    element.getAttributeValue("entryDescKey"),
                    descAddOns,
                    element.getAttributeValue("newEntryDescKey"),
                    element.getAttributeValue("newEntryKey"),
                    element.getAttributeValue("entryKey"),
                    descKey,
                    element.getAttributeValue("deleteItem"));
            // a form is printed with all forms and can be printed alone unless the model says "false"
            eni.printGesamtausdruck = ExpertDisplayUtil.getBoolean(element.getAttributeValue("printGesamtausdruck"), true);
            eni.printEinzeldruck = ExpertDisplayUtil.getBoolean(element.getAttributeValue("printEinzeldruck"), true);
            if (subItems != null) {
                for (Iterator parentIterator = subItems.iterator(); parentIterator.hasNext(); ) {
                    ((ExpertNavigationItem) parentIterator.next()).setParent(eni);
                }
            }
            return new ClassObjectPair(
                    ExpertNavigationItem.class,
                    eni);
        }
    }
}
