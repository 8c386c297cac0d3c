package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;
import java.util.Set;

/**
 * This validator handles the kanton selection in annexe J. It ensures that every kanton is only selected once.
 */
public class KantonsAuswahlInterkantonaleSteuerteilungValidator implements Validator {
    private final Reference formTable;
    private final Reference kantonA;
    private final Reference kantonB;
    private final Reference kantonC;
    private final Reference kantonD;
    private final Reference kantonE;

    private static final String ERROR_ANNEXE_J_AJ_KANTON_DOPPELT_DEFINIERT = "error.AnnexeJ.AJ.kantonDoppeltDefiniert";

    /**
     *
     * @param formTable Refernce to the table with the inter cantonal tax shareing.
     * @param kantonA Reference to the first kantonReferenz.
     * @param kantonB Reference to the second kantonReferenz.
     * @param kantonC Reference to the third kantonReferenz.
     * @param kantonD Reference to the fourth kantonReferenz.
     * @param kantonE Reference to the fifth kantonReferenz.
     */
    public KantonsAuswahlInterkantonaleSteuerteilungValidator(Reference formTable, Reference kantonA, Reference kantonB, Reference kantonC, Reference kantonD, Reference kantonE){
        this.formTable= formTable;
        this.kantonA = kantonA;
        this.kantonB = kantonB;
        this.kantonC = kantonC;
        this.kantonD = kantonD;
        this.kantonE = kantonE;

    }

    /**
     * Registers the kanton references to listen for changes.
     */
    @Override
    public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
        // Each reference is checked before it is registered, so a null reference fails model setup
        // and not validation.
        if (this.kantonA == null) {
            throw new InvalidModelException(this.getClass().getName() + ": reference must not be null");
        }
        this.kantonA.registerListenerOnReference(logicModel, logicModelItem, true);

        if (this.kantonB == null) {
            throw new InvalidModelException(this.getClass().getName() + ": reference must not be null");
        }
        this.kantonB.registerListenerOnReference(logicModel, logicModelItem, true);

        if (this.kantonC == null) {
            throw new InvalidModelException(this.getClass().getName() + ": reference must not be null");
        }
        this.kantonC.registerListenerOnReference(logicModel, logicModelItem, true);

        if (this.kantonD == null) {
            throw new InvalidModelException(this.getClass().getName() + ": reference must not be null");
        }
        this.kantonD.registerListenerOnReference(logicModel, logicModelItem, true);

        if (this.kantonE == null) {
            throw new InvalidModelException(this.getClass().getName() + ": reference must not be null");
        }
        this.kantonE.registerListenerOnReference(logicModel, logicModelItem, true);
    }

    /**
     * This validator loops over the table rows and checks if the value of the model item DTO is also selected
     * in any other kanton item of the table. If this is the case, the modelitemDTO is set to error,
     * otherwise it is returned unchanged.
     */
    @Override
    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

        // Kanton values are expected to be Long. Any other type throws a ClassCastException here
        // and in the per-field reads below.
        Long curentValueKanton = (Long) modelItemDTO.getValue();
        ModelItemDTO result = modelItemDTO;

        // The table is read by its bare name, so keys are built from the top-level table and not
        // relative to dataModelKey.
        ModelItemDTO miDTO = dataModel.get(formTable.getName());
        if (miDTO != null && miDTO.getValue() != null) {
            Set annexeJSet = (Set) miDTO.getValue();
            // annexeJKey is the "row number"
            String annexeJKeyMin = null; // smallest row number, not used further
            for (Object anAnnexeJSet : annexeJSet) {
                String annexeJKey = anAnnexeJSet.toString();
                // The row keys must be numeric strings. Otherwise parseLong throws even though the
                // minimum is never used.
                if (annexeJKeyMin == null || Long.parseLong(annexeJKey) < Long.parseLong(annexeJKeyMin)) {
                    annexeJKeyMin = annexeJKey;
                }

                // check if the kanton is the same: every kanton may only be selected once
                if (curentValueKanton != null) {
                    // for the given entry, retrieve the source reference value
                    String keyKantonA = EngineUtil.mergeModelKey(kantonA.getName(), formTable.getName() + "." + annexeJKey);
                    ModelItemDTO kantonADTO = dataModel.get(keyKantonA);
                    Long valueKantonA = (kantonADTO != null) ? (Long) kantonADTO.getValue() : null;

                    // now check against the destination value
                    if (valueKantonA != null && !keyKantonA.equals(dataModelKey) && valueKantonA.equals(curentValueKanton)) {
                        // The first duplicate returns immediately with STATE_ERROR and the error key.
                        // The remaining rows and fields are not checked.
                        result = result.clone(ModelItemDTO.STATE_ERROR, ERROR_ANNEXE_J_AJ_KANTON_DOPPELT_DEFINIERT, null, MessageItemDTO.TYPE_ERROR);
                        return result;
                    }

                    String keyKantonB = EngineUtil.mergeModelKey(kantonB.getName(), formTable.getName() + "." + annexeJKey);
                    ModelItemDTO kantonBDTO = dataModel.get(keyKantonB);
                    Long valueKantonB = (kantonBDTO != null) ? (Long) kantonBDTO.getValue() : null;

                    // now check against the destination value
                    if (valueKantonB != null && !keyKantonB.equals(dataModelKey) && valueKantonB.equals(curentValueKanton)) {
                        result = result.clone(ModelItemDTO.STATE_ERROR, ERROR_ANNEXE_J_AJ_KANTON_DOPPELT_DEFINIERT, null, MessageItemDTO.TYPE_ERROR);
                        return result;
                    }

                    String keyKantonC = EngineUtil.mergeModelKey(kantonC.getName(), formTable.getName() + "." + annexeJKey);
                    ModelItemDTO kantonCDTO = dataModel.get(keyKantonC);
                    Long valueKantonC = (kantonCDTO != null) ? (Long) kantonCDTO.getValue() : null;

                    // now check against the destination value
                    if (valueKantonC != null && !keyKantonC.equals(dataModelKey) && valueKantonC.equals(curentValueKanton)) {
                        result = result.clone(ModelItemDTO.STATE_ERROR, ERROR_ANNEXE_J_AJ_KANTON_DOPPELT_DEFINIERT, null, MessageItemDTO.TYPE_ERROR);
                        return result;
                    }

                    String keyKantonD = EngineUtil.mergeModelKey(kantonD.getName(), formTable.getName() + "." + annexeJKey);
                    ModelItemDTO kantonDDTO = dataModel.get(keyKantonD);
                    Long valueKantonD = (kantonDDTO != null) ? (Long) kantonDDTO.getValue() : null;

                    // now check against the destination value
                    if (valueKantonD != null && !keyKantonD.equals(dataModelKey) && valueKantonD.equals(curentValueKanton)) {
                        result = result.clone(ModelItemDTO.STATE_ERROR, ERROR_ANNEXE_J_AJ_KANTON_DOPPELT_DEFINIERT, null, MessageItemDTO.TYPE_ERROR);
                        return result;
                    }

                    String keyKantonE = EngineUtil.mergeModelKey(kantonE.getName(), formTable.getName() + "." + annexeJKey);
                    ModelItemDTO kantonEDTO = dataModel.get(keyKantonE);
                    Long valueKantonE = (kantonEDTO != null) ? (Long) kantonEDTO.getValue() : null;

                    // now check against the destination value
                    if (valueKantonE != null && !keyKantonE.equals(dataModelKey) && valueKantonE.equals(curentValueKanton)) {
                        result = result.clone(ModelItemDTO.STATE_ERROR, ERROR_ANNEXE_J_AJ_KANTON_DOPPELT_DEFINIERT, null, MessageItemDTO.TYPE_ERROR);
                        return result;
                    }
                }

            }
        }

        return result;
    }
}
