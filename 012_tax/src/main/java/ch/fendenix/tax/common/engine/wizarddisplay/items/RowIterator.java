/*
 * Expands a template of rows once for each entry of a data-model table and returns the rows as one
 * flat list of row DTOs. The nested XMLFactory builds the item from child Row and RowIterator
 * elements and from the table, sort and empty attributes. additionalInitializeWizardDisplayModel
 * must run before getFormInfo, because it checks the children, resolves the table item and creates
 * the comparator. getFormInfo reads the table's entry set, builds a row key for each entry,
 * collects the DTOs that every child returns under that key, and then sorts all collected rows.
 * Nested RowIterators recurse with the row key as their context, so their tables are read once per
 * outer row.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Describes a part of a XML wizard display element.
 */
public class RowIterator extends WizardDisplayModelItem {

    /**
     * Name of the data-model table; at initialization it is resolved against logicModelItems and
     * must name a table item.
     */
    private String tableName;

    /**
     * Cached reference to the corresponding data model table item.
     */
    private LogicModelItem table;

    /**
     * Row and RowIterator templates in document order; each is rendered once per table entry.
     */
    private List/*<WizardDisplayModelItem>  */children;

    /**
     * Zero-based index into each row DTO's column list; null means rows are ordered by their table
     * entry index instead.
     */
    private Integer sortCol;

    /**
     * Label key for a single spanning row shown when the table has no entries; it is used only
     * when the parent is a Section.
     */
    private String emptyLabelKey;

    /**
     * Created during initialization; while it is null, getFormInfo leaves rows in collection
     * order.
     */
    private Comparator rowComparator;

    /**
     * Constructs a new RowIterator item.
     *
     * @param rows The Row children of this RowIterator.
     * @param table The name of the corresponding table in the data model.
     * @param sort The index of the column which should be used for sorting or
     *             null (if no sorting should be performed).
     * @param emptyLabelKey The label to be displayed if the table is empty or null
     */
    public RowIterator(List/*<Row>*/rows, String table, String sort, String emptyLabelKey) {
        this.children = rows;
        this.tableName = table;
        if (sort != null) {
            // The attribute must be numeric; new Integer throws NumberFormatException otherwise,
            // e.g. "2" selects the third column.
            this.sortCol = new Integer(sort);
        }
        this.emptyLabelKey = emptyLabelKey;
}

    /**
     * Returns the list of Row and RowIterator instances of this RowIterator.
     */
    public List getChildren() {
        // An empty list is reported as null, so callers treat it the same as having no children.
        return (children == null || children.size() == 0) ? null : children;
    }

    public void additionalInitializeWizardDisplayModel(Map logicModelItems)
            throws InvalidModelException {

        if (children == null || children.size() == 0) {
            throw new InvalidModelException(
                "missing nested Row instances in RowIterator instance");
        }

        Iterator i = children.iterator();

        while (i.hasNext())
        {
            Object o = i.next();
            
            if (!(o instanceof Row) && !(o instanceof RowIterator)) {
                throw new InvalidModelException(
                    "invalid nested element in RowIterator instance (not instance of Row or RowIterator)");
            }
        }

        //Error if the sort column does not exist in the first row
        if(this.sortCol!=null){
            // The range is checked only when the first child is a Row, and only against that row's
            // column count: 3 columns allow indexes 0 to 2.
            if(children.get(0) instanceof Row
                   && this.sortCol.intValue()>= ((Row)children.get(0)).getCols().size()) {
                throw new InvalidModelException(
                    "invalid sort column index (out of range)");
            }
        }

        // The comparator is built even when sortCol is null; in that case it orders rows by table
        // entry index.
        this.rowComparator = new RowDTOComparator(this.sortCol);

        if (tableName == null || tableName.length() == 0) {
            throw new InvalidModelException(
                "missing table reference in RowIterator instance");
        }

        Object o = logicModelItems.get(tableName);

        // A missing key and an item of any other type both fail here.
        if (!(o instanceof LogicModelItem.TableItem)) {
            throw new InvalidModelException(
                "invalid table reference(" + tableName + ") in RowIterator instance");
        }
        this.table = (LogicModelItem) o;

        if (getChildren() != null) {
            i = getChildren().iterator();
            while (i.hasNext()) {
                WizardDisplayModelItem mi = (WizardDisplayModelItem) i.next();
                // Children get this iterator's parent rather than the iterator, so a nested
                // RowIterator also sees the enclosing Section when it checks for the empty label.
                mi.setParent(this.getParent());

                if (mi instanceof RowIterator) {
                    RowIterator rowIterator = (RowIterator) mi;
                    rowIterator.additionalInitializeWizardDisplayModel(logicModelItems);
                }

            }

        }

    }

    public Object getFormInfo(WizardDisplayModelItem.ProtectedMap dataModel, String key) {

        List/*<WizardDisplayInfoDTO.RowItemDTO>*/result = new ArrayList();
        String tableKey = EngineUtil.mergeModelKey(table.getName(), key);

        ModelItemDTO miDTO = dataModel.get(tableKey);

        // Returning null lets Section skip this iterator, because Section only adds List results.
        if (miDTO == null || miDTO.getValue() == null) {
            return null;
        }

        //Check if there are no entries in the set
        if(!(miDTO.getValue() instanceof Set)||((Set)miDTO.getValue()).size()<=0){
            // The column count comes from the parent Section's ColDefs; with 4 ColDefs the label
            // spans 4 columns. Without a label or a Section parent, an empty list is returned.
            if(this.emptyLabelKey!=null&&this.getParent() instanceof Section){
                Section p = (Section)this.getParent();
                int colspan = p.getColdefs().size();
                List/*<LabelItemDTO>*/ colDTOs = new ArrayList();
                colDTOs.add(new WizardDisplayInfoDTO.
                            LabelItemDTO(
                                  this.getUniqueItemIdentifier(),
                                  ModelItemDTO.STATE_OK,
                                  this.emptyLabelKey,
                                  colspan,
                                  "left",
                                  null,null,null));
                result.add(new WizardDisplayInfoDTO.RowItemDTO(new Long(this.getUniqueItemIdentifier()),
                                                               ModelItemDTO.STATE_OK,
                                                               null,
                                                               colDTOs,null,false));
                return result;
            }
            //No entries and no empty label: an empty list
            return result;
        }
        
        
        // Each set element is a row index; an entry 3 gives the row key tableKey + ".3", which
        // every child uses as its context.
        Iterator i = ((Set) miDTO.getValue()).iterator();

        while (i.hasNext()) {
            String rowKeyString = tableKey + "." + i.next();

            Iterator j = children.iterator();
            while (j.hasNext()) {
                Object o = j.next();

                if (o instanceof Row) {
                    Row row = (Row) o;

                    Object rowResult = row.getFormInfo(dataModel, rowKeyString);

                    if (rowResult != null) {
                        result.add(rowResult);
                    }

                    continue;
                }

                if (o instanceof RowIterator) {
                    RowIterator rowIt = (RowIterator) o;
                    List/*<WizardDisplayInfoDTO.RowItemDTO>*/ rowIterResult;
                    // The nested iterator gets the row key as its context, so its table is looked
                    // up inside the current row.
                    rowIterResult = (List/*<WizardDisplayInfoDTO.RowItemDTO>*/) rowIt.getFormInfo(dataModel,
                        rowKeyString);
                    if (rowIterResult != null) {
                        result.addAll(rowIterResult);
                    }
                }
            }
        }

        if (rowComparator != null) {
            // A single sort covers every collected row, including rows from nested iterators, so
            // nested rows can move away from their outer row.
            Collections.sort(result,rowComparator);
        }

        return result;
    }

    protected void print() {
        System.out.println("RowIterator - table=" + tableName);
    }

    /**
     * A factory for RowIterator instances.
     */
    public static class XMLFactory implements ElementParser {
        
        /**
         * Each child element is parsed by the parser registered for its name; only Row or
         * RowIterator results are accepted.
         */
        public ClassObjectPair parse(Element element,
                                     ParserFactory factory)
        throws ElementParserException {

            List/*<WizardDisplayModelItem>*/children = new ArrayList();

            List elements = element.getChildren();

            Iterator i = elements.iterator();

            while (i.hasNext()) {
                Element e = (Element) i.next();

                try {
                    String elementName = e.getName();
                    ElementParser parser = factory.getParser(elementName);
                    ClassObjectPair cop = parser.parse(e, factory);
                    Object o = cop.getObject();

                    if (o instanceof Row) {
                        children.add(o);
                        continue;
                    }

                    if (o instanceof RowIterator) {
                        children.add(o);
                        continue;
                    }

                    throw new ElementParserException("invalid child element type: " +
                        o);
                } catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for " +
                        e.getName(), pnre);
                }
            }

            // Missing attributes become null; a null table name is rejected later at
            // initialization rather than here.
            return new ClassObjectPair(RowIterator.class,
                new RowIterator(children,
                    element.getAttributeValue("table"),
                    element.getAttributeValue("sort"),
                    element.getAttributeValue("empty")));
        }
    }

    //====================================================
    //Comparator for ordering the table values
    //====================================================
    
    static class RowDTOComparator implements Comparator {

        private Integer sortCol = null;

        public RowDTOComparator(Integer sortCol) {
          this.sortCol=sortCol;
        }

        /**
         * Rows that are not RowItemDTOs, or that cannot be compared, count as equal;
         * Collections.sort is stable, so such rows keep their collection order.
         */
        public int /*<WizardDisplayInfoDTO.RowItemDTO>*/compare(Object o1,Object o2) {
            if(!(o1 instanceof WizardDisplayInfoDTO.RowItemDTO) ||
               !(o2 instanceof WizardDisplayInfoDTO.RowItemDTO)){
                return 0;
            }
            int result = 0;
            WizardDisplayInfoDTO.RowItemDTO riDTO_1 = (WizardDisplayInfoDTO.RowItemDTO) o1;
            WizardDisplayInfoDTO.RowItemDTO riDTO_2 = (WizardDisplayInfoDTO.RowItemDTO) o2;

            if(this.sortCol!=null){
                //sort criteria on the data sort column
                Object c1 = riDTO_1.getCols().size()>this.sortCol.intValue()?riDTO_1.getCols().get(this.sortCol.intValue()):null;
                Object c2 = riDTO_2.getCols().size()>this.sortCol.intValue()?riDTO_2.getCols().get(this.sortCol.intValue()):null;
                // If either row has no column at the sort index, or that column is not an
                // ItemItemDTO, the two rows compare as equal.
                if(!(c1 instanceof WizardDisplayInfoDTO.ItemItemDTO) ||
                   !(c2 instanceof WizardDisplayInfoDTO.ItemItemDTO)){
                    return 0;
                }
                WizardDisplayInfoDTO.ItemItemDTO cc1 = (WizardDisplayInfoDTO.ItemItemDTO)c1;
                WizardDisplayInfoDTO.ItemItemDTO cc2 = (WizardDisplayInfoDTO.ItemItemDTO)c2;

                Object v1 = cc1.getValue();
                Object v2 = cc2.getValue();
                //Compare logic
                if(v1==null&&v2==null){
                    result = 0;
                } else if(v1==null&&v2!=null){
                    // Null values sort before any non-null value.
                    result = -1;
                } else if(v1!=null&&v2==null){
                    result = 1;
                } else if(v1 instanceof String&&v2 instanceof String){
                    // Strings are compared after upper-casing, so "abc" sorts before "ABD".
                    result = ((String)v1).toUpperCase().compareTo(((String)v2).toUpperCase());
                } else if(v1 instanceof Comparable&&v2 instanceof Comparable){
                    // Other Comparable values use their natural order; values that are neither
                    // leave the result at 0.
                    result = ((Comparable)v1).compareTo(v2);
                }
                return result;
            }

            // Without a sort column, entries ending in an index are compared numerically, so index
            // 10 sorts after 9 rather than before it as it would in string order.
            if(EngineUtil.endsWithTableIndex(riDTO_1.getDmkTableEntry())&&
               EngineUtil.endsWithTableIndex(riDTO_2.getDmkTableEntry())){
                //sort criteria on the table key index
                Integer i1 = new Integer(EngineUtil.getLastKeyPart(riDTO_1.getDmkTableEntry()));
                Integer i2 = new Integer(EngineUtil.getLastKeyPart(riDTO_2.getDmkTableEntry()));
                return i1.compareTo(i2);
            }
            return result;
        }


    }

}
