/*
 * Builds the button bar under a wizard form and decides, on each setContent call, which of three
 * button groups it holds: previous/next, OK/cancel, or the single wizard-link exit button. Each
 * group is created lazily, then kept and re-initialised while it is needed. Once it is not needed
 * it is disposed and set to null, so a later call creates it anew.
 */
package ch.fendenix.tax.common.presentation.cd.wizard;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.layout.SimpleBorderData;
import ch.fendenix.tax.common.presentation.cd.layout.SimpleBorderLayout;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import org.eclipse.swt.SWT;

public class FormNavigationPart extends Composite {
    /**
     * Shared by every instance and read only when an OK/cancel or wizard-link group is created, so
     * a change affects only groups created afterwards, not ones already placed.
     */
    private static int okCancelPos = 1;

    public static void setOkCancelPostion(int pos) {
        okCancelPos = pos;
    }

    private OkCancelButtonsComposite okCancelButtons;
    private PreviousNextButtonsComposite prevNextButtons;
    private WizardLinkButtonsComposite wizardLinkButtons;

    public FormNavigationPart(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new SimpleBorderLayout());
    }

    public void setContent(WizardDisplayInfoDTO wizardDisplayInfoDTO) {
        final TaxmeController ctrl = TaxmeController.getInstance();
        final WizardDisplayInfoDTO.FormItemDTO formItemDTO = wizardDisplayInfoDTO.getFormItemDTO();
        // The back key comes from the controller's current display info, not from the argument.
        final String backKey = TaxmeController.getInstance().getWizardDisplayInfoDTO().getBackKey();
        boolean wizardLinkBase = false;
        // True only inside a wizard link whose link key equals the current data model key; in that
        // case only the exit button is shown.
        if (ctrl.isInWizardLink()) {
        	wizardLinkBase = ctrl.getWizardLinkDmk().equals(ctrl.getDataModelKey());
        }
        // Worked cases outside a link base: no back key and not a table entry gives previous/next
        // only; no back key on a table entry gives OK/cancel only; a back key gives both groups.
        if (wizardLinkBase || backKey == null && formItemDTO.getIsTableEntry()) {
            if (prevNextButtons != null) {
                prevNextButtons.dispose();
                prevNextButtons = null;
            }
        }
        else {
            if (prevNextButtons == null) {
                prevNextButtons = new PreviousNextButtonsComposite(this);
                prevNextButtons.setLayoutData(new SimpleBorderData(0));
            }
            prevNextButtons.init(wizardDisplayInfoDTO);
        }
        if (!wizardLinkBase && (backKey != null || formItemDTO.getIsTableEntry())) {
            if (okCancelButtons == null) {
                okCancelButtons = new OkCancelButtonsComposite(this);
                okCancelButtons.setLayoutData(new SimpleBorderData(okCancelPos));
            }
            okCancelButtons.init(formItemDTO);
        }
        else {
            if (okCancelButtons != null) {
                okCancelButtons.dispose();
                okCancelButtons = null;
            }
        }
        
        if (wizardLinkBase) {
        	if (wizardLinkButtons == null) {
        		wizardLinkButtons = new WizardLinkButtonsComposite(this);
        		wizardLinkButtons.setLayoutData(new SimpleBorderData(okCancelPos));
        	}
        	wizardLinkButtons.init(formItemDTO);
        }
        else {
        	if (wizardLinkButtons != null) {
        		wizardLinkButtons.dispose();
        		wizardLinkButtons = null;
        	}
        }
    }
}
