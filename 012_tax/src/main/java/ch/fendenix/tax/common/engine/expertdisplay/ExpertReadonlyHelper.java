/*
 * Decides whether a field is shown read-only by combining a given flag with transparency states
 * found in the data model. init inspects one logic item's validators once and remembers at most
 * two "pre-selection" items that a Transparent validator references. evaluateReadonlyMode then
 * checks, in order: the field's own transparency, each ancestor flagged readonly-if-transparent,
 * the remembered boolean or select item, and the remembered calc item against the validator's
 * boolean expression. init must run first for the last two checks; without it both fields stay
 * null and those checks are skipped.
 */
package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.modelitems.Bool;
import ch.fendenix.tax.common.engine.modelitems.Calc;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.validators.Transparent;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ExpertReadonlyHelper {

    private LogicModelItem preSelectionItem;
    private LogicModelItem calcPreSelectionItem;
    private boolean calcPreSelectionItemExpr;

    /**
     * Only editable items are inspected, and only Transparent validators whose single calc item is
     * a Reference. If several qualify, the later one overwrites what an earlier one set.
     */
    public void init(Map logicModelItems, LogicModelItem logicModelItem) {
        if (logicModelItem == null) {
            return;
        }
        List validators = logicModelItem.getValidators();
        if (!logicModelItem.isReadonly()
                && validators != null) {
            for (Iterator i = validators.iterator(); i.hasNext(); ) {
                Validator v = (Validator) i.next();
                if (v instanceof Transparent) {
                    Transparent t = (Transparent) v;
                    if (t.getCalcItems().size() == 1) {
                        CalcItem ci = (CalcItem) t.getCalcItems().iterator().next();
                        if (ci instanceof Reference) {
                            LogicModelItem preSel = (LogicModelItem) logicModelItems
                                    .get(((Reference) ci).getName());
                            if ((preSel instanceof Bool)
                                    || (preSel instanceof LogicModelItem.SelectItem)) {
                                preSelectionItem = preSel;
                            } else if (preSel instanceof Calc) {
                                calcPreSelectionItem = preSel;
                                calcPreSelectionItemExpr = t.getBooleanExpression();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each later check runs only while the result is still false, so a true from any check cannot
     * be undone. Keys for ancestors and pre-selection items are built by merging the item name
     * with dmk.
     */
    public boolean evaluateReadonlyMode(boolean predefinedReadonlyFlag,
            boolean readonlyIfTransparent,
            LogicModelItem logicModelItem,
            ModelItemDTO miDTO,
            String dmk,
            ExpertDisplayModel.ProtectedMap dataModel) {

        boolean result = predefinedReadonlyFlag;

        if (readonlyIfTransparent &&
                miDTO != null &&
                miDTO.getState() == ModelItemDTO.STATE_TRANSPARENT) {
            result = true;
        }
        if (!result && logicModelItem != null) {
            LogicModelItem lmi = logicModelItem.getParent();
            // Walks all ancestors up to the root; only those marked readonly-if-transparent are
            // looked up.
            while (lmi != null) {
                if (lmi.isReadonlyIfTransparent()) {
                    String s = EngineUtil.mergeModelKey(lmi.getName(), dmk);
                    ModelItemDTO mi = dataModel.get(s);
                    if (mi != null &&
                            mi.getState() == ModelItemDTO.STATE_TRANSPARENT) {
                        result = true;
                    }
                }
                lmi = lmi.getParent();
            }
        }
        if (!result && preSelectionItem != null) {
            String k = EngineUtil.mergeModelKey(preSelectionItem.getName(), dmk);
            ModelItemDTO mi = dataModel.get(k);
            if (mi != null &&
                    mi.getState() == ModelItemDTO.STATE_TRANSPARENT) {
                result = true;
            }
        }

        // Read-only when the calc value is a Boolean equal to the stored flag; for example, a
        // stored true with a TRUE value gives read-only, while a FALSE or non-Boolean value does
        // not.
        if (!result && calcPreSelectionItem != null) {
            String k = EngineUtil.mergeModelKey(calcPreSelectionItem.getName(), dmk);
            ModelItemDTO mi = dataModel.get(k);
            if (mi != null &&
                    mi.getValue() instanceof Boolean &&
                    (calcPreSelectionItemExpr ==
                            ((Boolean) mi.getValue()).booleanValue())) {
                result = true;
            }
        }

        return result;
    }
}
