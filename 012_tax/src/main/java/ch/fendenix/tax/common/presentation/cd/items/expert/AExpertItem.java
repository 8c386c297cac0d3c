/*
 * Serves as the base for expert-display items. It wraps either an item DTO or a table-cell DTO,
 * and the chosen constructor sets exactly one of them; that DTO then answers the IItem queries.
 * Positions are the DTO's coordinates scaled by the zoom factor fixed at construction. Value text
 * comes from one OutputRenderer shared by all instances.
 */
package ch.fendenix.tax.common.presentation.cd.items.expert;

import ch.fendenix.tax.common.presentation.cd.expertdisplay.ExpertGuiUtil;
import ch.fendenix.tax.common.presentation.cd.items.IItem;
import ch.fendenix.tax.common.presentation.cd.items.common.AItem;
import ch.fendenix.tax.common.presentation.cd.util.OutputRenderer;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ColorDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ItemDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.CellDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ValueItemDTO;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;

public abstract class AExpertItem extends AItem implements IItem {
	private final static OutputRenderer renderer = new OutputRenderer();

	private ItemDTO item;
	private CellDTO cell;
	private float zoom;

	protected AExpertItem(ItemDTO item, float zoom) {
		this.item = item;
		this.zoom = zoom;
	}

	protected AExpertItem(CellDTO cell, float zoom) {
		this.cell = cell;
		this.zoom = zoom;
	}

	public int getRowspan() {
		return 0;
	}

	public int getColspan() {
		return 0;
	}

	public Color getBackgroundColor() {
		if (item != null) {
			// Only item-based instances have a colour source; cell-based ones get null here unless
			// a subclass overrides this method.
			return getColor(item.getBgColor());
		}
		else {
			return null;
		}
	}

	public Color getForegroundColor() {
		return null;
	}

	public Object getUID() {
		if (item != null) {
			return item.getUniqueItemIdentifier();
		}
		else {
			return cell.getUniqueItemIdentifier();
		}
	}

	public Rectangle getBounds() {
		// Cell-based instances carry no item DTO, so they report no bounds.
		if (item == null) {
			return null;
		}
		int x = item.getX(zoom);
		int y = item.getY(zoom);
		int width = item.getWidth(zoom);
		int heigth = item.getHeight(zoom);

		return new Rectangle(x, y, width, heigth);
	}

	protected Color getColor(ColorDTO color) {
		// A missing colour maps to null rather than a default; ETableCell overrides this to fall
		// back to white.
		if (color == null) {
			return null;
		}
		return ExpertGuiUtil.getColor(color);
	}

	protected static String render(ValueItemDTO item) {
		return renderer.render(item);
	}

	protected static String render(TableDTO.ColumnDTO col, TableDTO.ValueCellDTO cell) {
		return renderer.render(col, cell);
	}

	protected float getZoom() {
		return zoom;
	}

}
