/*
 * Keeps Bool or select preselection items in step with the expert-mode inputs that depend on them,
 * and works out which items to mark as touched. The constructor walks the logic model once and
 * builds two lookup maps from Transparent validators. preProcessExpertUpdate uses
 * findAnyPreselectionItem on each incoming key. It switches the matching preselection item on when
 * input arrives and off when the last dependant input is cleared, then returns the update map
 * reordered so those switches apply before or after the user's values. touchModelItems does not
 * use the maps and walks a list of items recursively into modules and table rows.
 */
package ch.fendenix.tax.common.engine;

import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayUtil;
import ch.fendenix.tax.common.engine.modelitems.Bool;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.validators.Transparent;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ExpertUpdatePreprocessor {
    private static final Logger LOG = Logger.getLogger(ExpertUpdatePreprocessor.class);

    /**
     * Lookup from item name to LogicModelItem, supplied by the caller. The constructor resolves
     * each Transparent validator's Reference through it; a name that is not in it yields null,
     * which fails the instanceof test and is skipped.
     */
    Map logicModelItems = null;
    Map preselectionItems = new HashMap();                      //key=preselection item name + boolean expression, value=PreselectionItem
    Map preselectionDependants = new HashMap();                 //key=dependant LogicModelItem name, value=PreselectionItem

    /**
     * Both preselection maps are filled only here, from every top-level module, so changes to the
     * logic model after construction are not reflected.
     */
    public ExpertUpdatePreprocessor(LogicModel logicModel, Map logicModelItems) {
        this.logicModelItems = logicModelItems;

        List moduls = logicModel.getModuls();
        if (moduls != null) {
            for (Iterator iterator = moduls.iterator(); iterator.hasNext();) {
                LogicModelItem lmi = (LogicModelItem) iterator.next();

                initializePreselectionItems(lmi);
            }
        }
    }

    /**
     * Works depth-first: children are registered before the item's own validators. An item becomes
     * a dependant when it is editable and has a Transparent validator whose only calc item is a
     * Reference to an editable Bool or select item. Items with the same referenced name and
     * boolean expression share one PreselectionItem.
     */
    private void initializePreselectionItems(LogicModelItem lmi) {
        List validators = lmi.getValidators();
        List children = lmi.getChildren();

        if (children != null) {
            for (Iterator iterator = children.iterator(); iterator.hasNext();) {
                LogicModelItem childLMI = (LogicModelItem) iterator.next();
                initializePreselectionItems(childLMI);
            }
        }

        if (!lmi.isReadonly() && validators != null) {
            for (Iterator iterator = validators.iterator(); iterator.hasNext();) {
                Validator v = (Validator) iterator.next();

                if (v instanceof Transparent) {
                    Transparent t = (Transparent) v;
                    if (t.getCalcItems().size() == 1) {
                        CalcItem ci = (CalcItem) t.getCalcItems().iterator().next();
                        if (ci instanceof Reference) {
                            LogicModelItem preSel =
                                (LogicModelItem) logicModelItems.get(((Reference) ci).getName());
                            if (((preSel instanceof Bool) ||
                                (preSel instanceof LogicModelItem.SelectItem)) &&
                                !preSel.isReadonly()) {
                                // Name and expression are concatenated, so a preselection item
                                // named "x" gives key "xtrue" for expression true and "xfalse" for
                                // false, which keeps one PreselectionItem per direction.
                                String key = new StringBuffer().append(preSel.getName()).append(t.getBooleanExpression())
                                                               .toString();
                                PreselectionItem pi =
                                    (PreselectionItem) preselectionItems.get(key);
                                if (pi == null) {
                                    // The enabled value is the negation of the validator's
                                    // expression. preProcessExpertUpdate writes this value when a
                                    // dependant receives input and writes its negation when all
                                    // dependant input is cleared.
                                    pi = new PreselectionItem(preSel, !t.getBooleanExpression());
                                    preselectionItems.put(key, pi);
                                }

                                // The item is added to the dependant list even when its name is
                                // already mapped. A second matching validator therefore makes it a
                                // dependant of two PreselectionItems, while preselectionDependants
                                // keeps only the first.
                                pi.addDependantItem(lmi);
                                if (preselectionDependants.containsKey(lmi.getName())) {
                                    LOG.warn("more than one preselection item for " + lmi.getName());
                                } else {
                                    preselectionDependants.put(lmi.getName(), pi);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns newValues itself when no preselection item needs changing. Otherwise it returns a
     * new LinkedHashMap ordered as enabling switches, then the original entries, then disabling
     * switches. An empty value that would only confirm an already disabled preselection is removed
     * from newValues in place, so the caller's map can change even when the same map is returned.
     */
    public Map preProcessExpertUpdate(Map dataModel, Map newValues) {
        Map preUpdateValues = null;  //entries to insert at position 0 of newValues
        Map postUpdateValues = null; //entries to add after newValues

        for (Iterator entryIterator = newValues.entrySet().iterator(); entryIterator.hasNext();) {
            Map.Entry me = (Map.Entry) entryIterator.next();
            String currentDMK = me.getKey().toString();
            PreselectionItem pi = findAnyPreselectionItem(currentDMK);

            if (pi != null) {
                ModelItemDTO miDTO = (ModelItemDTO) me.getValue();
                if (containsUserInput(miDTO)) {
                    //new value contains something (containsUserInput(miDTO) above),
                    //so we put the preselection item into the first position of
                    //preUpdateValues
                    String dmk = EngineUtil.mergeModelKey(pi.getLogicModelItem().getName(), currentDMK);
                    ModelItemDTO preSelectionDTO = new ModelItemDTO(Boolean.valueOf(pi.getEnabledValue()));
                    preSelectionDTO.setTouched();

                    if (preUpdateValues == null) {
                        // A HashMap, so when several enabling switches are collected their order
                        // relative to each other is not fixed; only their place before the user's
                        // entries is.
                        preUpdateValues = new HashMap();
                    }
                    preUpdateValues.put(dmk, preSelectionDTO);
                } else {
                    //new value is empty, so we check if there is any non-empty other value
                    //of a "dependant" - if no, we disable the preselection item after this update
                    boolean existingOtherInput = false;
                    // The loop stops at the first dependant that still has input, either in this
                    // update or already stored in dataModel.
                    for (Iterator dependantIterator = pi.getDependantItems().iterator();
                         dependantIterator.hasNext() && !existingOtherInput;) {
                        LogicModelItem lmi = (LogicModelItem) dependantIterator.next();
                        existingOtherInput = containsUserInput(currentDMK, lmi, newValues, dataModel);
                    }
                    if (!existingOtherInput) {
                        String dmk = EngineUtil.mergeModelKey(pi.getLogicModelItem().getName(), currentDMK);
                        ModelItemDTO preSelectionDTO = (ModelItemDTO) dataModel.get(dmk);
                        Boolean preSelectionDisabled = Boolean.valueOf(!pi.getEnabledValue());

                        // Uses Boolean.equals, so a stored value of another type, such as the text
                        // "false", does not count as disabled, and a disabling entry is still
                        // added.
                        if ((preSelectionDTO != null) && preSelectionDisabled.equals(preSelectionDTO.getValue())) {
                            //preselection item is already disabled, so the empty new value is dropped
                            entryIterator.remove();
                        } else {
                            preSelectionDTO = new ModelItemDTO(preSelectionDisabled);
                            preSelectionDTO.setTouched();
                            if (postUpdateValues == null) {
                                postUpdateValues = new HashMap();
                            }
                            postUpdateValues.put(dmk, preSelectionDTO);
                        }
                    }
                }
            }
        }

        if ((preUpdateValues == null) && (postUpdateValues == null)) {
            //there was nothing to do in the code above
            return newValues;
        }
        Map orderedNewValues = new LinkedHashMap(); //to guarantee iteration order (to be the same as insertion order)

        // putAll into a LinkedHashMap keeps a key's first position but takes the last value. If
        // newValues holds the same key as an enabling entry, the user's value wins while staying
        // first, and a disabling entry overrides both.
        if (preUpdateValues != null) {
            orderedNewValues.putAll(preUpdateValues);
        }
        orderedNewValues.putAll(newValues);
        if (postUpdateValues != null) {
            orderedNewValues.putAll(postUpdateValues);
        }

        return orderedNewValues;
    }

    /**
     * Decides whether a dependant still has input, looking first in this update and then in the
     * stored data model. A module counts if any child does; when no child does, it falls through
     * to the check of its own key below. A table counts when its stored row set is non-empty or
     * any updated key starting with the table key carries input. Read-only items never count.
     */
    private boolean containsUserInput(String dmk, LogicModelItem lmi, Map newValues, Map dataModel) {
        String s = EngineUtil.mergeModelKey(lmi.getName(), dmk);
        if (lmi instanceof LogicModelItem.ModuleItem) {
            if (lmi.getChildren() == null) {
                return false;
            }
            for (Iterator iterator = lmi.getChildren().iterator(); iterator.hasNext();) {
                LogicModelItem childLMI = (LogicModelItem) iterator.next();
                if (containsUserInput(dmk, childLMI, newValues, dataModel)) {
                    return true;
                }
            }
        }
        if (lmi instanceof LogicModelItem.TableItem) {
            // The trailing row index is stripped so the lookup reaches the table's own entry,
            // whose value is the set of row indices.
            if (EngineUtil.endsWithTableIndex(s)) {
                s = EngineUtil.removeLastKeyPart(s);
            }
            ModelItemDTO tDTO = (ModelItemDTO) dataModel.get(s);
            if ((tDTO != null) && (tDTO.getValue() instanceof Set) && (((Set) tDTO.getValue()).size() > 0)) {
                //table was not empty before update, so there is something to keep enabled
                return true;
            }

            for (Iterator iterator = newValues.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry me = (Map.Entry) iterator.next();
                // Prefix match on the table key, so an updated cell in any row counts.
                if (((String) me.getKey()).startsWith(s) && containsUserInput((ModelItemDTO) me.getValue())) {
                    return true;
                }
            }
        }
        if (lmi.isReadonly()) {
            return false;
        }
        // newValues takes precedence, so a value cleared in this update hides an older non-empty
        // value in dataModel.
        ModelItemDTO tmp = (ModelItemDTO) newValues.get(s);
        if (tmp == null) {
            tmp = (ModelItemDTO) dataModel.get(s);
        }
        return containsUserInput(tmp);
    }

    /**
     * A value counts as input when it is a non-empty collection or any other object with non-empty
     * text. Boolean.FALSE therefore counts (its text is "false"), while an empty collection or a
     * value with empty text does not.
     */
    private boolean containsUserInput(ModelItemDTO miDTO) {
        if ((miDTO == null) || (miDTO.getValue() == null)) {
            //no current logic model value and no input of the user
            return false;
        }

        Object v = miDTO.getValue();
        if (v instanceof Collection) {
            return ((Collection) v).size() > 0;
        }
        if (v.toString().length() > 0) {
            //something is still left
            return true;
        }
        return false;
    }

    /**
     * Returns the PreselectionItem for the key or, failing that, for the nearest shorter key.
     * Table indices are removed first, then EngineUtil.removeLastKeyPart is applied while a dot
     * remains after the first character, so a dependant registered for an enclosing item also
     * covers keys below it. Returns null when nothing matches.
     */
    public PreselectionItem findAnyPreselectionItem(String dmk) {
        String s = EngineUtil.removeTableIndices(dmk);
        PreselectionItem pi = (PreselectionItem) preselectionDependants.get(s);
        while ((pi == null) && (s.indexOf(".") > 0)) {
            s = EngineUtil.removeLastKeyPart(s);
            pi = (PreselectionItem) preselectionDependants.get(s);
        }

        return pi;
    }

    /**
     * Collects the DTOs to mark as touched under the given access key without putting them into
     * dataModel; null arguments give an empty map. An absent entry gets a new touched DTO with a
     * null value and STATE_OK. A missing-value entry has its existing DTO touched in place. Error
     * and warning entries are not touched, but their children are visited. Any other state stops
     * the descent.
     */
    public Map touchModelItems(String formAccessKey, List modules, Map dataModel) throws InvalidModelItemKeyException {
        Map result = new HashMap();

        if ((formAccessKey == null) || (modules == null) || (dataModel == null)) {
            return result;
        }
        for (Iterator iterator = modules.iterator(); iterator.hasNext();) {
            LogicModelItem lmi = (LogicModelItem) iterator.next();

            //for modules make sure they actually are "important states", otherwise ignore
            if (lmi instanceof LogicModelItem.ModuleItem) {
                // A module that is not an important state is skipped together with its whole
                // subtree.
                if (((LogicModelItem.ModuleItem) lmi).isImportantState()) {
                    //touch it
                } else {
                    //this modul is not an important state, ignore
                    continue;
                }
            }

            String dmk = ExpertDisplayUtil.getModelItemKey(lmi, formAccessKey);
            ModelItemDTO miDTO = (ModelItemDTO) dataModel.get(dmk);
            boolean touchChildren = false;

            if (miDTO == null) {
                miDTO = new ModelItemDTO(null, ModelItemDTO.STATE_OK);
                miDTO.setTouched();
                result.put(dmk, miDTO);
                touchChildren = true;
            } else {
                if (miDTO.getState() == ModelItemDTO.STATE_MISSINGVALUE) {
                    miDTO.setTouched();
                    result.put(dmk, miDTO);
                    touchChildren = true;
                } else if ((miDTO.getState() == ModelItemDTO.STATE_ERROR) || (miDTO.getState() == ModelItemDTO.STATE_WARNING)) { //else the children may be "hidden", too
                    touchChildren = true;
                }
            }

            // Modules recurse with the same access key; tables recurse once per stored row index
            // with an extended key.
            if (touchChildren && (lmi instanceof LogicModelItem.ModuleItem)) {
                result.putAll(touchModelItems(formAccessKey, lmi.getChildren(), dataModel));
            } else if (touchChildren && (lmi instanceof LogicModelItem.TableItem)) {
                // A DTO created just above has a null value, so a table absent from dataModel has
                // no rows to visit.
                Set unsortedRowIndices = (miDTO != null) && (miDTO.getValue() != null) ? (Set) miDTO.getValue() : null;

                if (unsortedRowIndices != null && unsortedRowIndices.size() > 0) {
                    String rowIndex;
                    String fak;

                    for (Iterator iterator2 = unsortedRowIndices.iterator(); iterator2.hasNext();) {
                        rowIndex = iterator2.next().toString();

                        // The key is rebuilt from formAccessKey for every row so row suffixes
                        // never pile up: "f" with row 3 becomes "f#3", and "f#1" with row 3
                        // becomes "f#1.3".
                        fak = formAccessKey;
                        if (fak.indexOf("#") == -1) {
                            fak = new StringBuffer().append(fak).append("#")
                                                    .toString();
                        }
                        fak = new StringBuffer().append(fak)
                                                .append((fak.endsWith("#")) ? new StringBuffer().append("").append(rowIndex).toString() : new StringBuffer().append(".").append(rowIndex)
                                                                                                                                             .toString())
                                                .toString();
                        result.putAll(touchModelItems(fak, lmi.getChildren(), dataModel));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Pairs one Bool or select item with the value that enables it and the editable items that
     * depend on it. One instance is shared by every dependant whose validator has the same
     * reference and expression.
     */
    private static class PreselectionItem {
        LogicModelItem logicModelItem;
        boolean enabledValue;
        List dependantItems = new ArrayList();

        public PreselectionItem(LogicModelItem logicModelItem, boolean enabledValue) {
            this.logicModelItem = logicModelItem;
            this.enabledValue = enabledValue;
        }

        public void addDependantItem(LogicModelItem lmi) {
            dependantItems.add(lmi);
        }

        public List getDependantItems() {
            return dependantItems;
        }

        public boolean getEnabledValue() {
            return enabledValue;
        }

        public LogicModelItem getLogicModelItem() {
            return logicModelItem;
        }
    }
}
