/*
 * Keeps a tree of model items that validate, store and pass on the values of a data model keyed by
 * dotted data model keys, where table items hold rows addressed by index key parts. Setup walks
 * the tree once through initializeLogicModel, which turns each name into a full path, registers it
 * in a name map, collects persistence read entries and links module items into a previous/next
 * chain; initializeReferences then lets validators resolve other items. At run time setValue and
 * the dataChanged callback validate a value, store it through ProtectedMap's private put,
 * recompute states up the parent chain and notify listeners; setValue also registers table rows.
 * deleteSubValues removes a subtree with matching events. ProtectedMap wraps the backing map and
 * records, per key, the persistence writes and the first old value for undo, which copies made
 * with its copy constructor share.
 */
package ch.fendenix.tax.common.engine;

import ch.fendenix.tax.common.engine.persistence.SimpleValuePersistenceHint;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.PersistenceReadDTO;
import ch.fendenix.tax.common.transfer.dto.PersistenceWriteDTO;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import static ch.fendenix.tax.common.engine.util.EngineUtil.endsWithTableIndex;
import static ch.fendenix.tax.common.engine.util.EngineUtil.getLastKeyPart;
import static ch.fendenix.tax.common.engine.util.EngineUtil.mergeModelKey;
import static ch.fendenix.tax.common.engine.util.EngineUtil.removeLastKeyPart;

/**
 * Abstract base of the model items; it is also a ModelChangeListener, so one item can be added to
 * another with addDataModelListener and recomputes its own value in dataChanged. Subclasses adjust
 * behaviour through getDefaultValue, additionalInitializeReferences, isImportantState and the
 * overridable dataChanged and stateChanged.
 */
public abstract class LogicModelItem implements ModelChangeListener {

    /**
     * Used only to warn when a validator returns null.
     */
    private static final Logger log = Logger.getLogger(LogicModelItem.class);

    /**
     * Encoded form of the import-previous attribute held in importPrevious; getImportProfile maps
     * these to the ImportProfile constants of the same names.
     */
    private static final int IMPORT_NO_CASE = 0;
    private static final int IMPORT_EMPTY_CASE_ONLY = 1;
    private static final int IMPORT_ALL_CASES = 2;

    /**
     * Short name as given to the constructor until initializeLogicModel replaces it with the full
     * dotted path without table shapes, e.g. x inside A.T becomes A.T.x; getName returns that path
     * afterwards.
     */
    private String name;
    /**
     * Full path with a .# shape for each enclosing table, e.g. A.T.#.x; set by
     * initializeLogicModel and used as the key of the PersistenceReadDTOs.
     */
    private String nameWithTableIndexShapes;
    /**
     * Raw list of LogicModelItem children, or null for a leaf; each element gets this item as
     * parent in the constructor.
     */
    private List children;
    private LogicModelItem parent;
    /**
     * Created lazily by addDataModelListener; a HashSet, so a listener is held once and listeners
     * are notified in no fixed order.
     */
    private Set modelChangeListeners;
    /**
     * Created lazily by addValidator; validateItemValue runs the validators in insertion order.
     */
    private List validators;
    /**
     * Trimmed templates from the comma-separated constructor argument, empty when none were given;
     * initializeLogicModel requires one # in each per enclosing table.
     */
    private List persistenceKeyTemplates;
    /**
     * Neighbours in the chain of module items built by initializeLogicModel in depth-first order;
     * the chain starts afresh inside each table.
     */
    private LogicModelItem previousItem;
    private LogicModelItem nextItem;
    private boolean readonly;
    private int importPrevious;
    private boolean readonlyIfTransparent;
    /**
     * Lets the item start as STATE_OK before it is touched; see hasAnInitialGreenState.
     */
    private boolean hasInitialGreenState;

    /**
     * Set only by the eight-argument constructor, otherwise null.
     */
    private SimpleValuePersistenceHint persistenceHint;

    /**
     * Like the seven-argument constructor, with a hint how the item's value is persisted.
     */
    public LogicModelItem(String name, List children, String persistenceKeyTemplate, boolean readonly, String importPrevious, boolean hasInitialGreenState, boolean readonlyIfTransparent, SimpleValuePersistenceHint persistenceHint) {
        this(name, children, persistenceKeyTemplate, readonly, importPrevious, hasInitialGreenState, readonlyIfTransparent);
        this.persistenceHint = persistenceHint;
    }

    /**
     * Like the six-argument constructor; hasInitialGreenState lets the item start in the valid
     * (green) state.
     */
    public LogicModelItem(String name, List children, String persistenceKeyTemplate, boolean readonly, String importPrevious, boolean hasInitialGreenState, boolean readonlyIfTransparent) {
        this(name, children, persistenceKeyTemplate, readonly, importPrevious, readonlyIfTransparent);
        this.hasInitialGreenState = hasInitialGreenState;
    }

    /**
     * Main constructor: wires the children to this parent, splits the persistence key templates
     * and decodes importPrevious; names are checked only later, in initializeLogicModel.
     */
    public LogicModelItem(String name, List children, String persistenceKeyTemplate, boolean readonly, String importPrevious, boolean readonlyIfTransparent) {
        this.name = name;
        this.children = children;
        if (children != null) {
            // Every child must be a LogicModelItem or the cast fails; the parent link set here is
            // what findContainingTable and state propagation walk upward through.
            for (Iterator i = children.iterator(); i.hasNext();) {
                ((LogicModelItem) i.next()).setParent(this);
            }
        }
        this.persistenceKeyTemplates = new ArrayList();
        if (persistenceKeyTemplate != null) {
            // StringTokenizer skips empty tokens, so "a.#.b,,c" gives the two templates a.#.b and
            // c.
            StringTokenizer tokenizer = new StringTokenizer(persistenceKeyTemplate, ",");
            while (tokenizer.hasMoreTokens()) {
                persistenceKeyTemplates.add(tokenizer.nextToken().trim());
            }
        }
        this.readonly = readonly;
        this.readonlyIfTransparent = readonlyIfTransparent;
        // Case-insensitive: any value containing emptycase, e.g. EmptyCaseOnly, gives
        // IMPORT_EMPTY_CASE_ONLY; exactly true gives IMPORT_ALL_CASES; null or anything else, such
        // as false or yes, leaves IMPORT_NO_CASE.
        this.importPrevious = IMPORT_NO_CASE;
        if (importPrevious != null) {
            importPrevious = importPrevious.toLowerCase();
            if (importPrevious.indexOf("emptycase") >= 0) {
                this.importPrevious = IMPORT_EMPTY_CASE_ONLY;
            } else if ("true".equals(importPrevious)) {
                this.importPrevious = IMPORT_ALL_CASES;
            }
        }
    }

    public final String getName() {
        return this.name;
    }

    /**
     * @return the name as logic model key
     */
    public final LMK getLMK() {
        // Parses the current name, so the result depends on whether initializeLogicModel has
        // already replaced it with the full path.
        return LMK.parse(name);
    }

    public final SimpleValuePersistenceHint getPersistenceHint() {
        return persistenceHint;
    }

    /**
     * @return the nearest table this item lies in, empty outside tables
     */
    public final Optional<TableItem> findContainingTable() {
        // Starts at the parent, so a table item returns its enclosing table, not itself.
        for (LogicModelItem item = parent; item != null; item = item.getParent()) {
            if (item instanceof TableItem) {
                return Optional.of((TableItem) item);
            }
        }
        return Optional.empty();
    }

    public final String getNameWithTableIndexShapes() {
        return nameWithTableIndexShapes;
    }

    public final LogicModelItem getParent() {
        return this.parent;
    }

    public final List getChildren() {
        return this.children;
    }

    public final LogicModelItem getPreviousItem() {
        return previousItem;
    }

    public final LogicModelItem getNextItem() {
        return nextItem;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public boolean isReadonlyIfTransparent() {
        return readonlyIfTransparent;
    }

    /**
     * With preinitializedCase true only IMPORT_ALL_CASES items are importable; with false both
     * IMPORT_EMPTY_CASE_ONLY and IMPORT_ALL_CASES are. initializeLogicModel passes true for the
     * persistence read entries.
     */
    public boolean isImportable(boolean preinitializedCase) {
        if (importPrevious == IMPORT_NO_CASE) {
            return false;
        } else if (importPrevious == IMPORT_EMPTY_CASE_ONLY) {
            return !preinitializedCase;
        } else if (importPrevious == IMPORT_ALL_CASES) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Which declarations take this item's value when an earlier declaration is imported (the
     * import-previous attribute).
     */
    public static enum ImportProfile {
        IMPORT_NO_CASE, IMPORT_EMPTY_CASE_ONLY, IMPORT_ALL_CASES
    }

    public ImportProfile getImportProfile() {
        // Translates the int encoding one to one; the constructor sets only these three values.
        if (importPrevious == IMPORT_EMPTY_CASE_ONLY) {
            return ImportProfile.IMPORT_EMPTY_CASE_ONLY;
        } else if (importPrevious == IMPORT_ALL_CASES) {
            return ImportProfile.IMPORT_ALL_CASES;
        }
        return ImportProfile.IMPORT_NO_CASE;
    }

    /**
     * Names of the logic model items listening to this item's changes.
     */
    public Set<String> getListenersNames() {
        // Listeners that are not LogicModelItems are skipped; once the model is initialized the
        // names are full paths.
        Set<String> names = new HashSet<String>();
        if (modelChangeListeners != null) {
            for (Iterator i = modelChangeListeners.iterator(); i.hasNext();) {
                Object listener = i.next();
                if (listener instanceof LogicModelItem) {
                    names.add(((LogicModelItem) listener).getName());
                }
            }
        }
        return names;
    }

    public final void addDataModelListener(ModelChangeListener aListener) {
        if (this.modelChangeListeners == null) {
            this.modelChangeListeners = new HashSet();
        }
        this.modelChangeListeners.add(aListener);
    }

    public final void addValidator(Validator validator) {
        if (validators == null) {
            validators = new ArrayList();
        }
        validators.add(validator);
    }

    /**
     * Checks and registers this item and its subtree, recursively. itemPath is the parent's path
     * with shapes, tables the number of enclosing tables, previous the last module item seen so
     * far, and persistenceKeys (may be null) maps each template to its first owner. Returns the
     * last module item after this subtree so the next sibling can continue the chain. Throws
     * InvalidModelException for a null or empty name, a '.' or '#' in it, a leading digit, a
     * duplicate full path or a template with the wrong # count.
     */
    public final LogicModelItem initializeLogicModel(Map logicModelItems, List persistenceReadDTOs, String itemPath, int tables, LogicModelItem previous, Map persistenceKeys) throws InvalidModelException {
        // trim 'shapes'...
        StringBuffer itemPathWithoutShapes = new StringBuffer();
        // split takes a regex, so .# matches any character followed by #; names cannot contain #,
        // so only the shapes are cut: A.T.#.U.# gives the parts A.T and .U, joined to A.T.U.
        String[] pathParts = itemPath.split(".#");
        for (int i = 0; i < pathParts.length; i++) {
            itemPathWithoutShapes.append(pathParts[i]);
        }
        if ((name != null) && (name.length() != 0)) {
            // Example: itemPath A.T.# and name x give A.T.#.x here and A.T.x below.
            nameWithTableIndexShapes = (itemPath.length() > 0 ? (itemPath + "." + name) : name);
            String completeNameWithoutShapes = (itemPathWithoutShapes.length() > 0 ? (itemPathWithoutShapes + "." + name) : name);
            if (name.indexOf('.') != -1) {
                throw new InvalidModelException("invalid character (.) in " + completeNameWithoutShapes);
            }
            if (name.indexOf('#') != -1) {
                throw new InvalidModelException("invalid character (#) in " + completeNameWithoutShapes);
            }
            if ((name.charAt(0) >= '0') && (name.charAt(0) <= '9')) {
                throw new InvalidModelException("invalid name (initial digit) in " + completeNameWithoutShapes);
            }
            // From here on the name is the full path; calling this again on the same nested item
            // would fail the '.' check above.
            name = completeNameWithoutShapes;
            // Duplicates are checked by full path, so equal short names under different parents
            // are allowed.
            if (logicModelItems.containsKey(name)) {
                throw new InvalidModelException("duplicate logic model item: " + name);
            }

            logicModelItems.put(name, this);
            for (Iterator iter = persistenceKeyTemplates.iterator(); iter.hasNext();) {
                String persistenceKeyTemplate = (String) iter.next();
                // A template already owned by another item only prints a warning; the first owner
                // stays in persistenceKeys and both items still get read entries.
                if (persistenceKeys != null) {
                    if (persistenceKeys.containsKey(persistenceKeyTemplate)) {
                        System.out.println("warning: duplicate persistence keys in " + name + " and " + (String) persistenceKeys.get(persistenceKeyTemplate) + " (" + persistenceKeyTemplate + ")");
                    } else {
                        persistenceKeys.put(persistenceKeyTemplate, name);
                    }
                }
                // Counts the # in the template: a.#.b.# gives 2, which is valid only for an item
                // inside exactly two tables.
                int sharpCount = 0;
                int p = persistenceKeyTemplate.indexOf('#');
                while (p >= 0) {
                    p = persistenceKeyTemplate.indexOf('#', p + 1);
                    sharpCount++;
                }
                if (sharpCount != tables) {
                    throw new InvalidModelException("invalid pKey (wrong # count) in " + completeNameWithoutShapes);
                }
                persistenceReadDTOs.add(new PersistenceReadDTO(nameWithTableIndexShapes, persistenceKeyTemplate, isImportable(true)));
            }

            // Module items join the chain: the previous module points forward to this one, and
            // this becomes the previous item for those that follow.
            if ((this instanceof ModuleItem)) {
                previousItem = previous;
                if (previous != null) {
                    previous.setNextModelItem(this);
                }
                previous = this;
            }

            if (this.children != null) {
                for (Iterator i = this.children.iterator(); i.hasNext();) {
                    // Children of a table sit one table level deeper and get .# appended to their
                    // path.
                    int t = (this instanceof TableItem) ? tables + 1 : tables;
                    String s = nameWithTableIndexShapes + (this instanceof TableItem ? ".#" : "");
                    LogicModelItem childItem = (LogicModelItem) i.next();
                    // A nested table starts its own chain from null and its result is dropped, so
                    // module items inside it are not linked with those outside.
                    if (childItem instanceof TableItem) {
                        childItem.initializeLogicModel(logicModelItems, persistenceReadDTOs, s, t, null, persistenceKeys);
                    } else {
                        previous = childItem.initializeLogicModel(logicModelItems, persistenceReadDTOs, s, t, previous, persistenceKeys);
                    }
                }
            }
        } else {
            // The message uses the parent path, since the name itself is missing.
            throw new InvalidModelException("invalid model item name in " + itemPathWithoutShapes);
        }
        return previous;
    }

    /**
     * Post-order: children first, then this item's validators with the name map and this item,
     * then the subclass hook. With the map that initializeLogicModel fills, validators look items
     * up by full path.
     */
    public final void initializeReferences(Map logicModel) throws InvalidModelException {
        if (this.children != null) {
            for (Iterator i = this.children.iterator(); i.hasNext();) {
                ((LogicModelItem) i.next()).initializeReferences(logicModel);
            }
        }
        if (this.validators != null) {
            for (final Iterator i = this.validators.iterator(); i.hasNext();) {
                ((Validator) i.next()).initializeReferences(logicModel, this);
            }
        }
        this.additionalInitializeReferences(logicModel);
    }

    /**
     * Empty hook called last by initializeReferences, after the children and the validators.
     */
    protected void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException {
    }

    /**
     * Update the model if a child node (or this) has changed its state or value.
     * If validators exist, they are asked also.
     */
    @Override
    public void dataChanged(ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
        // A change of any item this one listens to re-validates this item with active validation
        // on.
        dataChangedWithConditionalActiveValidation(dataModel, dataModelKey, oldValue, newValue, changedEventsOnlyOutsideOfThisTable, true);
    }

    /**
     * Recomputes this item's own value after a change elsewhere: the stored DTO, or an empty one,
     * is re-validated, stored, its state propagated and events fired. The oldValue and newValue of
     * the triggering change are not read here; validators read what they need from dataModel.
     */
    protected void dataChangedWithConditionalActiveValidation(ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable, boolean activeValidation) {
        // Builds this item's key from its name and the key of the changed item, through
        // mergeModelKey.
        String dmk = mergeModelKey(getName(), dataModelKey);
        // Skips items whose key lies under the given table row, matched by prefix, e.g. while
        // deleteSubValues removes that row.
        if ((changedEventsOnlyOutsideOfThisTable != null) && dmk.startsWith(changedEventsOnlyOutsideOfThisTable)) {
            return;
        }
        ModelItemDTO oldDTO = dataModel.get(dmk);
        ModelItemDTO dto = oldDTO;
        if (dto == null) {
            dto = new ModelItemDTO();
        }
        ModelItemDTO newDTO = validateItemValue(dataModel, dmk, dto);
        // Without active validation a validator may change the state but not the value: the stored
        // value is put back into the result.
        if (!activeValidation && !dto.valueIsEqual(newDTO)) {
            newDTO = newDTO.clone(dto.getValue());
        }

        // store value in dataModel (if changed)
        dataModel.put(this, dmk, newDTO, this.persistenceKeyTemplates, oldDTO);

        // State propagation comes after the store, since updateItemStates reads this key and its
        // children from dataModel.
        updateItemStates(dataModel, dmk, newDTO.getState(), newDTO, oldDTO);

        // Data listeners fire only on a value change; state listeners below also fire on the first
        // store, when oldDTO is null.
        if (!newDTO.valueIsEqual(oldDTO)) {
            fireDataChangedEvent(dataModel, dmk, oldDTO, newDTO, changedEventsOnlyOutsideOfThisTable);
        }
        if ((oldDTO == null) || (newDTO.getState() != oldDTO.getState())) {
            fireStateChangedEvent(dataModel, dmk, oldDTO, newDTO, changedEventsOnlyOutsideOfThisTable);
        }
    }

    /**
     * No-op: an item listening to another ignores its state changes unless a subclass overrides
     * this.
     */
    @Override
    public void stateChanged(ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
        //Override me if you are really interested on state changes
    }

    /**
     * Public entry point for writes: validation runs and validators may change the value.
     */
    public void setValue(ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO, String changedEventsOnlyOutsideOfThisTable) {
        setValueWithOptionalValidation(dataModel, dataModelKey, modelItemDTO, changedEventsOnlyOutsideOfThisTable, true, true);
    }

    /**
     * Stores modelItemDTO under dataModelKey, which is already this item's full key; with
     * validationRequired false it is stored as given. Then table rows are registered, states
     * propagated and listeners notified.
     */
    protected void setValueWithOptionalValidation(ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO, String changedEventsOnlyOutsideOfThisTable, boolean validationRequired, boolean activeValidation) {
        ModelItemDTO oldDTO = dataModel.get(dataModelKey);
        // Row index sets are kept by updateTableIndices. For a whole-table key: with {1, 2} stored
        // the call returns without effect; with an empty set or no entry it goes on.
        if (this instanceof TableItem) { // table entry: don't store table entry here
            if (endsWithTableIndex(dataModelKey)) {
                return;
            } else { // all table entries must be removed first
                if ((oldDTO != null)
                    && (oldDTO.getValue() instanceof Set)
                    && (((Set) oldDTO.getValue()).size() > 0)) {
                    return;
                }
            }
        }

        ModelItemDTO newDTO = modelItemDTO;
        if (validationRequired) {
            // validateItemValue returns a copy with a new state; with activeValidation false the
            // caller's value is put back into it, keeping the validators' state.
            newDTO = validateItemValue(dataModel, dataModelKey, modelItemDTO);
            if (!activeValidation && !modelItemDTO.valueIsEqual(newDTO)) {
                newDTO = newDTO.clone(modelItemDTO.getValue());
            }
        }

        // store value in dataModel (if changed)
        dataModel.put(this, dataModelKey, newDTO, this.persistenceKeyTemplates, oldDTO);

        // Rows are registered before states propagate, since updateItemStates for a whole table
        // walks its index set.
        updateTableIndices(dataModel, dataModelKey);
        updateItemStates(dataModel, dataModelKey, newDTO.getState(), newDTO, oldDTO);

        if (!newDTO.valueIsEqual(oldDTO)) {
            fireDataChangedEvent(dataModel, dataModelKey, oldDTO, newDTO, changedEventsOnlyOutsideOfThisTable);
        }
        if ((oldDTO == null) || (newDTO.getState() != oldDTO.getState())) {
            fireStateChangedEvent(dataModel, dataModelKey, oldDTO, newDTO, changedEventsOnlyOutsideOfThisTable);
        }
    }

    /**
     * Deletes this key and everything below it, then recomputes states upward. Passing STATE_OK
     * with both DTOs null makes updateItemStates recompute from the stored entries. Returns what
     * deleteSubValues reports.
     */
    public final boolean deleteValue(ProtectedMap dataModel, String dataModelKey) {
        boolean result = deleteSubValues(dataModel, dataModelKey, true, null);

        // A deleted row has its whole table recomputed; any other item has its parent's key
        // recomputed.
        if (this instanceof TableItem && endsWithTableIndex(dataModelKey)) {
            String tableDMK = removeLastKeyPart(dataModelKey);
            updateItemStates(dataModel, tableDMK, ModelItemDTO.STATE_OK, null, null);
        } else if (parent != null) {
            String parentDMK = mergeModelKey(parent.getName(), dataModelKey);
            parent.updateItemStates(dataModel, parentDMK, ModelItemDTO.STATE_OK, null, null);
        }
        return result;
    }

    // returns whether or not data was actually deleted
    public final boolean deleteSubValues(ProtectedMap dataModel, String dataModelKey, boolean removeThisToo, String dataChangedEventsOnlyOutsideOfThisTable) {

        // The result is true only if some removed value, here or below, was a touched, non-null
        // value of a writable item that is neither a module nor a table.
        boolean result = false;
        // A whole-table key holds the set of row indices and its children have no values at that
        // level, so rows are removed one by one below instead of visiting the children.
        boolean isWholeTableDMK = (this instanceof TableItem) && !endsWithTableIndex(dataModelKey);

        // subvalues
        if (getChildren() != null && !isWholeTableDMK) {
            for (final Iterator i = getChildren().iterator(); i.hasNext();) {
                LogicModelItem element = (LogicModelItem) i.next();
                // Inside a table row, children's events reach only items outside that row, so
                // items of the row being deleted are not recomputed.
                String changedEventsOutside = dataChangedEventsOnlyOutsideOfThisTable;
                if ((changedEventsOutside == null) && (this instanceof TableItem)) {
                    changedEventsOutside = mergeModelKey(getName(), dataModelKey);
                }
                String childDMK = mergeModelKey(element.getName(), dataModelKey);
                result |= element.deleteSubValues(dataModel, childDMK, true, changedEventsOutside);
            }
        }

        // Each row, e.g. A.T.1 and A.T.2 for the set {1, 2}, is deleted by recursion. Row deletion
        // stores a copy of the set, so the set iterated here is not modified.
        if (isWholeTableDMK) {
            ModelItemDTO tableEntry = dataModel.get(dataModelKey);
            if ((tableEntry != null) && (tableEntry.getValue() instanceof Set)) {
                for (final Iterator j = ((Set) tableEntry.getValue()).iterator(); j.hasNext();) {
                    String index = (String) j.next();
                    result |= deleteSubValues(dataModel, dataModelKey + "." + index, true, null);
                }
            }
        }

        // With removeThisToo false this key stays and only what lies below is cleared.
        if (removeThisToo) {
            // this item or this table entry
            ModelItemDTO oldDTO = dataModel.remove(dataModelKey, this.persistenceKeyTemplates);
            // Nothing was stored under this key: no events, only the result of the values below.
            if (oldDTO == null) {
                return result;
            }

            // This value sits directly in a table row, e.g. A.T.3.x: the table's listeners get
            // onTableValueRemove with the whole-table key, here A.T.
            if ((parent instanceof TableItem) && endsWithTableIndex(removeLastKeyPart(dataModelKey))) {
                String tableDMK = removeLastKeyPart(removeLastKeyPart(dataModelKey));
                Collection tableEventListeners = ((TableItem) parent).getTableEventListeners();
                if (tableEventListeners != null) {
                    for (Iterator i = tableEventListeners.iterator(); i.hasNext();) {
                        ((TableItem.TableEventListener) i.next()).onTableValueRemove(this, dataModel, oldDTO, tableDMK);
                    }
                }
            }

            // A removed row also leaves its table's index set: a copy without the index is stored
            // and listeners get onTableEntryRemove. The whole-table entry must exist here, as its
            // value is read without a null check.
            if ((this instanceof TableItem) && endsWithTableIndex(dataModelKey)) {
                String tableDMK = removeLastKeyPart(dataModelKey);
                ModelItemDTO tableDTO = dataModel.get(tableDMK);
                Set newValue = new HashSet((Set) tableDTO.getValue());
                String index = getLastKeyPart(dataModelKey);
                if (newValue.remove(index)) {
                    dataModel.put(this, tableDMK, tableDTO.clone(newValue), this.persistenceKeyTemplates, tableDTO);

                    Collection tableEventListeners = ((TableItem) this).getTableEventListeners();
                    if (tableEventListeners != null) {
                        for (Iterator i = tableEventListeners.iterator(); i.hasNext();) {
                            TableItem.TableEventListener listener = (TableItem.TableEventListener) i.next();
                            listener.onTableEntryRemove(this, dataModel, tableDMK, index);
                        }
                    }
                }
            }

            // For a row key of a table, events reach only items outside that row.
            String changedEventsOutside = dataChangedEventsOnlyOutsideOfThisTable;
            if ((changedEventsOutside == null) && (this instanceof TableItem)) {
                String s = mergeModelKey(getName(), dataModelKey);
                if (endsWithTableIndex(s)) {
                    changedEventsOutside = s;
                }
            }
            fireDataChangedEvent(dataModel, dataModelKey, oldDTO, null, changedEventsOutside);
            fireStateChangedEvent(dataModel, dataModelKey, oldDTO, null, changedEventsOutside);

            // Removing a module or table entry, or a readonly, untouched or null value, does not
            // count as deleted data by itself.
            boolean moduleOrTable = (this instanceof ModuleItem) || (this instanceof TableItem);
            return result || (!readonly && !moduleOrTable && (oldDTO.isTouched()) && oldDTO.getValue() != null);
        } else {
            return result; // current item has not changed
        }
    }

    /**
     * Modules and readonly items always start green, besides items built with
     * hasInitialGreenState.
     */
    protected boolean hasAnInitialGreenState() {
        return hasInitialGreenState || this instanceof ModuleItem || isReadonly();
    }

    /**
     * Hook used by initializeDefaultValues; null means no default.
     */
    protected ModelItemDTO getDefaultValue(ProtectedMap dataModel, String dataModelKey) {
        // no default value; subclasses may override
        return null;
    }

    /**
     * dataModelKey is the parent's key; the default goes to this item's key built from it. A
     * default is written only when nothing is stored, or the stored value is null and either
     * untouched or the item readonly. Then the children are visited, table children once per
     * stored row index.
     */
    final void initializeDefaultValues(ProtectedMap dataModel, String dataModelKey) {
        ModelItemDTO defaultValue = getDefaultValue(dataModel, dataModelKey);
        if (defaultValue != null) {
            String dmk = mergeModelKey(getName(), dataModelKey);
            ModelItemDTO oldDTO = dataModel.get(dmk);
            if ((oldDTO == null) || ((oldDTO.getValue() == null) && (!oldDTO.isTouched() || isReadonly()))) { // only if no value exists
                ModelItemDTO newDTO = validateItemValue(dataModel, dmk, defaultValue);
                dataModel.put(this, dmk, newDTO, this.persistenceKeyTemplates, oldDTO);
                // Passing null as the old state makes updateItemStates recompute from the new
                // state even if the stored state was equal.
                updateItemStates(dataModel, dmk, newDTO.getState(), newDTO, null);
                fireDataChangedEvent(dataModel, dmk, oldDTO, newDTO, null);
                fireStateChangedEvent(dataModel, dmk, oldDTO, newDTO, null);
            }
        }
        if (children != null) {
            for (Iterator i = children.iterator(); i.hasNext();) {
                LogicModelItem lmi = (LogicModelItem) i.next();
                if (lmi instanceof TableItem) {
                    String dmk = mergeModelKey(lmi.getName(), dataModelKey);
                    ModelItemDTO tableDTO = dataModel.get(dmk);
                    // Rows of a table child come from its stored index set; a table without an
                    // entry gets no row defaults.
                    if ((tableDTO != null) && tableDTO.getValue() instanceof Set) {
                        for (final Iterator tableIterator = ((Set) tableDTO.getValue()).iterator(); tableIterator.hasNext();) {
                            lmi.initializeDefaultValues(dataModel, dmk + "." + tableIterator.next().toString());
                        }
                    }
                } else {
                    lmi.initializeDefaultValues(dataModel, dataModelKey);
                }
            }
        }
    }

    public final List<Validator> getValidators() {
        return this.validators;
    }

    /**
     * Builds the validated copy in three steps: an initial state, then each validator in turn on
     * the previous result, then clearing of messages.
     */
    private ModelItemDTO validateItemValue(ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
        // Example: an untouched, writable item without a green start gets STATE_MISSINGVALUE, but
        // under a row key it gets STATE_OK.
        int initialState = (hasAnInitialGreenState() || modelItemDTO.isTouched()) ? ModelItemDTO.STATE_OK : ModelItemDTO.STATE_MISSINGVALUE;
        if (initialState != ModelItemDTO.STATE_OK && endsWithTableIndex(dataModelKey)) { // table entries do not need a valid state
            initialState = ModelItemDTO.STATE_OK;
        }

        ModelItemDTO result = modelItemDTO.clone(initialState, null);

        if (validators != null && validators.size() > 0) { // validate...
            for (Iterator i = validators.iterator(); i.hasNext();) {
                Validator v = ((Validator) i.next());
                ModelItemDTO newResult = v.validate(dataModel, dataModelKey, result);
                // A null result is logged and skipped; the previous result stays.
                if (newResult == null) {
                    log.warn("Validator " + v.getClass().getName() + " returned a null value!");
                } else {
                    // The more important state wins across validators: if the current result's
                    // state outranks the new one, the new DTO is taken with the current state,
                    // else the new DTO as is.
                    result = result.hasMoreImportantState(newResult.getState()) ? newResult.clone(result.getState()) : newResult;
                }
            }
            // Without active validations a writable item keeps its input value; validators may
            // only change the state.
            if (!dataModel.allowActiveValidations) {
                if (!isReadonly() && !result.valueIsEqual(modelItemDTO)) { // restore previous value for case validation
                    result = result.clone(modelItemDTO.getValue());
                }
            }
        }
        int resultState = result.getState();
        // Messages are dropped for the transparent and disabled states.
        if ((resultState == ModelItemDTO.STATE_TRANSPARENT || resultState == ModelItemDTO.STATE_DISABLED)) {
            Collection messages = result.getMessages();
            if (messages != null && messages.size() > 0) {
                messages.clear();
            }
        }
        return result;
    }

    /**
     * Calls each listener's dataChanged; listeners may write again and fire further events, so a
     * listener cycle that recurses without end raises StackOverflowError, rethrown as a
     * RuntimeException naming this item.
     */
    final void fireDataChangedEvent(ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
        try {
            if (modelChangeListeners != null) {
                for (Iterator i = modelChangeListeners.iterator(); i.hasNext();) {
                    ModelChangeListener l = (ModelChangeListener) i.next();
                    l.dataChanged(dataModel, dataModelKey, oldValue, newValue, changedEventsOnlyOutsideOfThisTable);
                }
            }
        } catch (StackOverflowError soe) {
            String error = "stack overflow error in method fireDataChangedEvent of " + this.name + "; ";
            System.err.println(error);
            throw new RuntimeException(error, soe);
        }
    }

    /**
     * Same as fireDataChangedEvent, for stateChanged.
     */
    final void fireStateChangedEvent(ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable) {
        try {
            if (modelChangeListeners != null) {
                for (Iterator i = modelChangeListeners.iterator(); i.hasNext();) {
                    ModelChangeListener l = (ModelChangeListener) i.next();
                    l.stateChanged(dataModel, dataModelKey, oldValue, newValue, changedEventsOnlyOutsideOfThisTable);
                }
            }
        } catch (StackOverflowError soe) {
            String error = "stack overflow error in method fireDataChangedEvent of " + this.name + "; ";
            System.err.println(error);
            throw new RuntimeException(error, soe);
        }
    }

    /**
     * Registers row indices upward. A non-table item passes its key unchanged to its parent; a
     * table builds its row key from its name and that key, e.g. A.T.3 when a value in row 3 is
     * written, and adds 3 to the set stored under A.T. Ancestors are visited in turn, so rows of
     * outer tables are registered too.
     */
    private void updateTableIndices(ProtectedMap dataModel, String dataModelKey) {
        String dmk = dataModelKey;
        if (this instanceof TableItem) {
            dmk = mergeModelKey(name, dataModelKey);
            if (endsWithTableIndex(dmk)) {
                String index = getLastKeyPart(dmk);
                String s = removeLastKeyPart(dmk);
                ModelItemDTO dto = null;
                ModelItemDTO oldDTO = dataModel.get(s);
                if (oldDTO != null && oldDTO.getValue() != null) {
                    // The set is copied, so the old DTO keeps its own set for put's comparison and
                    // the undo info.
                    dto = oldDTO.clone(new HashSet((Set) oldDTO.getValue())); // shallow clone
                } else {
                    dto = new ModelItemDTO();
                    dto = dto.clone(new HashSet());
                }
                // Index already listed: nothing changes and ancestors are not visited.
                if (!((Set) dto.getValue()).add(index)) {
                    return;
                }
                // Touched, so put records persistence writes for the set when the table has
                // templates.
                dto.setTouched();
                dataModel.put(this, s, dto, this.persistenceKeyTemplates, oldDTO);
                // The updated set is also kept in tableUpdates under the whole-table key.
                dataModel.getTableUpdates().put(s, dto);
                //add the default values
                initializeDefaultValues(dataModel, dmk);
                Collection tableEventListeners = ((TableItem) this).getTableEventListeners();
                if (tableEventListeners != null) {
                    for (Iterator i = tableEventListeners.iterator(); i.hasNext();) {
                        TableItem.TableEventListener listener = (TableItem.TableEventListener) i.next();
                        listener.onTableEntryAdd(this, dataModel, s, index);
                    }
                }
            }
        }
        if (parent != null) {
            parent.updateTableIndices(dataModel, dmk);
        }
    }

    /**
     * Recomputes the state of dataModelKey and passes it up. Called either after a store, with the
     * stored and previous DTOs, or with both null to recompute from what dataModel holds; newState
     * is the state to start from.
     */
    private void updateItemStates(ProtectedMap dataModel, String dataModelKey, int newState, ModelItemDTO storedDTO, ModelItemDTO oldStateDTO) {
        boolean propagatedFromSubhierarchy = storedDTO == null && oldStateDTO == null;
        if (propagatedFromSubhierarchy) {
            oldStateDTO = dataModel.get(dataModelKey);
            storedDTO = oldStateDTO;
        }

        // check if no change...
        if (oldStateDTO != null && oldStateDTO.getState() == newState) {
            // State unchanged: nothing to store or propagate.
            return;
        }
        if (propagatedFromSubhierarchy && oldStateDTO != null && !oldStateDTO.hasPropagatableState()) {
            // existing value with "fixed" state (not propagated from lower states)...
            return;
        }

        // calculate new state...
        if (oldStateDTO == null || oldStateDTO.hasMoreImportantState(newState)) {
            // Children are scanned only when there is no old state or the old state outranks
            // newState; otherwise newState is kept as it is. A whole table takes the most
            // important propagatable state among its row entries.
            if (this instanceof TableItem && !EngineUtil.endsWithTableIndex(dataModelKey)) { // a whole table
                if (storedDTO != null && storedDTO.getValue() instanceof Set) {
                    for (Iterator i = ((Set) storedDTO.getValue()).iterator(); i.hasNext();) {
                        ModelItemDTO subDTO = dataModel.get(dataModelKey + "." + i.next());
                        if (subDTO != null && subDTO.hasMoreImportantState(newState) && subDTO.hasPropagatableState()) {
                            newState = subDTO.getState();
                        }
                    }
                }
            } else { // a single value or a table entry
                // A single value or a row takes the most important propagatable state among its
                // children that have important state.
                if (children != null) {
                    for (Iterator i = children.iterator(); i.hasNext();) {
                        LogicModelItem lmi = (LogicModelItem) i.next();
                        if (!lmi.isImportantState())
                            continue;
                        String s = mergeModelKey(lmi.getName(), dataModelKey);
                        ModelItemDTO subDTO = dataModel.get(s);
                        // if a child node has no state up to now - consider it as "missing value"
                        if (subDTO == null && !lmi.isReadonly() && ModelItemDTO.isMoreImportantState(ModelItemDTO.STATE_MISSINGVALUE, newState)) {
                            newState = ModelItemDTO.STATE_MISSINGVALUE;
                        }
                        if (subDTO != null && subDTO.hasMoreImportantState(newState) && subDTO.hasPropagatableState()) {
                            newState = subDTO.getState();
                        }
                    }
                }
            }
        }


        // The state is stored and announced only when it differs from the stored DTO's; a fresh
        // DTO is used when nothing is stored.
        ModelItemDTO newDTO = storedDTO != null ? storedDTO : new ModelItemDTO();
        if (newState != newDTO.getState()) {
            // store value in dataModel (if changed)
            newDTO = newDTO.clone(newState);
            dataModel.put(this, dataModelKey, newDTO, this.persistenceKeyTemplates, storedDTO);
            // reflect changes in gui etc.
            fireStateChangedEvent(dataModel, dataModelKey, storedDTO, newDTO, null);
        }

        if (!newDTO.hasPropagatableState()) {
            // only propagate propagatable states...
            newState = ModelItemDTO.STATE_OK;
        }

        // A table entry reports to its whole table key; any other item reports to its parent. An
        // item without important state reports 1, as the parent's own check leaves it out.
        if ((this instanceof TableItem) && endsWithTableIndex(dataModelKey)) {
            String parentDataModelKey = removeLastKeyPart(dataModelKey); // the whole table
            updateItemStates(dataModel, parentDataModelKey, newState, null, null);
        } else if (parent != null) {
            String parentDataModelKey = mergeModelKey(parent.getName(), dataModelKey);
            parent.updateItemStates(dataModel, parentDataModelKey, isImportantState() ? newState : ModelItemDTO.STATE_OK, null, null);
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // private methods

    private void setParent(LogicModelItem parent) {
        // Called only from the parent's constructor.
        this.parent = parent;
    }

    /**
     * Called only by initializeLogicModel when it links module items.
     */
    private void setNextModelItem(LogicModelItem next) {
        nextItem = next;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getPersistenceKeyTemplates() {
        return persistenceKeyTemplates;
    }

    /**
     * Default true; returning false leaves the item out of its parent's state aggregation, as the
     * parent then gets STATE_OK from it.
     */
    protected boolean isImportantState() {
        return true;
    }

    /**
     * Marker with getters for module items: a model item that also implements it is linked in the
     * previous/next chain, starts green and is not counted as deleted data.
     */
    public static interface ModuleItem {
        public String getTitle();

        public boolean isImportantState();

        public boolean isTransparentIfNotReleasable();

        public boolean isTransparentIfNotReleased();

        public boolean isTransparentIfReleased();

        public boolean isDisabledIfCd();

        public boolean isDisabledIfOnline();
    }

    /**
     * Extra interface for model items that offer selectable options.
     */
    public static interface SelectItem {
        public boolean hasTableOption();

        /**
         * @return if model item is a select item, return the valid options (short description, key for optional description); otherwise return null
         */
        public OptionItemsDTO getOptionItems(ProtectedMap dataModel, String dataModelKey);
    }

    /**
     * Model items that also implement this are tables: the whole-table key holds a Set of row
     * index strings, and each row key, the table key plus an index part, has the children below
     * it. getParent and getChildren match the LogicModelItem methods, so an implementing item
     * fulfils them directly.
     */
    public static interface TableItem {
        /**
         * Notified by deleteSubValues and updateTableIndices with the whole-table key;
         * onTableValueRemove goes to the table that directly contains the removed value's row.
         */
        public static interface TableEventListener {
            void onTableEntryAdd(LogicModelItem item, ProtectedMap dataModel, String tableDataModelKey, String index);

            void onTableEntryRemove(LogicModelItem item, ProtectedMap dataModel, String tableDataModelKey, String index);

            /**
             * A value of a row of the table was removed (e.g. with its row).
             */
            default void onTableValueRemove(LogicModelItem item, ProtectedMap dataModel, ModelItemDTO removedDTO, String tableDataModelKey) {
            }
        }

        public void addSharedTable(TableItem sharedTable);

        public Collection getSharedTables();

        public void addTableEventListener(TableEventListener listener);

        public Collection getTableEventListeners();

        public LogicModelItem getParent();

        public List getChildren();
    }

    /**
     * Read view of the data model for the model items (a Map of data model key to value); values
     * change only through the model items, put is not supported.
     */
    public static class ProtectedMap extends AbstractMap<String, ModelItemDTO> {

        /**
         * Backing map read by get, containsKey, size and entrySet; writes go through the private
         * put and remove that the model items use.
         */
        protected Map nestedMap;
        /**
         * Per data model key, the PersistenceWriteDTOs of the latest write or delete; a later
         * write replaces the earlier list.
         */
        protected Map changedMap;
        /**
         * Per data model key, the value before its first change through this map, null when it was
         * absent; later changes keep it.
         */
        private Map undoInfoMap;
        /**
         * Created lazily by addDeleteWarning; getDeleteWarnings returns null until then.
         */
        private Set deleteWarnings;
        private boolean allowActiveValidations;
        /**
         * Whole-table key to its DTO after updateTableIndices added a row.
         */
        private Map tableUpdates;
        private Set recursions;
        /**
         * A LinkedHashMap, so iteration follows insertion order.
         */
        private Map asyncUpdates;
        /**
         * While true, put records persistence writes even for untouched values of writable items.
         */
        private boolean recalculating = false;
        /**
         * Values put aside by cut/copy calc items for paste items, shared by the copies of this map.
         */
        private Map clipboard = new HashMap();
        /**
         * Used only when nestedMap is not a DataModelMap; created lazily.
         */
        private Map<String, Object> sessionAttributes;

        /**
         * A map made with this constructor starts with its own change, undo, table, loop and async
         * records.
         */
        public ProtectedMap(Map nestedMap, boolean allowActiveValidations) {
            this.nestedMap = nestedMap;
            this.changedMap = new HashMap();
            this.undoInfoMap = new HashMap();
            this.tableUpdates = new HashMap();
            this.recursions = new HashSet();
            this.asyncUpdates = new LinkedHashMap();
            this.allowActiveValidations = allowActiveValidations;
        }

        /**
         * Shares the backing map, change records, undo info and clipboard with the source, so
         * writes through either are seen by both; table updates, loops and async updates start
         * empty, delete warnings unset, and active validations are always off.
         */
        public ProtectedMap(ProtectedMap protectedMap) {
            this.nestedMap = protectedMap.nestedMap;
            this.changedMap = protectedMap.changedMap;
            this.undoInfoMap = protectedMap.undoInfoMap;
            this.clipboard = protectedMap.clipboard;
            this.tableUpdates = new HashMap();
            this.recursions = new HashSet();
            this.asyncUpdates = new LinkedHashMap();
            this.allowActiveValidations = false;
        }

        public ModelItemDTO get(Object key) {
            return (ModelItemDTO) nestedMap.get(key);
        }

        public Map getClipboard() {
            return clipboard;
        }

        /**
         * Values the model items keep across updates: those of the session's data model when it is
         * a DataModelMap, else those of this map.
         */
        public Map<String, Object> getSessionAttributes() {
            // Copies over the same DataModelMap thus share attributes; otherwise each ProtectedMap
            // has its own.
            if (nestedMap instanceof DataModelMap) {
                return ((DataModelMap) nestedMap).getSessionAttributes();
            }
            if (sessionAttributes == null) {
                sessionAttributes = new HashMap<>();
            }
            return sessionAttributes;
        }

        public Map getChangedMap() {
            return changedMap;
        }

        public Map getUndoInfoMap() {
            return undoInfoMap;
        }

        public Map getTableUpdates() {
            return tableUpdates;
        }

        public Collection getDeleteWarnings() {
            return deleteWarnings;
        }

        public void addDeleteWarning(MessageItemDTO messageItemDTO) {
            if (deleteWarnings == null) {
                deleteWarnings = new HashSet();
            }
            deleteWarnings.add(messageItemDTO);
        }

        public boolean allowActiveValidations() {
            return allowActiveValidations;
        }

        public Set<Map.Entry<String, ModelItemDTO>> entrySet() {
            return nestedMap.entrySet();
        }

        public boolean containsKey(Object key) {
            return nestedMap.containsKey(key);
        }

        public int size() {
            return nestedMap.size();
        }

        public Set getRunningLoops() {
            return recursions;
        }

        public Map getAsyncUpdates() {
            return asyncUpdates;
        }

        public void setRecalculating(boolean recalculating) {
            this.recalculating = recalculating;
        }

        public boolean isRecalculating() {
            return recalculating;
        }

        /**
         * Private, called by LogicModelItem. An equal value is not stored and leaves no record;
         * value must not be null, as equals is called on it.
         */
        private Object put(LogicModelItem lmi, Object dataModelKey, ModelItemDTO value, List persistenceKeyTemplates, ModelItemDTO oldValue) {
            if (value.equals(oldValue)) {
                return oldValue;
            }
            // Persistence writes are recorded only when the item has templates and is readonly,
            // the value is touched or a recalculation runs; each template is converted with the
            // data model key into one PersistenceWriteDTO.
            if (persistenceKeyTemplates.size() > 0 && (lmi.isReadonly() || value.isTouched() || recalculating)) {
                List dtos = new ArrayList();
                for (Iterator iter = persistenceKeyTemplates.iterator(); iter.hasNext();) {
                    String persistenceKeyTemplate = (String) iter.next();
                    String persistenceKey = EngineUtil.convertPersistenceKey(persistenceKeyTemplate, (String) dataModelKey);
                    PersistenceWriteDTO dto = new PersistenceWriteDTO(persistenceKey, value);
                    dtos.add(dto);
                }
                changedMap.put(dataModelKey, dtos);
            }
            // Only the first old value per key is kept, even when it is null, so the undo info
            // holds the value from before the first change.
            if (!undoInfoMap.containsKey(dataModelKey)) {
                undoInfoMap.put(dataModelKey, oldValue);
            }
            // Returns the value previously held by the backing map.
            return nestedMap.put(dataModelKey, value);
        }

        /**
         * Removes the key; nothing is recorded when it held no value.
         */
        private ModelItemDTO remove(String dataModelKey, List persistenceKeyTemplates) {
            ModelItemDTO oldDTO = (ModelItemDTO) nestedMap.remove(dataModelKey);
            if (oldDTO != null) {
                // Row keys get no persistence delete; other keys get one PersistenceWriteDTO with
                // a null value per template.
                if (persistenceKeyTemplates.size() > 0 && !EngineUtil.endsWithTableIndex(dataModelKey)) {
                    List dtos = new ArrayList();
                    for (Iterator iter = persistenceKeyTemplates.iterator(); iter.hasNext();) {
                        String persistenceKeyTemplate = (String) iter.next();
                        String persistenceKey = EngineUtil.convertPersistenceKey(persistenceKeyTemplate, dataModelKey);
                        PersistenceWriteDTO dto = new PersistenceWriteDTO(persistenceKey, null);
                        dtos.add(dto);
                    }
                    changedMap.put(dataModelKey, dtos);
                }
                if (!undoInfoMap.containsKey(dataModelKey)) {
                    undoInfoMap.put(dataModelKey, oldDTO);
                }
            }
            return oldDTO;
        }
    }
}
