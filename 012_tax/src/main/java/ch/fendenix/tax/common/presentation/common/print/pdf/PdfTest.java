/*
 * Builds several form descriptions in memory and renders them into one file, test.pdf, using the
 * renderer from FormRendererFactory. The forms hold labels, a rectangle, a 1D barcode, value
 * fields, a 101-row table, background images and two 2D barcode containers. Most positions are
 * written in millimetres and converted to 1/72-inch units by mm2dpi. The first two forms share one
 * item list and differ only in page orientation and background. The value items are reused in both
 * barcode forms, and a local LocalizationHelper supplies the de_CH locale and message lookup.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.common.print.FormRenderer;
import ch.fendenix.tax.common.presentation.common.print.FormRendererFactory;
import ch.fendenix.tax.common.presentation.common.util.FileImageSource;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AhvConverter;
import ch.fendenix.tax.common.transfer.dto.convert.BooleanConverter;
import ch.fendenix.tax.common.transfer.dto.convert.IntSimpleConverter;
import ch.fendenix.tax.common.transfer.dto.convert.TextConverter;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PdfTest {

	/**
	 * Takes no arguments and writes test.pdf into the working directory, replacing any file
	 * already there.
	 */
	public static void main(String[] args) throws Exception {
		List items = new ArrayList();
		ExpertDisplayInfoDTO.ColorDTO black = new ExpertDisplayInfoDTO.ColorDTO(0, 0, 0);
		ExpertDisplayInfoDTO.FontDTO font = new ExpertDisplayInfoDTO.FontDTO("Helvetica", 10, 0, black, 0);
		ExpertDisplayInfoDTO.FontDTO bigfont = new ExpertDisplayInfoDTO.FontDTO("Helvetica", 20, 7, black, 0);
		// For example, mm2dpi(146) = 413 and mm2dpi(29.3) = 83, so the label is placed at (413,
		// 83).
		ExpertDisplayInfoDTO.LabelDTO label = new ExpertDisplayInfoDTO.LabelDTO(mm2dpi(146), mm2dpi(29.3), 200, mm2dpi(5), font, null, 0, "menu.util.window.resize", Collections.EMPTY_LIST, 1, null);
		items.add(label);

		// Unlike most items, the rectangle's coordinates are raw units and are not converted from
		// millimetres.
		ExpertDisplayInfoDTO.RectangleDTO rect = new ExpertDisplayInfoDTO.RectangleDTO(100, 100, 100, 100, null, black, 10, 8, null);
		items.add(rect);

		ExpertDisplayInfoDTO.Barcode1DDTO bc = new ExpertDisplayInfoDTO.Barcode1DDTO(mm2dpi(86), mm2dpi(49.3), 0, 0, null, mm2dpi(10), -1, -1, -1, "301095670404012", 1, 8, null);
		items.add(bc);

		ExpertDisplayInfoDTO.ValueItemDTO value0 = new ExpertDisplayInfoDTO.ValueItemDTO(mm2dpi(66), mm2dpi(29.3), 200, mm2dpi(20), font, null, 0, 0, "test.dmk", new ModelItemDTO(new Long(39178270110L)), null, false, new AhvConverter(), null, 1, false, false, null, null);
		items.add(value0);
		// value1 to value5 differ only in x position, text and the integer after the converter's
		// null argument (1, 8, 4, 2, 0). value4 and value5 both show "LAST PAGE".
		ExpertDisplayInfoDTO.ValueItemDTO value1 = new ExpertDisplayInfoDTO.ValueItemDTO(mm2dpi(10), mm2dpi(29.3), 200, mm2dpi(20), bigfont, null, 0, 0, "test.dmk", new ModelItemDTO("FIRST PAGE"), null, false, new TextConverter(10), null, 1, false, false, null, null);
		items.add(value1);
		ExpertDisplayInfoDTO.ValueItemDTO value2 = new ExpertDisplayInfoDTO.ValueItemDTO(mm2dpi(80), mm2dpi(29.3), 200, mm2dpi(100), bigfont, null, 0, 0, "test.dmk", new ModelItemDTO("ALL PAGES"), null, false, new TextConverter(10), null, 8, false, false, null, null);
		items.add(value2);
		ExpertDisplayInfoDTO.ValueItemDTO value3 = new ExpertDisplayInfoDTO.ValueItemDTO(mm2dpi(120), mm2dpi(29.3), 200, mm2dpi(100), bigfont, null, 0, 0, "test.dmk", new ModelItemDTO("EXTRA PAGES"), null, false, new TextConverter(10), null, 4, false, false, null, null);
		items.add(value3);
		ExpertDisplayInfoDTO.ValueItemDTO value4 = new ExpertDisplayInfoDTO.ValueItemDTO(mm2dpi(40), mm2dpi(29.3), 200, mm2dpi(100), bigfont, null, 0, 0, "test.dmk", new ModelItemDTO("LAST PAGE"), null, false, new TextConverter(10), null, 2, false, false, null, null);
		items.add(value4);
		ExpertDisplayInfoDTO.ValueItemDTO value5 = new ExpertDisplayInfoDTO.ValueItemDTO(mm2dpi(100), mm2dpi(29.3), 200, mm2dpi(100), bigfont, null, 0, 0, "test.dmk", new ModelItemDTO("LAST PAGE"), null, false, new TextConverter(10), null, 0, false, false, null, null);
		items.add(value5);
		ExpertDisplayInfoDTO.FontDTO font2 = new ExpertDisplayInfoDTO.FontDTO("Helvetica", 10, 1, black, 0);
		Map pos = new HashMap();
		// The map is keyed by the strings "true" and "false" and gives each its own offset, (0,0)
		// and (28,0), since mm2dpi(10) = 28.
		pos.put("true", new ExpertDisplayInfoDTO.ValuePositionDTO("true", 0, 0, 10, 10));
		pos.put("false", new ExpertDisplayInfoDTO.ValuePositionDTO("false", mm2dpi(10), 0, 10, 10));
		ExpertDisplayInfoDTO.ValueItemDTO value = new ExpertDisplayInfoDTO.ValueItemDTO(mm2dpi(108.7), mm2dpi(145.6), mm2dpi(27), mm2dpi(5), font2, null, 0, 1, "test.dmk", new ModelItemDTO(Boolean.FALSE), null, false, new BooleanConverter(), pos, 1, false, false, null, null);
		items.add(value);

		ExpertDisplayInfoDTO.FontDTO font3 = new ExpertDisplayInfoDTO.FontDTO("Helvetica", 12, 0, black, 0);
		value = new ExpertDisplayInfoDTO.ValueItemDTO(mm2dpi(23), mm2dpi(137.0), mm2dpi(27), mm2dpi(20), font3, null, 0, 0, "test.dmk", new ModelItemDTO("3  0  0  5  0  5"), null, false, new TextConverter(100), null, 1, false, false, null, null);
		items.add(value);
		value = new ExpertDisplayInfoDTO.ValueItemDTO(mm2dpi(23), mm2dpi(143.7), mm2dpi(27), mm2dpi(20), font3, null, 0, 0, "test.dmk", new ModelItemDTO("1  1  1  1  1  1"), null, false, new TextConverter(100), null, 1, false, false, null, null);
		items.add(value);


		List cols = new ArrayList();
		// The column widths come to 113, 35, 42 and 70 units, from 40, 12.5, 15 and 25 mm, for a
		// total of 260.
		cols.add(new ExpertDisplayInfoDTO.TableDTO.ColumnDTO("test", 0, mm2dpi(40), 0, false, font, null, new TextConverter(100), null, false, null, 8, true, null, false, false, null, null, null));
		cols.add(new ExpertDisplayInfoDTO.TableDTO.ColumnDTO("test", 0, mm2dpi(12.5), 1, false, font, null, new IntSimpleConverter(4), null, false, null, 8, true, null, false, false, null, null, null));
		cols.add(new ExpertDisplayInfoDTO.TableDTO.ColumnDTO("test", 0, mm2dpi(15), 1, false, font, null, new TextConverter(50), null, false, null, 8, true, null, false, false, null, null, null));
		Map valuePos = new HashMap();
		// mm2dpi truncates toward zero, so mm2dpi(-0.6) is -1, not -2. The x offsets come out as 4
		// and 38.
		valuePos.put("true", new ExpertDisplayInfoDTO.ValuePositionDTO("true", mm2dpi(1.7), mm2dpi(-0.6), 10, 10));
		valuePos.put("false", new ExpertDisplayInfoDTO.ValuePositionDTO("false", mm2dpi(13.5), mm2dpi(-0.6), 10, 10));
		cols.add(new ExpertDisplayInfoDTO.TableDTO.ColumnDTO("test", 0, mm2dpi(25), 0, false, font2, null, new BooleanConverter(), valuePos, false, null, 8, true, null, false, false,  null, null, null));


		// One row is built before the loop and 100 inside it, so the table has 101 rows.
		List rows = new ArrayList();
		// Each cell carries its column's font, as the engine's table cells do.
		List vals = new ArrayList();
		vals.add(new ExpertDisplayInfoDTO.TableDTO.ValueCellDTO("", new ModelItemDTO("M?ller, Peter"), null, 1, null, font));
		vals.add(new ExpertDisplayInfoDTO.TableDTO.ValueCellDTO("", new ModelItemDTO(new Long(1993)), null, 1, null, font));
		vals.add(new ExpertDisplayInfoDTO.TableDTO.ValueCellDTO("", new ModelItemDTO("ref."), null, 1, null, font));
		vals.add(new ExpertDisplayInfoDTO.TableDTO.ValueCellDTO("", new ModelItemDTO(Boolean.TRUE), null, 1, null, font2));
		rows.add(new ExpertDisplayInfoDTO.TableDTO.RowDTO(1, vals, "", true, true, null, false));

		for (int i = 0; i < 100; i++) {
			// A fresh list is created for each row, because reusing vals would make every row
			// share, and show, the same cells.
			vals = new ArrayList();
			vals.add(new ExpertDisplayInfoDTO.TableDTO.ValueCellDTO("", new ModelItemDTO("M?ller, Martina"), null, 1, null, font));
			vals.add(new ExpertDisplayInfoDTO.TableDTO.ValueCellDTO("", new ModelItemDTO(new Long(1994)), null, 1, null, font));
			vals.add(new ExpertDisplayInfoDTO.TableDTO.ValueCellDTO("", new ModelItemDTO("ref."), null, 1, null, font));
			vals.add(new ExpertDisplayInfoDTO.TableDTO.ValueCellDTO("", new ModelItemDTO(Boolean.FALSE), null, 1, null, font2));
			rows.add(new ExpertDisplayInfoDTO.TableDTO.RowDTO(1, vals, "", true, true, null, false));
		}


		// The table box sits at (42, 462) and is 524 units wide and 99 high, from 15, 163, 185 and
		// 35 mm.
		ExpertDisplayInfoDTO.TableDTO table = new ExpertDisplayInfoDTO.TableDTO(mm2dpi(15), mm2dpi(163), mm2dpi(185), mm2dpi(35), mm2dpi(6), 6,
				font, null, null,
				cols, rows, 1, false, false, 1, mm2dpi(5), 0, "TestTable", new ExpertDisplayInfoDTO.ColorDTO(0, 0, 0), 0, null, null, true, false);

		items.add(table);

		// Both backgrounds use the same file and size as the portrait page. They differ only in
		// the integer after the path (1 versus 2).
		ExpertDisplayInfoDTO.ImageDTO bg = new ExpertDisplayInfoDTO.ImageDTO(0, 0, 594, 840, null, "cd/images/lu/F01_930100 STE LU 04.pdf", 1, 1, null);
		ExpertDisplayInfoDTO.ImageDTO bg2 = new ExpertDisplayInfoDTO.ImageDTO(0, 0, 594, 840, null, "cd/images/lu/F01_930100 STE LU 04.pdf", 2, 1, null);

		ExpertDisplayInfoDTO.PageSettingsDTO page = new ExpertDisplayInfoDTO.PageSettingsDTO(594, 840, 150, 0, 0, 0);
		// Width and height are swapped from page, so the second form is landscape.
		ExpertDisplayInfoDTO.PageSettingsDTO page2 = new ExpertDisplayInfoDTO.PageSettingsDTO(840, 594, 150, 0, 0, 0);

		List forms = new ArrayList();
		// Both forms hold the same items list object, so any later change to items would show up
		// in both.
		forms.add(new ExpertDisplayInfoDTO("test", page, items, null, bg, null, null, null, null, 0));
		forms.add(new ExpertDisplayInfoDTO("test", page2, items, null, bg2, null, null, null, null, 0));

		//barcode test 1
		List bcItems = new ArrayList();
		// The loop fills data to exactly 2000 characters. The sentence is 51 characters long, so
		// 39 full copies give 1989 characters, and the min() call cuts the last append to 11.
		StringBuffer data = new StringBuffer();
		while (data.length() < 2000) {
			String str = "The quick brown fox jumps over the lazy dog's back.";
			data.append(str.substring(0, Math.min(str.length(), 2000 - data.length())));
		}

		List barcodes = new ArrayList();
		// The same barcodes list is passed to both containers below.
		barcodes.add(new ExpertDisplayInfoDTO.Barcode2DDTO(50, 150));
		barcodes.add(new ExpertDisplayInfoDTO.Barcode2DDTO(50, 450));
		// The payload is encoded with the platform default charset, so the byte count matches the
		// character count only for charsets that encode this ASCII text one byte per character.
		// The two Barcode2DDTO entries place the symbols at (50,150) and (50,450).
		// Both container types need an id: type 2 writes its first 4 bytes into each symbol's
		// header, type 1 (below) makes it the macro file id.
		bcItems.add(new ExpertDisplayInfoDTO.Barcode2DContainerDTO(0, 0, 100, 100, null, data.toString().getBytes(), barcodes, 800, 5, 12f, 3, 2, 10, 0, new byte[4], (byte) 0, null));

		// The same value DTO objects now appear in three forms, so a change to one would affect
		// all three.
		bcItems.add(value0);
		bcItems.add(value1);
		bcItems.add(value2);
		bcItems.add(value3);
		bcItems.add(value4);
		bcItems.add(value5);
		forms.add(new ExpertDisplayInfoDTO("barcode", page, bcItems, null, null, null, null, null, null, 0));

		//barcode test 2
		bcItems = new ArrayList();
		// Uses the same payload, barcode list and other settings as the first container. Only the
		// container type changes, from 2 to 1.
		bcItems.add(new ExpertDisplayInfoDTO.Barcode2DContainerDTO(0, 0, 100, 100, null, data.toString().getBytes(), barcodes, 800, 5, 12f, 3, 1, 10, 0, new byte[4], (byte) 0, null));

		bcItems.add(value0);
		bcItems.add(value1);
		bcItems.add(value2);
		bcItems.add(value3);
		bcItems.add(value4);
		bcItems.add(value5);

		forms.add(new ExpertDisplayInfoDTO("barcode2", page, bcItems, null, null, null, null, null, null, 0));

		ImageSource is = new FileImageSource();
		// The renderer gets the de_CH helper below and the file-based image source, which the
		// backgrounds' path strings go to.
		FormRenderer engine = FormRendererFactory.createRenderEngine(0, new LocalisationHelperImpl(), is);
		FileOutputStream fos = new FileOutputStream("test.pdf");
		// All five forms are rendered in list order into one output stream, with the given
		// watermark text.
		engine.render(forms, fos, "The watermark");
		fos.close();
		// System.exit stops the JVM even if other non-daemon threads are still alive once
		// rendering is done.
		System.exit(0);
	}

	private static int mm2dpi(double mm) {
		// Divides by 25.4 mm per inch and multiplies by 72 units per inch. The cast truncates, so
		// 29.3 mm gives 83.05 and becomes 83.
		return (int)(mm / 25.4 * 72);
	}

	/**
	 * Supplies a fixed locale and translates keys through Messages for the renderer.
	 */
	private static class LocalisationHelperImpl implements LocalizationHelper {

		public Locale getCurrentLocale() {
			// Creates a new de_CH Locale on every call. Its value is always the same.
			return new Locale("de", "CH");
		}

		/**
		 * Replacement arguments are ignored. Any failure of the lookup, such as a missing key or
		 * Messages without an application configuration (this tool loads none), is caught and
		 * becomes a visible "translation error: " prefix plus the key, so rendering never aborts.
		 */
		public String translate(String key, Object[] replacementArguments) {
			try {
				return Messages.getString(key);
			}
			catch (Throwable e) {
				return new StringBuffer("translation error: ").append(key).toString();
			}
		}

	}


}
