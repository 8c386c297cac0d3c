package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

/**
 * Extension to the {@link FunctionCopyValue} which treats an unset value as equal to a Long 0
 * and an unset old value as equal to any new value.
 */
public class FunctionCopyValueNumber extends FunctionCopyValue {

  /**
   * Only these constructors exist here, so forceTouched stays false.
   */
  public FunctionCopyValueNumber(final Reference itemToSynchronize) {
    super(itemToSynchronize);
  }

  public FunctionCopyValueNumber(final Reference itemToSynchronize, final String warning) {
    super(itemToSynchronize, warning);
  }

  @Override
  protected boolean valueEquals(final ModelItemDTO modelItemDTO, final ModelItemDTO oldModelItem) {
    Object vOld = (oldModelItem == null) ? null : oldModelItem.getValue();
    final Object vNew = modelItemDTO.getValue();

    if (vOld == null && vNew == null) {
      return true;
    }

    // an unset old value counts as equal to any new value
    if (vOld == null && vNew != null) {
      return true;
    }

    // an unset new value only equals an old Long 0
    if (vOld != null && vNew == null) {

      if (!(vOld instanceof Long)) {
        return false;
      }

      Long vOldNumber = (Long) vOld;
      return vOldNumber.equals(0L);
    }

    return vOld.equals(vNew);
  }
}
