package ch.fendenix.tax.common.engine.modelitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Validator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * the model item which represents a table.
 * @see LogicModelItem.TableItem
 *
 */
public class Table extends LogicModelItem implements LogicModelItem.TableItem {

    /**
     * Stays null until the first listener is added, so getTableEventListeners callers must handle
     * null.
     */
    private Set tableEventListener;

    /**
     * Kept symmetric and transitive by addSharedTable: every table in this set also holds this
     * table and all the others.
     */
    private Set sharedTables = new HashSet();
    private String sharedTableNames;

    /**
     * creates a new Table.
     * @see LogicModelItem#LogicModelItem(String,List,String,boolean,String,boolean)
     */
    public Table(final String name, final List children, final String persistenceKeyTemplate, final boolean readonly,
        final boolean readonlyIfTransparent, final String sharedTableNames) {
        // A table is never imported from a previous period, so the import setting is always
        // "false".
        super(name, children, persistenceKeyTemplate, readonly, "false", readonlyIfTransparent);
        this.sharedTableNames = sharedTableNames;
    }

    /**
     * The newer form of the constructor; this engine doesn't use the barcode flag.
     */
    public Table(final String name, final List children, final String persistenceKeyTemplate, final boolean readonly,
        final boolean readonlyIfTransparent, final String sharedTableNames, final boolean barcode) {
        this(name, children, persistenceKeyTemplate, readonly, readonlyIfTransparent, sharedTableNames);
    }

    /**
     * resolves the comma separated shared table names to their {@link LogicModelItem.TableItem}s and registers them
     * as shared tables.
     */
    @Override
    protected void additionalInitializeReferences(final Map logicModel) throws InvalidModelException {
        super.additionalInitializeReferences(logicModel);
        // A null attribute means no shared tables; empty tokens such as in "a,,b" are skipped by
        // the tokenizer.
        if (this.sharedTableNames != null) {
            StringTokenizer st = new StringTokenizer(this.sharedTableNames, ",");
            while (st.hasMoreTokens()) {
                String sharedTableName = st.nextToken().trim();
                Object sharedTable = logicModel.get(sharedTableName);
                // Covers both an unknown name (map returns null) and a name bound to a non-table
                // item.
                if (!(sharedTable instanceof TableItem)) {
                    throw new InvalidModelException("invalid sharedTable declaration (" + sharedTableName + ") in "
                        + getName());
                }
                addSharedTable((TableItem) sharedTable);
            }
        }
    }

    /**
     * adds a new shared table; this also adds all (new) shared tables of that table to this one and vice-versa.
     */
    public void addSharedTable(final TableItem otherTable) {
        // This guard ends the mutual recursion below; without it the two tables would call each
        // other without end.
        if (this == otherTable || this.sharedTables.contains(otherTable)) {
            return;
        }
        this.sharedTables.add(otherTable);
        // Adding this to the other side first means the other table sees this one as shared before
        // the set is walked.
        otherTable.addSharedTable(this);
        Iterator i = new ArrayList(this.sharedTables).iterator();
        while (i.hasNext()) {
            TableItem ti = (TableItem) i.next();
            // Propagates in both directions so every table in the group ends up sharing with every
            // other.
            ti.addSharedTable(otherTable);
            otherTable.addSharedTable(ti);
        }
    }

    /**
     * returns this tables shared tables.
     * @return the shared tables of this table.
     */
    public Collection getSharedTables() {
        return this.sharedTables;
    }

    /**
     * adds a new tableEventListener. whenever a row changes, a correct removal or insertion of the row with respect to
     * the rows sorting can not be ensured without some sort of help.<br> the engine provides that help just by
     * forwarding each row event to these listeners.
     */
    public void addTableEventListener(final TableEventListener listener) {
        // lazy init: the listener set is only created when the first listener is added
        if (this.tableEventListener == null) {
            this.tableEventListener = new HashSet();
        }
        this.tableEventListener.add(listener);
    }

    /**
     * returns all table event listeners, or null if none has been added yet.
     */
    public Collection getTableEventListeners() {
        return this.tableEventListener;
    }

    public static class XMLFactory implements ElementParser {
        public ClassObjectPair parse(final Element element, final ParserFactory factory) throws ElementParserException {
            final List elements = element.getChildren();
            // With no child elements the list stays null, so the Table gets null children rather
            // than an empty list.
            final List childItems = elements.size() > 0 ? new ArrayList() : null;
            final List validators = new ArrayList();
            Iterator i = elements.iterator();
            while (i.hasNext()) {
                Element subElement = (Element) i.next();
                try {
                    String subElementName = subElement.getName();
                    final ElementParser parser = factory.getParser(subElementName);
                    final ClassObjectPair cop = parser.parse(subElement, factory);
                    final Object ref = cop.getObject();
                    if (ref instanceof LogicModelItem) {
                        // Validators are kept apart from columns and attached only after the Table
                        // exists.
                        childItems.add(ref);
                    }
                    else if (ref instanceof Validator) {
                        validators.add(ref);
                    }
                    else {
                        throw new ElementParserException("invalid child element type: " + ref);
                    }
                }
                catch (ParserNotRegisteredException pnre) {
                    throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
                }
            }

            // Boolean.valueOf yields false for a missing or non-"true" attribute, so readonly
            // flags default to false.
            final Table result = new Table(element.getAttributeValue("name"), childItems, element
                .getAttributeValue("pKey"), Boolean.valueOf(element.getAttributeValue("readonly")).booleanValue(),
                Boolean.valueOf(element.getAttributeValue("readonly-if-transparent")).booleanValue(), element
                    .getAttributeValue("sharedTables"));

            i = validators.iterator();
            while (i.hasNext()) {
                result.addValidator((Validator) i.next());
            }
            return new ClassObjectPair(Table.class, result);
        }
    }
}
