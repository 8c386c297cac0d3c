package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.Locale;
import java.util.Set;

/**
 *
 * @see  ExpertFormItem
 */
class SimpleFormElement implements ExpertFormItem.FormElement {

    /**
     * Languages may be null, meaning the element shows in every language.
     */
    public SimpleFormElement(ExpertDisplayInfoDTO.ItemDTO item, Set languages, int printMode, boolean inputItem) {
        this.item = item;
        this.inputItem = inputItem;
        this.languages = languages;
        this.printMode = printMode;
    }

    /**
     * Returns the fixed item, independent of the request context.
     *
     * @see  ExpertFormItem.FormElement#getItemDTO(ExpertDisplayModel.RequestContext)
     */
    public ExpertDisplayInfoDTO.ItemDTO getItemDTO(ExpertDisplayModel.RequestContext rc) throws InvalidModelItemKeyException {
        return item;
    }

    /**
     * Enabled for every language if no languages are configured or the locale has no language.
     *
     * @see  ExpertFormItem.FormElement#isEnabledForLanguage(java.util.Locale)
     */
    public boolean isEnabledForLanguage(Locale locale) {
        // A null language set, a null locale or a null language all enable the element, so only an
        // explicit set can hide it.
        if ((languages != null) && (locale != null) && (locale.getLanguage() != null)) {
            return languages.contains(locale.getLanguage());
        } else {
            return true;
        }
    }

    /**
     * The argument is the requested mode, not this element's print mode; the field is reached
     * through this.
     */
    public boolean isEnabledForMode(int printMode) {
        // mode 1 is the input mode, print mode 0 means not printed
        if (printMode == ExpertDisplayInfoDTO.MODE_INPUT) {
            // In input mode only the inputItem flag decides, and the configured print mode is
            // ignored.
            return inputItem;
        }

        // In any other mode the element shows unless its own print mode is 0.
        return this.printMode != 0;
    }


    private ExpertDisplayInfoDTO.ItemDTO item;
    private Set languages;
    private int printMode;
    private boolean inputItem;
}
