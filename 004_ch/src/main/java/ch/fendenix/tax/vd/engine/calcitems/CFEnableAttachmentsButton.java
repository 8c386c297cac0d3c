/*
 * Enables or disables the main window's shared attachments action from a boolean operand and
 * pushes the same boolean back, so the value passes unchanged to later items.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.vd.attachment.AttachmentsAction;
import ch.fendenix.tax.vd.presentation.cd.VaudTaxWindow;

public class CFEnableAttachmentsButton implements CalcItem {


    @Override
    public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {

        boolean enableAttachements = StackUtil.getBoolean(stack);

        // The static action must be assigned before any evaluation, because a null field throws
        // NullPointerException on the next line.
        AttachmentsAction action = VaudTaxWindow.attachDocsAction;
        if (enableAttachements) {
            action.setEnabled(true);
        } else {
            action.setEnabled(false);
        }

        stack.push(enableAttachements);
    }

}
