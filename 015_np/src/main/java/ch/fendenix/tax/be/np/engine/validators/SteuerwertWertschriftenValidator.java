/*
 * Warns when a security's tax value does not exceed the value read through ertragRef. validate
 * compares this item's Long value with that value. If the tax value is less than or equal to it,
 * validate returns a clone in warning state with message key warning.ws.maxertrag and the ertrag
 * value as argument. No warning is given for positions whose dissolution date falls in the tax
 * year, for missing values, or when both values are zero. The private getters read other items
 * under the same data model key and cast them to Date, Long or Number.
 */
package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class SteuerwertWertschriftenValidator implements Validator {

    private Reference datumAufloesungRef;
    private Reference ertragRef;
    private Reference steuerjahrRef;
    private String message = "warning.ws.maxertrag";

    /**
     * The second argument is stored as ertragRef and is the value the tax value is compared
     * against.
     */
    public SteuerwertWertschriftenValidator(Reference datumAufloesung, Reference steuerwert, Reference steuerjahr) {
        this.datumAufloesungRef = datumAufloesung;
        this.ertragRef = steuerwert;
        this.steuerjahrRef = steuerjahr;
    }

    @Override
    public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
        datumAufloesungRef.registerListenerOnReference(logicModel, logicModelItem, false);
        ertragRef.registerListenerOnReference(logicModel, logicModelItem, false);
        steuerjahrRef.registerListenerOnReference(logicModel, logicModelItem, false);
    }

    @Override
    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

        // Im Steuerjahr aufgeloeste Positionen werden nicht geprueft
        Date datumAufloesung = getDatumAufloesung(dataModel, dataModelKey);

        if (datumAufloesung != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(datumAufloesung);
            // The year is taken in the JVM's default time zone. A missing tax year becomes 0, so
            // no dissolution year matches and the check goes on. Example: a position dissolved in
            // 2021 with tax year 2021 returns the DTO unchanged.
            if (cal.get(Calendar.YEAR) == getSteuerjahr(dataModel, dataModelKey)) {
                return modelItemDTO;
            }
        }

        Long ertrag = getErtrag(dataModel, dataModelKey);
        // Warnung, wenn der Steuerwert den Ertrag nicht uebersteigt
        Long steuerwert = null;
        if (modelItemDTO != null) {
            steuerwert = (Long) modelItemDTO.getValue();
        }
        if (ertrag == null || steuerwert == null) {
            return modelItemDTO;

        } else {
            long ertragAsLong = ertrag.longValue();
            long steuerwertAsLong = steuerwert.longValue();
            // Both values zero are accepted, but a tax value of 0 with a positive ertrag still
            // warns.
            if (steuerwertAsLong == 0 && ertragAsLong == 0) {
                return modelItemDTO;
            }
            // Example: a tax value of 1000 against an ertrag of 1200 warns, while 1300 against
            // 1200 passes.
            if (steuerwertAsLong <= ertragAsLong) {
                return modelItemDTO.clone(ModelItemDTO.STATE_WARNING, message, ertrag, MessageItemDTO.TYPE_WARNING);
            }
        }
        return modelItemDTO;
    }

    private Object getModelItemValue(Reference ref, LogicModelItem.ProtectedMap dataModel, String dataModelKey) {
        ModelItemDTO mi = dataModel.get(EngineUtil.mergeModelKey(ref.getName(), dataModelKey));
        if (mi != null) {
            return mi.getValue();
        }
        return null;
    }

    private Date getDatumAufloesung(LogicModelItem.ProtectedMap dataModel, String dataModelKey) {
        return (Date) getModelItemValue(datumAufloesungRef, dataModel, dataModelKey);
    }

    private Long getErtrag(LogicModelItem.ProtectedMap dataModel, String dataModelKey) {
        return (Long) getModelItemValue(ertragRef, dataModel, dataModelKey);
    }

    private int getSteuerjahr(LogicModelItem.ProtectedMap dataModel, String dataModelKey) {
        Number value = (Number) getModelItemValue(steuerjahrRef, dataModel, dataModelKey);
        if (value == null) {
            // Returning 0 instead of null keeps the int comparison in validate from unboxing a
            // null.
            return 0;
        }
        return value.intValue();
    }
}
