package ch.fendenix.tax.common.presentation.cd.items.common;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * AItem
 */
public abstract class AItem
{
    /**
     * These colors are looked up once, when the class loads, so the registry must already hold
     * these keys before any subclass is first used.
     */
    protected static final Color WHITE = GuiUtil.getColorRegistry().get("color.white");

    protected static final Color BLACK = GuiUtil.getColorRegistry().get("color.black");

    protected static final Color GREY = GuiUtil.getColorRegistry().get("color.grey");

    protected static final Color GREY_DARK = GuiUtil.getColorRegistry().get("color.grey.dark");

    protected static final Color GREY_LIGHT = GuiUtil.getColorRegistry().get("color.grey.light");

    protected static final Color RED = GuiUtil.getColorRegistry().get("color.red");

    protected static final Color YELLOW = GuiUtil.getColorRegistry().get("color.yellow");

    /**
     * This registry is shared by all items, so each icon is loaded once and then reused by every
     * instance.
     */
    private static final ImageRegistry imageRegistry = new ImageRegistry();

    /**
     * Get the icon for the given icon name. If the given name is null, null is returned. If the icon is not already added
     * to the SWT image registry, it is added. Returns registered image.
     *
     * @param name, name of the icon located in a specified directory.
     *
     * @return Image, the held image.
     */
    protected Image getImage(String name)
    {
        if (name == null)
        {
            return null;
        }

        // The icon source is read from the controller singleton, which must exist before any icon
        // is requested.
        return GuiUtil.getImage(TaxmeController.getInstance().getIconSource(), name, imageRegistry);
    }

    /**
     * returns with a colored image depending on state
     * @param state
     * @return Image
     */
    protected Image getStateImage(int state)
    {
        return GuiUtil.createStateImage(state, true);
    }
}
