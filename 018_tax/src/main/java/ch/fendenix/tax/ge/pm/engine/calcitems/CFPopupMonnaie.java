package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

/**
 * si la Monnaie est différente de CHF, affiche un message d'avertissement.
 * 
 */
public class CFPopupMonnaie implements CalcItem {
    /**
     * This flag is shared by all instances and never reset here. After the first evaluation in the
     * process, every later one can show the dialog.
     */
    public static boolean showMessage = false;
    private static final String MONNAIE_FONCT_DMK = "Declaration.Form1.MonnaieFonctionnelle";

    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
        Object currencValue = stack.pop();
        ModelItemDTO modelItem = TaxmeController.getInstance().getTmoCdSession().getDataModel().get(
            MONNAIE_FONCT_DMK);

        // Without this model item, or without a currency value, nothing is done, and showMessage
        // stays unchanged.
        if (modelItem == null || currencValue == null) {
            // field is not part of the current configuration (where the function is used).
            return;
        }

        Long currency = 1L;
        try {
            // A non-Long currency value aborts silently before showMessage is set.
            currency = (Long) currencValue;
        } catch (ClassCastException e) {
            return;
        }
        // message is only shown if the currency is different from CHF
        if (!(currency == 1L) && (modelItem.isTouched() && showMessage)) {
            DialogUtil.showWarningDialog(TaxmeController.getInstance().getShell(),
                "declaration.dialog.warning.monnaie");
        }
        // the first evaluation only enables the message for the following ones
        showMessage = true;
    }
}
