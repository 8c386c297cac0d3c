/*
 * Computes a property tax amount that applies only in the canton of Bern. validate reads the
 * official value, canton, municipality and tax year under the same data model key, then looks up
 * the year's rate table from the DataResource. It stores the official value times the
 * municipality's property rate, divided by 1000 and rounded. initializeReferences runs before
 * validate and registers all five references. A missing or non-numeric official value, or a
 * municipality that is missing or in error state, clears the value. Another canton, or a missing
 * year, table or rate, leaves the incoming DTO unchanged.
 */
package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.SteuersatzDTO;

import java.util.Map;

public class LiegenschaftSteuerKantonBern implements Validator {
    private DataResource dataResource = null;
    private Reference steuerjahr;
    private Reference kanton;
    private Reference gemeinde;
    private Reference amtlicherWert;
    private Reference baujahr;

    private LogicModelItem thisItem;

    public LiegenschaftSteuerKantonBern(DataResource dataResource, Reference steuerjahr,
        Reference kanton, Reference gemeinde, Reference amtlicherWert,
        Reference baujahr) {
        super();
        this.dataResource = dataResource;
        this.steuerjahr = steuerjahr;
        this.kanton = kanton;
        this.gemeinde = gemeinde;
        this.amtlicherWert = amtlicherWert;
        this.baujahr = baujahr;
    }

    @Override
    public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
        steuerjahr.registerListenerOnReference(logicModel, logicModelItem, false);
        kanton.registerListenerOnReference(logicModel, logicModelItem, false);
        gemeinde.registerListenerOnReference(logicModel, logicModelItem, false);
        amtlicherWert.registerListenerOnReference(logicModel, logicModelItem, false);
        baujahr.registerListenerOnReference(logicModel, logicModelItem, false);

        thisItem = logicModelItem;
    }

    @Override
    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {


        ModelItemDTO amtlicherWertDTO = dataModel
            .get(EngineUtil.mergeModelKey(amtlicherWert.getName(), dataModelKey));
        if (amtlicherWertDTO == null || !(amtlicherWertDTO.getValue() instanceof Number)) {
            // clone(null) returns the DTO with its value set to null instead of keeping the
            // previous amount.
            return modelItemDTO.clone(null);
        }

        // gilt nur fuer den Kanton Bern
        ModelItemDTO kantonDTO = dataModel
            .get(EngineUtil.mergeModelKey(kanton.getName(), dataModelKey));
        if (kantonDTO == null || !"BE".equals(kantonDTO.getValue())) {
            return modelItemDTO;
        }

        ModelItemDTO gemeindeDTO = dataModel
            .get(EngineUtil.mergeModelKey(gemeinde.getName(), dataModelKey));
        if (gemeindeDTO != null && gemeindeDTO.getState() != ModelItemDTO.STATE_ERROR) {
            ModelItemDTO steuerjahrDTO = dataModel
                .get(EngineUtil.mergeModelKey(steuerjahr.getName(), dataModelKey));
            if (steuerjahrDTO == null) {
                return modelItemDTO;
            }

            // The rate table for the tax year maps each municipality value to its SteuersatzDTO.
            Map tarifMap = dataResource.get("steuersatz", steuerjahrDTO.getValue(), null);
            if (tarifMap != null) {
                SteuersatzDTO steuersatzDTO = (SteuersatzDTO) tarifMap.get(gemeindeDTO.getValue());
                if (steuersatzDTO!= null) {
                    // The official value is first truncated to a whole number. Example: 450000
                    // with a property rate of 1.5 gives 675000, which divided by 1000 is 675.
                    double result = ((Number) amtlicherWertDTO.getValue()).longValue() *
                        steuersatzDTO.getLiegenschaft();

                    if(result!=0){
                        result/=1000;
                    }

                    // Math.round turns the double into a long and rounds halves up, so 674.5
                    // becomes 675.
                    modelItemDTO = modelItemDTO.clone(Math.round(result));
                }
            }
        } else {
            return modelItemDTO.clone(null);
        }

        return modelItemDTO;
    }
}
