/*
 * Static helpers that turn DTO font and color descriptions into SWT resources, caching them in
 * class-wide JFace registries keyed by each DTO's toString. A string helper trims the trailing
 * table-index part of form access keys.
 */
package ch.fendenix.tax.common.presentation.cd.expertdisplay;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ExpertGuiUtil {

	private static final FontRegistry fontRegistry = new FontRegistry();
	private static final ColorRegistry colorRegistry = new ColorRegistry();

	/**
	 * A null DTO yields the current display's system font. The large-font bonus of 2 is applied
	 * only when an id is first registered, so size 10 becomes height 12, and later changes to that
	 * setting do not alter fonts already cached.
	 */
	public static Font getFont(ExpertDisplayInfoDTO.FontDTO fontDTO, float zoom) {
		if (fontDTO == null) {
			return Display.getCurrent().getSystemFont();
		}

		String fontId = fontDTO.toString();
		if (!fontRegistry.hasValueFor(fontId)) {
			FontData fd = new FontData();
			fd.setName(fontDTO.getName());
			fd.setHeight(Math.round(fontDTO.getSize() + ((TaxmeController.getInstance().isUseLargeFonts()) ? 2 : 0)));
			int style = SWT.NORMAL;
			// Bold and italic bits combine, for example bold plus italic gives SWT.BOLD |
			// SWT.ITALIC. Other style bits are ignored.
			if ((fontDTO.getStyle() & ExpertDisplayInfoDTO.FontDTO.STYLE_BOLD) != 0) {
				style |= SWT.BOLD;
			}
			if ((fontDTO.getStyle() & ExpertDisplayInfoDTO.FontDTO.STYLE_ITALIC) != 0) {
				style |= SWT.ITALIC;
			}
			fd.setStyle(style);
			fontRegistry.put(fontId, new FontData[] { fd });
		}
		return fontRegistry.get(fontId);
	}

	/**
	 * Returns null for a null DTO, so callers must handle a missing color. Each distinct toString
	 * key is registered once.
	 */
	public static Color getColor(ExpertDisplayInfoDTO.ColorDTO colorDTO) {
		if (colorDTO == null) {
			return null;
		}
		String hexColor = colorDTO.toString();
		if (!colorRegistry.hasValueFor(hexColor)) {
			RGB rgb = new RGB(colorDTO.getRed(), colorDTO.getGreen(), colorDTO.getBlue());
			colorRegistry.put(hexColor, rgb);
		}
		return colorRegistry.get(hexColor);
	}

	/**
	 * Traces: "a.b#1.c" has '#' at 3 and its last '.' at 5, giving "a.b#1". "a.b#1" has its last
	 * '.' at 1, before '#', giving "a.b". "a.b" has no '#' and is returned unchanged. Null gives
	 * null.
	 */
	public static String removeLastTableIndexPart(String formAccessKey) {
		if (formAccessKey == null) {
			return null;
		}

		int sharpPos = formAccessKey.indexOf("#");
		if (sharpPos < 0) {
			return formAccessKey;
		}

		int pointPos = formAccessKey.lastIndexOf(".");
		if (pointPos < sharpPos) {
			return formAccessKey.substring(0, sharpPos);
		}

		return formAccessKey.substring(0, pointPos);
	}

}
