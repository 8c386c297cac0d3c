/*
 * Adapts a button DTO from the expert display info to the button item interface by forwarding its
 * uri, key, command and value data model keys unchanged. The icon name goes through the inherited
 * image lookup, which yields null when the DTO names no icon. The target is always null, and the
 * button always asks to be moved to the foreground.
 */
package ch.fendenix.tax.common.presentation.cd.items.expert;

import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import org.eclipse.swt.graphics.Image;

/**
 * EButtonItem
 * 
 */
public class EButtonItem extends AExpertItem implements IButtonItem {
    private ExpertDisplayInfoDTO.ButtonDTO item;

    public EButtonItem(ExpertDisplayInfoDTO.ButtonDTO item, float zoom) {
        super(item, zoom);

        this.item = item;
    }

    @Override
    public String getUri() {
        return item.getUri();
    }

    @Override
    public String getNameKey() {
        return item.getKey();
    }

    @Override
    public boolean isEnabled() {
        // state 11: disabled
        return item.getState() != 11;
    }

    @Override
    public String getCommandDmk() {
        return item.getCommandDmk();
    }

    @Override
    public String getValueDmk() {
        return item.getValueDmk();
    }

    @Override
    public String getTarget() {
        return null;
    }

    @Override
    public Image getIcon() {
        return getImage(item.getIcon());
    }

    @Override
    public boolean isMoveToForeground() {
        return true;
    }

    @Override
    public ExpertDisplayInfoDTO.ButtonDTO getItem() {
        return item;
    }
}
