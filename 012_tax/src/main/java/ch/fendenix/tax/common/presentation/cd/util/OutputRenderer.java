/*
 * Turns a display item's value into the text shown for it, for wizard items, expert value items
 * and expert table cells. Each method lets the item's renderer-and-validator format the value,
 * passing the readonly flag, the option items and the controller's localisation helper. Without a
 * renderer it falls back to value.toString(), and a missing item or value yields an empty string.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

/**
 * render rendererAndInputValidator or return value.toString().
 */
public class OutputRenderer {
	/**
	 * A null item takes the empty-string path, so the renderer branch is only reached with a
	 * non-null item.
	 */
	public String render(WizardDisplayInfoDTO.ItemItemDTO item) {
		if (item == null || item.getRendererAndInputValidator() == null) {
			if (item == null || item.getValue() == null) {
				return "";
			} else {
				return item.getValue().toString();
			}
		} else {
			return item.getRendererAndInputValidator().getRenderedValue(
				item.getValue(), item.getReadonly(), item.getOptionItems(),
				TaxmeController.getInstance().getLocalisationHelper());
		}
	}

	/**
	 * The value is read through the model item, so an item without a model item renders as empty
	 * text unless its renderer formats null differently.
	 */
	public String render(ExpertDisplayInfoDTO.ValueItemDTO item) {
		final Object value;
		if (item == null || item.getModelItem() == null) {
			value = null;
		} else {
			value = item.getModelItem().getValue();
		}

		if (item == null || item.getRendererAndInputValidator() == null) {
			if (value == null) {
				return "";
			} else {
				return value.toString();
			}
		} else {
			return item.getRendererAndInputValidator().getRenderedValue(
				value, item.isReadonly(), item.getOptionItems(),
				TaxmeController.getInstance().getLocalisationHelper());
		}
	}

	public String render(ExpertDisplayInfoDTO.TableDTO.ColumnDTO col,
		ExpertDisplayInfoDTO.TableDTO.ValueCellDTO item) {
		final Object value;
		if (item == null || item.getModelItem() == null) {
			value = null;
		} else {
			value = item.getModelItem().getValue();
		}

		// The renderer and the readonly flag come from the column, while the option items come
		// from each cell.
		if (item == null || col.getRendererAndInputValidator() == null) {
			if (value == null) {
				return "";
			} else {
				return value.toString();
			}
		} else {
			return col.getRendererAndInputValidator().getRenderedValue(value,
				col.isReadonly(), item.getOptionItems(),
				TaxmeController.getInstance().getLocalisationHelper());
		}
	}

}
