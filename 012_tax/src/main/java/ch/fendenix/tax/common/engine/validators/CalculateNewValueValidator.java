package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * This validator calculates the new value of an item. It is used mainly
 * within an InputText or a Select logic model item. Do not use it in a
 * OutputText because the current implementation always sets the new value
 * even if it equals the previous value.
 * If no noNewValueResult is given, a null new value is ignored; otherwise a
 * new value equal to noNewValueResult is ignored. All referenced items are
 * registered as listeners on the new value.
 */
public class CalculateNewValueValidator implements Validator {

    private CalcItem[] calcItems = null;
    private boolean alwaysTouch = false;
    private String noNewValueResult;

    /**
     * Create a new instance of this validator.
     * @param aCalcItems an array of CalcItems
     */
    public CalculateNewValueValidator(CalcItem[] aCalcItems) {
        this(aCalcItems, null);
    }
    
    /**
     * Create a new instance of this validator.
     * @param aCalcItems an array of CalcItems
     * @param aNoNewValueResult
     *            String representing the result of the evalutation which should NOT be a valid new value
     */
    public CalculateNewValueValidator(CalcItem[] aCalcItems, String aNoNewValueResult) {
        super();
        calcItems = aCalcItems;
        noNewValueResult = aNoNewValueResult;
    }
    
    /**
     * Create a new instance of this validator.
     * When alwaysTouch is true, the item is always touched after the new
     * value has been calculated and set.
     * @param aCalcItems an array of CalcItems
     * @param alwaysTouch see description above.
     */
    public CalculateNewValueValidator(CalcItem[] aCalcItems, boolean alwaysTouch) {
        this(aCalcItems);
        this.alwaysTouch = alwaysTouch;
    }

    /* (non-Javadoc)
     * @see ch.fendenix.tax.common.engine.Validator#initializeReferences(java.util.Map,
     *      ch.fendenix.tax.common.engine.LogicModelItem)
     */
    public void initializeReferences(Map aLogicModel,
        LogicModelItem aLogicModelItem)
        throws InvalidModelException {

        for (int i = 0; i < calcItems.length; i++) {
            CalcItem ci = calcItems[i];
            if (ci instanceof Reference) {
                ((Reference)ci).registerListenerOnReference(aLogicModel, aLogicModelItem, false);
            }
        }
    }

    /* (non-Javadoc)
     * @see ch.fendenix.tax.common.engine.Validator#validate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap,
     *      java.lang.String, ch.fendenix.tax.common.transfer.dto.ModelItemDTO)
     */
    public ModelItemDTO validate(LogicModelItem.ProtectedMap aDataModel,
        String aDataModelKey,
        ModelItemDTO aModelItemDTO) {
        ModelItemDTO result = aModelItemDTO;

        // A new stack for each call, so results never leak between evaluations.
        FastStack stack = new FastStack();
        for (int i = 0; i < calcItems.length; i++) {
            calcItems[i].evaluate(aDataModel, stack, aDataModelKey);
        }
        // Only the top of the stack counts; anything left below it is discarded, and an empty
        // stack means null.
        Object calcItemsResult = stack.size() > 0 ? stack.pop() : null;
        
        boolean newValue = false;
        if (noNewValueResult == null) {
            // calcItemsResult may not be null
            newValue = calcItemsResult != null;
        } else {
            // calcItemsResult may not be equal to noNewValueResult
            newValue = !(noNewValueResult.equals(calcItemsResult));
        }
        
        // The value is replaced even when it equals the old one, which is why this validator
        // should not be used on an OutputText.
        if (newValue) {
            result = aModelItemDTO.clone(calcItemsResult);
            if (alwaysTouch) {
                result.setTouched();
            }
        }
        return result;
    }
}
