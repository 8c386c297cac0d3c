/*
 * Replaces an incoming value with a rate read from a Select item, but only when the incoming value
 * is null or equals the value already stored for this item. The rate is the option text of
 * whatever key the referenced Select currently holds, parsed as a Double. initializeReferences
 * must run before validate, because it sets thisItem, which validate uses to build its lookup key.
 */
package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.modelitems.Select;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.Map;

import javax.annotation.Nonnull;

public class TauxCapitalisationCalc implements Validator {

  private Reference itemToSynchronize = null;
  private LogicModelItem thisItem = null;

  /**
   * The reference must point to a Select item, because validate casts its target to Select.
   */
  public TauxCapitalisationCalc(Reference _itemToSynch) {
    itemToSynchronize = _itemToSynch;
  }

  @Override
  public void initializeReferences(Map<String, LogicModelItem> logicModel,
      LogicModelItem logicModelItem) throws InvalidModelException {
    itemToSynchronize.registerListenerOnReference(logicModel, logicModelItem, false);
    thisItem = logicModelItem;

  }

  @Override
  public ModelItemDTO validate(@Nonnull LogicModelItem.ProtectedMap dataModel,
      @Nonnull String dataModelKey, @Nonnull ModelItemDTO modelItemDTO) {
    //Only recalculate when this item's own value is unchanged or empty
    ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(thisItem.getName(), dataModelKey));
    Object vOld = miDTO == null ? null : miDTO.getValue();
    Object vNew = modelItemDTO.getValue();
    // Null-safe comparison: two nulls count as equal, so an unset item fed a null value is
    // recalculated.
    boolean equals = vOld == null ? vNew == null : vOld.equals(vNew);
    // A value the user changed to something new and non-null is returned untouched; an unchanged
    // or cleared value is overwritten from the Select.
    if (equals || modelItemDTO.getValue() == null) {
      miDTO = dataModel.get(EngineUtil.mergeModelKey(itemToSynchronize.getName(), dataModelKey));
      if (miDTO != null && miDTO.getValue() != null) {

        // The Select's stored value is used as the option key.
        String miDTOKey = miDTO.getValue().toString();
        Select tauxCapitalisationSelect = (Select) itemToSynchronize.getReference();
        OptionItemsDTO tauxCapitalisationOptionItems = tauxCapitalisationSelect.getOptionItems(dataModel, dataModelKey);

        if (!(tauxCapitalisationOptionItems.getOptionKeys().isEmpty())
            && tauxCapitalisationOptionItems.get(miDTOKey) != null) {
          //IMPORTANT!!!!!! This Logic refers only to the option strings containing a number Value...
          Double tauxCapitalisation = Double.valueOf(tauxCapitalisationOptionItems.get(miDTOKey).getText().toString());
          // For an option whose text is "5.5", the result is a clone holding 5.5 and marked
          // touched.
          modelItemDTO = modelItemDTO.clone(tauxCapitalisation).cloneTouched();
        }
      }
    }
    // Falls back to the unmodified DTO when the Select has no value, no options or no option for
    // that key.
    return modelItemDTO;
  }
}
