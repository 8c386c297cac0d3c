package ch.fendenix.tax.ju.engine.printer;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.ju.JuUtil;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Basisklasse um eine komplexe PDF tabelle aufzubauen
 */
abstract class TableBuilder {
	/**
	 * Fill value handed to PdfPCell.setGrayFill for title rows and highlighted value cells.
	 */
	protected static final float GREY_FILL = .75f;
	protected static final float BORDER_WIDTH = 1f;

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance; the zone is set
	 * so dates print in the configured time zone rather than the JVM default.
	 */
	private static final ThreadLocal<DateFormat> DATE_FMT = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue() {
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy", JuUtil.APPLICATION_LOCALE);
			sdf.setTimeZone(ApplicationConfig.TIMEZONE);
			return (sdf);
		}
	};

	/**
	 * NumberFormat is not thread-safe either, so it is also held per thread.
	 */
	private static final ThreadLocal<NumberFormat> NUMBER_FMT = new ThreadLocal<NumberFormat>() {
		@Override
		protected NumberFormat initialValue() {
			return (NumberFormat.getInstance(JuUtil.APPLICATION_LOCALE));
		}
	};

	private final LogicModelItem.ProtectedMap dataModel;
	private final Map<String, LogicModelItem> logicModel;
	/**
	 * Column position of the next cell within the current row, always kept in 0..columnCount-1;
	 * every add method advances it modulo columnCount, so it returns to 0 when a row is full.
	 */
	private int currentCellIndex;
	private PdfPTable currentTable;
	private int columnCount;

	/**
	 * When set, it is prepended with a dot to every key passed to the value methods before the
	 * logic model lookup.
	 */
	protected String lmkPrefix;
	protected String tableEntryDmk;
	protected float yLine;
	protected BasePrinter printer;
	protected final PdfWriter writer;


	TableBuilder(BasePrinter printer, PdfWriter writer, String tableEntryDmk, float startY) {
		this.printer = printer;
		dataModel = printer.dataModel;
		logicModel = printer.logicModel;
		this.tableEntryDmk = tableEntryDmk;
		this.writer = writer;
		this.yLine = startY;
	}


	/**
	 * Diese Methode fenst die Daten der Tabelle {@link #tableEntryDmk} aus dem Model und malt die dazugoerende
	 * Tabelle auf das PDF
	 *
	 * @return die aktuelle Y position auf der Seite nach dem Einfuegen der Tabelle
	 */
	public float build() throws DocumentException {
		doBuild();
		return yLine;
	}


	/**
	 * This method must be implemented by a concrete builder. It has access to the datamodel and logic model as well
	 * as the current table.
	 */
	protected abstract void doBuild();


	protected void flushTable() {
		flushTable(0f);
	}

	/**
	 * Writes the rows at the current yLine and moves yLine down to where the table ended, plus
	 * spaceAfter. The body rows are then deleted so the same table and widths can be filled again
	 * below; currentCellIndex is left untouched.
	 */
	protected void flushTable(final float spaceAfter) {
		yLine = currentTable
			.writeSelectedRows(0, -1, BasePrinter.PAGE_BODY.getLeft(), yLine, writer.getDirectContent());
		yLine -= spaceAfter;
		currentTable.deleteBodyRows();
	}


	/**
	 * Startet eine neuen Tablle mit spalten {@code headerWidths}.
	 */
	protected void startTable(final float[] headerWidths) {
		// Must be called before any add method, since they all write into currentTable and rely on
		// columnCount.
		currentTable = new PdfPTable(headerWidths);
		columnCount = headerWidths.length;
		currentCellIndex = 0;
		// The locked total width makes the float array act as relative column widths spread over
		// the page body.
		currentTable.setTotalWidth(BasePrinter.PAGE_BODY.getWidth());
		currentTable.setLockedWidth(true);
	}


	/**
	 * Fuegt eine Zeile mit einem "Subtitle" (farbig hinterlegt) zur Tabelle hinzu
	 */
	protected void addTitle(final String titleKey) {
		PdfPCell recapTitle = new PdfPCell(new Phrase(JuUtil.translate(titleKey), BasePrinter.BOLD_FONT));
		recapTitle.setGrayFill(GREY_FILL);
		// Spans the whole row, so currentCellIndex is not advanced and stays valid only if the
		// title is added at the start of a row.
		recapTitle.setColspan(columnCount);
		recapTitle.setBorderWidth(BORDER_WIDTH);
		currentTable.addCell(recapTitle);
		addLineBreak(12f);
	}


	/**
	 * Leere Zelle welche 5.0f Punkt hoch ist
	 */
	protected void addLineBreak() {
		addLineBreak(5.0f);
	}


	/**
	 * Leere Zelle welche die malge height in points hat.
	 */
	protected void addLineBreak(final float height) {
		// A partial row is padded to its end first, so that the full-width spacer starts a fresh
		// row. With 4 columns and index 1, 3 empty cells are added, then one cell spanning 4.
		if (currentCellIndex > 0 && currentCellIndex < columnCount) {
			// if previous line is not complete, insert cells at end of previous line
			addEmptyCell(columnCount - currentCellIndex);
		}
		addEmptyCell(columnCount, height);
	}

	/**
	 * leere Zelle der brite 1 ohne Rand
	 */
	protected void addEmptyCell() {
		addEmptyCell(1);
	}

	/**
	 * Leere Zelle der Breite colspan ohne Rand
	 */
	protected void addEmptyCell(final int colspan) {
		addEmptyCell(colspan, 3f, false);
	}

	protected void addEmptyCell(final int colspan, final boolean border) {
		addEmptyCell(colspan, 3f, border);
	}

	/**
	 * Leere Zelle der Breite {@code colspan} ohne Rand mit der Hoehe {@code lineHeight}
	 */
	protected void addEmptyCell(final int colspan, final float lineHeight) {
		addEmptyCell(colspan, lineHeight, false);
	}

	protected void addEmptyCell(final int colspan, final float lineHeight, boolean border) {
		// Cells may not wrap past the row end; the index is kept consistent only while this holds,
		// and assertions may be disabled at runtime.
		assert colspan > 0 && currentCellIndex + colspan <= columnCount;
		PdfPCell cell = new PdfPCell();
		cell.setColspan(colspan);
		if (border) {
			cell.setBorderWidth(BORDER_WIDTH);
		} else {
			cell.setBorder(Rectangle.NO_BORDER);
		}
		cell.setMinimumHeight(lineHeight);
		currentTable.addCell(cell);
		currentCellIndex = (currentCellIndex + colspan) % columnCount;
	}


	/**
	 * Label-Zelle der Breite 1 ohne Rand
	 */
	protected void addLabelCell(final String resKey) {
		addLabelCell(resKey, 1);
	}

	/**
	 * Label-Zelle der Breite 1 ohne Rand
	 */
	protected void addLabelCell(final String resKey, boolean bold) {
		addLabelCell(resKey, 1, Element.ALIGN_LEFT, bold, false);
	}

	/**
	 * Fuegt eine Zelle mit colspan Spalten Breite mit dem uebersetzten Text von {@code resKey} ein. Es
	 * werden keine Werte eingefuegt
	 */
	protected void addLabelCell(final String resKey, final int colspan) {
		addLabelCell(resKey, colspan, Element.ALIGN_LEFT, false, false);
	}

	protected void addLabelCell(final String resKey, final int colspan, final boolean bold) {
		addLabelCell(resKey, colspan, Element.ALIGN_LEFT, bold, false);
	}

	/**
	 * Fuegt eine Zelle mit colspan Spalten Breite mit dem uebersetzten Text von {@code resKey} ein. Der text
	 * wir mit dem {@literal align} Flag Ausgerichtet
	 */
	protected void addLabelCell(final String resKey, final int colspan, final int align) {
		addLabelCell(resKey, colspan, align, false, false);
	}

	protected void addLabelCell(
			final String resKey,
			final int colspan,
			final int align,
			final boolean bold) {

		addLabelCell(resKey, colspan, align, bold, false);
	}


	protected void addLabelCell(final String resKey, boolean bold, boolean border) {
		addLabelCell(resKey, 1, Element.ALIGN_LEFT, bold, border);
	}


	protected void addLabelCell(
			final String resKey,
			final int colspan,
			final int align,
			final boolean bold,
			final boolean border) {

		assert colspan > 0 && currentCellIndex + colspan <= columnCount;
		// The key is always translated, so the cell shows the translation of resKey, never a model
		// value.
		Phrase phrase = new Phrase(JuUtil.translate(resKey), bold ? BasePrinter.BOLD_FONT : BasePrinter.DEFAULT_FONT);
		PdfPCell cell = new PdfPCell(phrase);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(align);
		if (border) {
			cell.setBorderWidth(BORDER_WIDTH);
		} else {
			cell.setBorder(Rectangle.NO_BORDER);
		}
		cell.setColspan(colspan);
		currentTable.addCell(cell);
		currentCellIndex = (currentCellIndex + colspan) % columnCount;
	}


	/**
	 * Fuegt eine Zelle mit colspan 1 ein. Der Wert wird vom
	 * DataModell abgefragt und Formatiert (Double => Number, Date => DateText, Select => Select text
	 */
	protected void addValueCell(final String dmk) {
		addValueCell(dmk, 1, false);
	}

	/**
	 * Fuegt eine Zelle mit colspan 1 ein. Der Wert wird vom
	 * DataModell abgefragt und Formatiert (Double => Number, Date => DateText, Select => Select text
	 */
	protected void addValueCell(final String dmk, boolean grayBg) {
		addValueCell(dmk, 1, grayBg);
	}

	/**
	 * Fuegt eine Zelle mit colspan Spalten Breite ein. Der Wert
	 * wird vom DataModell abgefragt und Formatiert (Double => Number, Date => DateText, Select => Select text
	 */
	protected void addValueCell(final String dmk, final int colspan) {
		addValueCell(dmk, colspan, false);
	}

	protected void addValueCellWithVAlignmentCenter(String dmk, int colspan) {
		addValueCellWithVAlignment(dmk, colspan, false, Element.ALIGN_CENTER);
	}

	protected void addValueCellWithVAlignmentCenter(String dmk) {
		addValueCellWithVAlignment(dmk, 1, false, Element.ALIGN_CENTER);
	}

	protected void addValueCellWithVAlignmentCenter(String dmk, boolean grayBg) {
		addValueCellWithVAlignment(dmk, 1, grayBg, Element.ALIGN_CENTER);
	}

	protected void addValueCellWithVAlignmentCenter(String dmk, int colspan, boolean grauBg) {
		addValueCellWithVAlignment(dmk, colspan, grauBg, Element.ALIGN_CENTER);
	}

	/**
	 * Fuegt eine Zelle mit colspan Spalten Breite ein. Der Wert
	 * wird vom DataModell abgefragt und Formatiert (Double => Number, Date => DateText, Select => Select text
	 */
	protected void addValueCell(final String dmk, final int colspan, boolean grauBg) {
		assert dmk != null;
		PrintableValue value = getValue(dmk);
		PdfPCell cell = new PdfPCell(new Phrase(value.value, BasePrinter.DEFAULT_FONT));
		// The fixed height of font size plus 5 points keeps value rows uniform; text longer than
		// the cell is clipped instead of growing the row.
		cell.setFixedHeight(BasePrinter.DEFAULT_FONT.getSize() + 5f);
		cell.setNoWrap(false);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(value.aligment);
		cell.setColspan(colspan);
		cell.setBorderWidth(BORDER_WIDTH);

		if (grauBg) {
			cell.setGrayFill(GREY_FILL);

		}

		currentTable.addCell(cell);
		currentCellIndex = (currentCellIndex + colspan) % columnCount;
	}


	/**
	 * Fuegt eine Zelle mit colspan Spalten Breite und der gegebenen vertikalen Ausrichtung ein. Der Wert
	 * wird vom DataModell abgefragt und Formatiert (Double => Number, Date => DateText, Select => Select text
	 */
	protected void addValueCellWithVAlignment(
			final String dmk,
			final int colspan,
			boolean grauBg,
			int alignment) {

		assert dmk != null;
		PrintableValue value = getValue(dmk);
		PdfPCell cell = new PdfPCell(new Phrase(value.value, BasePrinter.DEFAULT_FONT));
		cell.setFixedHeight(BasePrinter.DEFAULT_FONT.getSize() + 5f);
		cell.setNoWrap(false);
		// Only the vertical alignment differs from addValueCell; the horizontal one still comes
		// from the value type.
		cell.setVerticalAlignment(alignment);
		cell.setHorizontalAlignment(value.aligment);
		cell.setColspan(colspan);
		cell.setBorderWidth(BORDER_WIDTH);

		if (grauBg) {
			cell.setGrayFill(GREY_FILL);

		}

		currentTable.addCell(cell);
		currentCellIndex = (currentCellIndex + colspan) % columnCount;
	}


	/**
	 * Erzeugt die Textdarstellung fuer den Wert zu {@literal lmkSuffix} ohne visuelle Formatierung (ausser natuerlich zB
	 * bei Select-Feldern, Datumsfelder usw)
	 */
	private PrintableValue getValue(String lmkSuffix) {
		assert dataModel != null && lmkSuffix != null;
		String lmk = (lmkPrefix != null) ? lmkPrefix + '.' + lmkSuffix : lmkSuffix;
		// Inside a table entry the logic key is merged with tableEntryDmk to address that entry's
		// data item, while the logic model is still looked up by the plain key.
		String dmk = (tableEntryDmk != null) ? EngineUtil.mergeModelKey(lmk, tableEntryDmk) : lmk;
		ModelItemDTO item = dataModel.get(dmk);
		LogicModelItem lmi = logicModel.get(lmk);
		if (lmi == null) {
			throw new IllegalStateException("Unknown logic model item: " + lmk);
		}
		if (item != null) {
			Object value = item.getValue();
			// Select values print the translated text of the matching option, left aligned; if
			// that text is missing, the raw value is not used and the cell stays empty.
			if (lmi instanceof LogicModelItem.SelectItem && value != null) {
				LogicModelItem.SelectItem select = (LogicModelItem.SelectItem) lmi;
				OptionItemsDTO optionsItems = select.getOptionItems(dataModel, tableEntryDmk);
				OptionItemDTO optionItem = optionsItems.get(value.toString());
				if (optionItem != null) {
					Object txt = optionItem.getText();
					if (txt != null) {
						return new PrintableValue(JuUtil.translate(txt.toString()), Element.ALIGN_LEFT);
					}
				}
			} else {
				// Numbers, dates and other non-text types fall back to right alignment through the
				// one-argument constructor; text and yes/no are left aligned.
				if (value instanceof Number) {
					return new PrintableValue(NUMBER_FMT.get().format(value));
				} else if (value instanceof Date) {
					return new PrintableValue(DATE_FMT.get().format(value));
				} else if (value instanceof Boolean) {
					return ((Boolean) value)
						? new PrintableValue(JuUtil.translate("label.ja"), Element.ALIGN_LEFT)
						: new PrintableValue(JuUtil.translate("label.nein"), Element.ALIGN_LEFT);
				} else if (value instanceof String) {
					return new PrintableValue((String) value, Element.ALIGN_LEFT);
				} else {
					if (value != null) {
						return new PrintableValue(value.toString());
					}
				}
			}
		}
		return EMPTY_VALUE;
	}


	/**
	 * One shared instance is enough because PrintableValue is immutable.
	 */
	private static final PrintableValue EMPTY_VALUE = new PrintableValue("");

	/**
	 * Klasse um einen Wert welcher aus dem Datamodel kommt und zum PDF gebract werden soll
	 */
	private static class PrintableValue {
		final String value;
		final int aligment;

		PrintableValue(String value) {
			this(value, Element.ALIGN_RIGHT);
		}

		PrintableValue(String value, int aligment) {
			assert value != null;
			this.value = value;
			this.aligment = aligment;
		}
	}
}
