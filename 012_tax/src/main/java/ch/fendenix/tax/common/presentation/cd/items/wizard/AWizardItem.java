package ch.fendenix.tax.common.presentation.cd.items.wizard;

import ch.fendenix.tax.common.presentation.cd.items.IItem;
import ch.fendenix.tax.common.presentation.cd.items.common.AItem;
import ch.fendenix.tax.common.presentation.cd.util.OutputRenderer;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Base for wizard items; the null colour and bounds defaults mean "no override", and subclasses
 * replace only what they style themselves.
 */
public abstract class AWizardItem extends AItem implements IItem {

	/**
	 * One renderer is shared by every wizard item, since it is held in a static field.
	 */
	private static final OutputRenderer renderer = new OutputRenderer();

	@Override
	public boolean isMoveToForeground() {
		// TAXME: add evaluation if this is necessary
		return false;
	}
	
	@Override
	public Color getBackgroundColor() {
		// Default background color defined with null
		return null;
	}

	@Override
	public Color getForegroundColor() {
		// Default foreground color defined with null
		return null;
	}

	@Override
	public Rectangle getBounds() {
		// Default Bounds defined with null
		return null;
	}
	/**
	 * Turns the item's value into display text through the shared renderer.
	 */
	protected static String render(final WizardDisplayInfoDTO.ItemItemDTO item) {
		return renderer.render(item);
	}
}
