package ch.fendenix.tax.common.presentation.cd.builders.wizard;

import ch.fendenix.tax.common.presentation.cd.builders.common.ButtonBuilder;
import ch.fendenix.tax.common.presentation.cd.items.wizard.WButtonItem;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.ButtonDTO;

import org.eclipse.swt.widgets.Table;

/**
 * IControlBuilder for Buttons in a Wizard
 */
public class WButtonBuilder extends ButtonBuilder
{
    /** DTO for this Button */
    private ButtonDTO buttonDTO = null;

    /**
     * initialize with DTO
     * @param buttonDTO the button to display
     */
    public void init(ButtonDTO buttonDTO)
    {
        this.buttonDTO = buttonDTO;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createControl()
    {
        // The item is built here rather than in init because parent is only known once the builder
        // is placed; the flag tells the item whether it sits inside a Table.
        super.init(new WButtonItem(buttonDTO, parent instanceof Table));
        super.createControl();
    }
}
