/*
 * Base class for items, offering colour constants and helpers that fetch named icons and state
 * images.
 */
package ch.fendenix.tax.common.presentation.cd.items.common;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public abstract class AItem
{
	/**
	 * The colours are looked up once, when the class is first initialised, so the colour registry
	 * must be ready before any subclass loads.
	 */
	protected static final Color WHITE = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE);

	protected static final Color BLACK = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_BLACK);

	protected static final Color GREY = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY);

	protected static final Color GREY_DARK = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY_DARK);

	protected static final Color GREY_LIGHT = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY_LIGHT);

	protected static final Color RED = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED);

	protected static final Color YELLOW = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_YELLOW);

	/**
	 * A single static registry is shared by every item of every subclass and passed to each
	 * GuiUtil.getImage call.
	 */
	private static final ImageRegistry imageRegistry = new ImageRegistry();

	protected Image getImage(String name)
	{
		if (name == null)
		{
			// A null name gives no image and skips the lookup.
			return null;
		}
		return GuiUtil.getImage(TaxmeController.getInstance().getIconSource(), name, imageRegistry);
	}

	protected Image getStateImage(int state)
	{
		// Every item calls this with the second argument fixed to true.
		return GuiUtil.createStateImage(state, true);
	}

}
