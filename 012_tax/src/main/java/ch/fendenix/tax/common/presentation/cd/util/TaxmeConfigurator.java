package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.presentation.bd.cd.AbstractDvbTaxCdSessionImpl;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.PrintableActionBase;
import ch.fendenix.tax.common.presentation.cd.dialog.PrintDialog;
import ch.fendenix.tax.common.presentation.cd.wizard.OkCancelButtonsComposite;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import org.eclipse.swt.graphics.RGB;

@SuppressWarnings("UtilityClass")
public final class TaxmeConfigurator {

    private TaxmeConfigurator() {
    
    }

    public static void setExpertModeEnabled(boolean enabled) {
        TaxmeConfig.setExpertModeEnabled(enabled);
    }

    public static void setDataResource(DataResource dataResource) {
        TaxmeConfig.setDataResource(dataResource);
    }

    public static void registerButtonCommand(String commandName, ButtonCommand command) {
        ButtonCommands.register(commandName, command);
    }

    public static void registerPrintAction(PrintableActionBase action) {
        ActionRegistry.getInstance().addPrintAction(action);
    }

    public static void registerLawAction(ActionBase action) {
        ActionRegistry.getInstance().addLawActions(action);
    }

    public static void registerDocumentAction(ActionBase action) {
        ActionRegistry.getInstance().addDocumentAction(action);
    }

    /**
     * setzt die Inittreanteit Werte, in Abhängigkeit von diesen werden die Wizard erzeugt
     */
    public static void setSpecificInitValues(Map<String, ModelItemDTO> initValues) {
        AbstractDvbTaxCdSessionImpl.setSpecificInitValues(initValues);
    }
    
    /**
     * setzt die Implementation für dateispezifische Sachen wie den Dateinamen
     */
    public static void setTaxFileConfig(TaxFileConfig taxFileConfig) {
        // Can succeed only once per run, because TaxFileConfig.setInstance rejects a second
        // instance.
        TaxFileConfig.setInstance(taxFileConfig);
    }
    
    /**
     * Legt fest, Andern, Weiter und Fertig Button erst klickbar werden nur wenn alle Subnavigationen angeklickt worden sind
     */
    public static void setOkOnlyEnabledIfAllSubNavItemsTouched(boolean flag) {
        OkCancelButtonsComposite.setOkOnlyEnabledIfAllSubNavItemsTouched(flag);
    }

    /**
     * Hiermit wird festgelegt ob beim Drucken nachher jedes mal auf wiederholen gedrückt werden kann
     */
    public static void setAllowMultipleWizardPrint(boolean allowMultiple) {
        PrintDialog.setAllowMultipleWizardPrint(allowMultiple);
    }

    /**
     * @param colorName   key the color registry, usually the color name
     * @param color       the rgb color definitions
     */
    public static void registerColor(String colorName, RGB color) {
        // Colours are stored under colorName in the shared GuiUtil colour registry.
        GuiUtil.getColorRegistry().put(colorName, color);
    }
    
    /**
     * @return dem Standardalignement der Labels in den Wizardseiten, default ist "left"
     */
    public static String getDefaultLabelAlignment() {
        // Reads "label.default.alignment" from TaxmeConfig and returns "left" when the key is not
        // set.
        return TaxmeConfig.getString("label.default.alignment", "left");
    }

}
