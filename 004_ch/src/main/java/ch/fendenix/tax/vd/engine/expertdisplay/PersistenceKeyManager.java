package ch.fendenix.tax.vd.engine.expertdisplay;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Manages access to Persistence Keys. Read/Write access are handled differently depending on the field nature, i.e
 * table-dependent or not.
 */
public class PersistenceKeyManager {

    /**
     * Item names are split at ".#." table markers, so "a.#.b.#.c" becomes [a, b, c]: tables a and
     * b, field c.
     */
    private static final Pattern LMI_SPLIT_PTN = Pattern.compile(Pattern.quote(".#."));

    /**
     * Map with as key a persistence key (here a value object), and as value the item path corresponding to this pKey
     */
    private final Map<PersistenceKey, String[]> pKeyRegistry = new HashMap<>();

    /**
     * Creates a new pKey manager for the given collection of items.
     * During initialisation, the manager skips non-pkey elements of the collection and builds the internal map
     * (pkey => item path)
     *
     * @param logicModel a non-null collection of items.
     */
    public PersistenceKeyManager(Map<String, LogicModelItem> logicModel) {
        if (logicModel == null) {
            throw new NullPointerException("Logic model cannot be null");
        }
        for (LogicModelItem lmi : logicModel.values()) {
            List<String> pKeyTemplates = lmi.getPersistenceKeyTemplates();
            if (pKeyTemplates.isEmpty()) {
                continue;
            }
            // The last path element is the field; the ones before it name the enclosing tables,
            // outermost first.
            String[] itemPath = LMI_SPLIT_PTN.split(lmi.getNameWithTableIndexShapes());
            assert itemPath.length > 0;
            for (String pKeyTemplate : pKeyTemplates) {
                PersistenceKey pKey = PersistenceKey.parse(pKeyTemplate);
                // Each pKey must map to exactly one item; a reused template aborts construction.
                String[] prevItemPath = pKeyRegistry.put(pKey, itemPath);
                if (prevItemPath != null) {
                    throw new IllegalArgumentException("Duplicated persistence key: " + pKey +
                        ", path 1: " + Arrays.toString(prevItemPath) +
                        ", path 2: " + Arrays.toString(itemPath));
                }
            }
        }
    }

    /**
     * Returns the value associated to the given persistence key. This method can only be called for pKeys pointing
     * to fields which are not part of a table.
     *
     * @param pKey a non-null pkey
     * @return the value associated to the given persistence key. Can be null.
     */
    public Object getValue(PersistenceKey pKey, ExpertDisplayModel.ProtectedMap dataModel) {
        if (pKey == null) {
            throw new NullPointerException("Persistence key cannot be null");
        }
        if (dataModel == null) {
            throw new NullPointerException("Data model cannot be null");
        }
        String[] path = pKeyRegistry.get(pKey);
        if (path == null) {
            throw new IllegalArgumentException("Unknown persistence key: " + pKey);
        }
        // A path with more than one element lies inside a table and must be read through a table
        // context.
        if (path.length > 1) {
            throw new IllegalArgumentException("Not a 1st-level item: " + Arrays.toString(path));
        }
        ModelItemDTO item = dataModel.get(path[0]);
        return item != null ? item.getValue() : null;
    }

    /**
     * Creates and returns an iterator allowing access to table-dependent values referenced by the given persiste keys.
     * The table context is the lowest-common-ancestor table of all pkeys.
     * <p>
     * Note that the iterator is is read-only </p>
     *
     * @param dataModel a non-null dataModel
     * @param pKeys     a non-null list of persistence keys, all pointing to fields of the same table (hence, same
     *                  lowest-common-ancestor)
     * @return the table context iterator
     */
    public TableContextIterator getTableContext(ExpertDisplayModel.ProtectedMap dataModel, PersistenceKey... pKeys) {
        return getTableContext(dataModel, null, pKeys);
    }

    /**
     * Creates and returns an iterator allowing access to table-dependent values referenced by the given persiste keys.
     * The table context is the lowest-common-ancestor table of all pkeys.
     * <p>
     * Note that the iterator is is read-only </p>
     *
     * @param dataModel      a non-null dataModel
     * @param parentIterator optional parent iterator. Leave null if the pKey to look points to 1st-level tables
     * @param pKeys          a non-null list of persistence keys, all pointing to fields of the same table (hence, same
     *                       lowest-common-ancestor)
     * @return the table context iterator
     */
    public TableContextIterator getTableContext(ExpertDisplayModel.ProtectedMap dataModel,
                                                TableContextIterator parentIterator, PersistenceKey... pKeys) {
        if (dataModel == null) {
            throw new NullPointerException("Data model cannot be null");
        }
        if (pKeys == null) {
            throw new NullPointerException("Persistence keys list cannot be null");
        }
        if (pKeys.length == 0) {
            throw new IllegalArgumentException("At least one persistence key must be given must be given");
        }
        List<PersistenceItem> pItems = new ArrayList<>(pKeys.length);
        String[] tablePrefixes = null;
        for (PersistenceKey pKey : pKeys) {
            String[] itemPath = pKeyRegistry.get(pKey);
            if (itemPath == null) {
                throw new IllegalArgumentException("Unknown persistence key: " + pKey);
            }

            if (tablePrefixes == null) {
                // The first key fixes the table context as its path without the field name. A key
                // with no table yields an empty context, which the iterator then fails on.
                tablePrefixes = Arrays.copyOf(itemPath, itemPath.length - 1);
            } else if (!isInTableContext(tablePrefixes, itemPath)) {
                throw new IllegalArgumentException("Persistence key " + pKey + " - " +
                    Arrays.toString(itemPath) + " not in the current table context: " +
                    Arrays.toString(tablePrefixes));
            }
            pItems.add(new PersistenceItem(itemPath[itemPath.length - 1], pKey));
        }
        // The caller supplies and keeps ownership of the data model; the iterator only reads it.
        return new TableContextIterator(dataModel, tablePrefixes, pItems, parentIterator);
    }

    private boolean isInTableContext(String[] tablePrefixes, String[] itemPath) {
        assert tablePrefixes != null && itemPath != null;
        if (tablePrefixes.length != itemPath.length - 1) {
            return false;
        }
        for (int i = 0; i < tablePrefixes.length; i++) {
            if (!tablePrefixes[i].equals(itemPath[i])) {
                return false;
            }
        }
        return true;
    }
    /**
     * Iterator allowing access table-depenent values
     */
    public static final class TableContextIterator implements Iterable<Map.Entry<PersistenceKey, Object>> {

        private final ExpertDisplayModel.ProtectedMap dataModel;

        private final String[] tableContext;

        private final Set<PersistenceKey> pKeys;

        private final List<PersistenceItem> pItems;

        private final Iterator<String> indexesItr;

        private final String prefixBase;

        /**
         * Last table row key
         */
        private String currentPrefix = null;

        /**
         * Fields of the current table item
         */
        private Map<PersistenceKey, Object> currentLine = null;

        /**
         * The context is resolved here once: rows come from the table item's index set, sorted so
         * iteration order is stable.
         */
        private TableContextIterator(ExpertDisplayModel.ProtectedMap dataModel, String[] tableContext,
                                     List<PersistenceItem> pItems, TableContextIterator parent) {
            assert dataModel != null && tableContext != null && pItems != null && !pItems.isEmpty();
            this.dataModel = dataModel;
            this.tableContext = tableContext;
            this.pItems = pItems;
            this.pKeys = new HashSet(pItems.size());
            for (PersistenceItem item : pItems) {
                this.pKeys.add(item.pKey);
            }
            String parentPrefix = "";
            if (parent != null) {
                // fail if the parent is not a direct parent of this iterator
                if (tableContext.length - 1 != parent.tableContext.length) {
                    throw new IllegalArgumentException("The table context iterator " +
                        Arrays.toString(parent.tableContext) +
                        " is not a direct parent of this iterator " + Arrays.toString(tableContext));
                }
                for (int i = 0; i < parent.tableContext.length; i++) {
                    if (!parent.tableContext[i].equals(tableContext[i])) {
                        throw new IllegalArgumentException("The table context iterator " +
                            Arrays.toString(parent.tableContext) +
                            " is not a direct parent of this iterator " + Arrays.toString(tableContext));
                    }
                }
                // parent not positioned yet: nothing to iterate
                if (parent.currentPrefix == null) {
                    prefixBase = null;
                    indexesItr = EMPTY_ITERATOR;
                    return;
                }
                // Nested table keys are built under the parent row, e.g. parent row "a.3" and
                // table "b" give "a.3.b.".
                parentPrefix = parent.currentPrefix + ".";
            } else if (tableContext.length > 1) {
                // A nested table without its parent cannot be addressed, since its keys depend on
                // a parent row.
                throw new IllegalArgumentException("Missing parent iterator");
            }

            String lastTableToken = tableContext[tableContext.length - 1];
            String tableDmk = parentPrefix + lastTableToken;
            prefixBase = tableDmk + ".";
            ModelItemDTO tableItem = dataModel.get(tableDmk);
            @SuppressWarnings("unchecked")
            Set<String> indexes = tableItem != null ? (Set<String>) tableItem.getValue() : null;
            if (indexes != null) {
                // Indexes are sorted as strings, so "10" comes before "2".
                List<String> sortedIndexes = new ArrayList(indexes);
                Collections.sort(sortedIndexes);
                indexesItr = sortedIndexes.iterator();
            } else {
                indexesItr = EMPTY_ITERATOR;
            }

        }

        /**
         * Moves to the next row and snapshots its field values; returns false once rows run out
         * and keeps the last row.
         */
        public boolean next() {
            if (!indexesItr.hasNext()) {
                return false;
            }
            String index = indexesItr.next();
            currentPrefix = prefixBase + index;
            currentLine = new LinkedHashMap<>(pItems.size());
            for (PersistenceItem pItem : pItems) {
                // Missing fields on a row are stored as null rather than skipped, so every key of
                // the context is present.
                ModelItemDTO modelItem = dataModel.get(currentPrefix + "." + pItem.itemPath);
                currentLine.put(pItem.pKey, modelItem != null ? modelItem.getValue() : null);
            }
            return true;
        }

        public Object merge(String lmk) {
            if (lmk == null) {
                throw new NullPointerException("Data model key cannot be null");
            }
            if (currentPrefix == null) {
                throw new IllegalStateException("Call next() first");
            }
            // Reads any model key relative to the current row, not only the keys given at
            // creation.
            ModelItemDTO item = dataModel.get(EngineUtil.mergeModelKey(lmk, currentPrefix));
            return item != null ? item.getValue() : null;
        }

        public Object getField(PersistenceKey pKey) {
            if (pKey == null) {
                throw new NullPointerException("Persistence key cannot be null");
            }
            if (!pKeys.contains(pKey)) {
                throw new IllegalArgumentException("No such persistence key in this table: " + pKey);
            }
            if (currentPrefix == null) {
                throw new IllegalStateException("Call next() first");
            }
            return currentLine.get(pKey);
        }

        /**
         * Iterates the current row's values in the order the pKeys were given; fails before the
         * first next().
         */
        public Iterator<Map.Entry<PersistenceKey, Object>> iterator() {
            if (currentLine == null) {
                throw new IllegalStateException("Call next() first");
            }
            return currentLine.entrySet().iterator();
        }
    }

    private static class PersistenceItem {

        private final String itemPath;

        private final PersistenceKey pKey;

        public PersistenceItem(String itemPath, PersistenceKey pKey) {
            this.itemPath = itemPath;
            this.pKey = pKey;
        }
    }

    /**
     * Used when a table has no rows or the parent is not positioned, so next() simply returns
     * false.
     */
    private static final Iterator<String> EMPTY_ITERATOR = new Iterator<String>() {

        public boolean hasNext() {
            return false;
        }

        public String next() {
            throw new NoSuchElementException("End of iterator reached");
        }

        public void remove() {
            throw new UnsupportedOperationException("This iterator is read only.");
        }
    };
}
