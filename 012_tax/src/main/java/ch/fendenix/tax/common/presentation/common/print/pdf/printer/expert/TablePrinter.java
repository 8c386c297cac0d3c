/*
 * Prints a table item either as fixed rows laid into the form's box or, for enhanced tables, by
 * passing each row's items to their own printers. Both paths fill at most the form's row count and
 * queue leftover rows as a TableAdditionItem for TableAdditionPrinter. In the standard path the
 * last slot may hold a sum row over the overflowing rows, and columns with a fixed sum position
 * print their sum or label there. The top field carries the current row's upper edge into
 * printRow.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert;

import ch.fendenix.tax.common.presentation.common.print.pdf.printer.ItemPrinter;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.ItemPrinterFactory;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.FontDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ItemDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.CellDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.ColumnDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.ExtraPagesSumDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.LabelCellDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.RowDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.ValueCellDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ValuePositionDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TablePrinter extends ExpertItemPrinter {

	private float top;

	private float enhancedXOffset;

	private float enhancedYOffset;

	protected TableDTO item;

	/**
	 * First row for printEnhancedTable, which advances it: 0 for a fresh table, the carried start
	 * row for a continuation.
	 */
	protected int rowNo = 0;

	@Override
	protected void initalize(ItemDTO item) {
		this.item = (TableDTO) item;
		rowNo = 0;
	}

	@Override
	public void printInternal(float xOffset, float yOffset) throws FormRendererException {
		if (item.isEnhanced()) {
			enhancedXOffset = xOffset;
			enhancedYOffset = yOffset;
			printEnhancedTable();
		} else {
			printStandardTable(xOffset, yOffset);
		}
	}

	protected void printStandardTable(float xOffset, float yOffset) throws FormRendererException {
		boolean hasExtraPagesSumRow = hasExtraPagesSumRow();
		int rowsToPrint = item.getFormRows();
		if (hasExtraPagesSumRow) {
			rowsToPrint--;
		}
		top = calcUpperRightY(item, yOffset) - item.getHeaderHeight();
        List rows = item.getPrintRows();
		// Example: 10 form rows, 14 print rows and a sum column without a fixed position give 9
		// rows printed, a sum row over rows 9 to 13 in the tenth slot, and a continuation from row
		// 9. The loop variable hides the rowNo field.
		for (int rowNo = 0; rowNo < rows.size() && rowNo < rowsToPrint; rowNo++) {
			RowDTO row = (RowDTO) rows.get(rowNo);
			printRow(xOffset, yOffset, row);
			top -= item.getRowHeight();
		}

		if (hasExtraPagesSumRow) {
			printRow(xOffset, yOffset, getExtraPagesSumRow());
		}

		// Runs even when all rows fit; the summed range is then empty and every sum stays null.
		printAbsoluteExtraPagesSums(xOffset, yOffset);

		if (item.getPrintRows().size() > item.getFormRows()) {
			addExtraItem(new TableAdditionItem(item, rowsToPrint));
		}
	}

	private void printRow(float xOffset, float yOffset, RowDTO row) throws FormRendererException {
		float left = calcLowerLeftX(item, xOffset) + 3;

		int colNo = 0;
        Iterator cols = item.getAllColumns().iterator();
		while (cols.hasNext()) {
		    ColumnDTO col = (ColumnDTO) cols.next();
			if (col.getPrintMode() == 8 || col.getPrintMode() == 1) {
				int width = col.getWidth();

				// Cells are indexed by colNo, which counts outer-loop columns, printed or not; a
				// missing cell leaves a blank that still advances left.
				if (colNo < row.getValues().size()) {
				    CellDTO cell = row.getValues().get(colNo);

					// Take spanning cells into account
					for (int i = cell.getColspan(); i > 1 && cols.hasNext(); i--) {
						ColumnDTO spanedCol = (ColumnDTO) cols.next();
						width += spanedCol.getWidth();
					}

					// The cell box is inset by half the column space on each side: left 50, width
					// 100 and space 4 give 52 to 148.
					float llx = left + item.getColSpace() / 2.0F;
					float lly = top - item.getRowHeight();
					float urx = left + width - item.getColSpace() / 2.0F;
					float ury = top;

					FontDTO font = cell.getFont();

					if (col.getValuePositions() != null && !col.getValuePositions().isEmpty()) {
						// Special Formatting "X"
					    ValueCellDTO valueCell = (ValueCellDTO) cell;
					    Object value = null;
						if (valueCell.getModelItem() != null) {
							value = valueCell.getModelItem().getValue();
						}
						if (value != null) {
						    // Value strings map to offsets; a matching value prints an X shifted
						    // right by x and down by y, any other value prints nothing.
						    ValuePositionDTO pos = (ValuePositionDTO) col.getValuePositions().get(value.toString());
							if (pos != null) {
								llx += pos.getX();
								lly -= pos.getY();
								urx += pos.getX();
								ury -= pos.getY();
								printText("X", llx, lly, urx, ury, font, ExpertDisplayInfoDTO.ALIGNMENT_LEFT);
							}
						}
					} else {
						String text = getText(col, cell);
						if (col.getAlignment() == ExpertDisplayInfoDTO.ALIGNMENT_LEFT) {
							// Removing the half-space inset leaves just the value padding: with
							// padding 2 and the box above, llx is 52 + 2 − 2 = 52, i.e. left + 2.
							// Right alignment does the same at the right edge.
							llx += getDocumentContext().getValuePaddingX() - item.getColSpace() / 2.0F;
						} else if (col.getAlignment() == ExpertDisplayInfoDTO.ALIGNMENT_RIGHT) {
							urx -= getDocumentContext().getValuePaddingX() - item.getColSpace() / 2.0F;
						}

						printText(text, llx, lly, urx, ury, font, col.getAlignment());
					}
				}

				left += width;
			}
			colNo++;
		}
	}

	private boolean hasExtraPagesSumRow() {
		// A sum row is needed only when rows overflow and some column sums or labels without a
		// fixed position; positioned ones are handled by printAbsoluteExtraPagesSums.
		if (item.getPrintRows().size() <= item.getFormRows()) {
			return false;
		}

		boolean printExtraPagesSum = false;
        List columns = item.getAllColumns();
		if (columns != null) {
		    Iterator it = columns.iterator();
		    while (it.hasNext() && !printExtraPagesSum) {
                ColumnDTO col = (ColumnDTO) it.next();
			    if ((col.isExtraPagesSum() || col.getExtraPagesSumKey() != null) && col.getExtraPagesSumPos() == null) {
				    printExtraPagesSum = true;
			    }
		    }
		}
		return printExtraPagesSum;
	}

	private void printAbsoluteExtraPagesSums(float xOffset, float yOffset) throws FormRendererException {
        Map sums = getExtraPagesSums();

        List cols = item.getAllColumns();
		for (int i = 0; i < cols.size(); i++) {
            ColumnDTO col = (ColumnDTO) cols.get(i);

			String text = null;
            ExtraPagesSumDTO pos = null;

			// A label key wins over the sum flag when a column has both.
			if (col.getExtraPagesSumKey() != null && col.getExtraPagesSumPos() != null) {
				pos = col.getExtraPagesSumPos();
				try {
					text = getLocalizationHelper().translate(col.getExtraPagesSumKey(), new Object[0]);
				} catch (LocalizationHelper.LocalizationHelperException e) {
					throw new FormRendererException("locaization failed", e);
				}
			} else if (col.isExtraPagesSum() && col.getExtraPagesSumPos() != null) {
				pos = col.getExtraPagesSumPos();
                ModelItemDTO mi = new ModelItemDTO(sums.get(new Integer(i)));
				text = col.getRendererAndInputValidator()
					.getRenderedValueToPrint(mi.getValue(), col.isReadonly(), null, getLocalizationHelper());
			}

			if (pos != null && text != null) {
				float llx = calcLowerLeftX(pos, xOffset);
				float lly = calcLowerLeftY(pos, yOffset);
				float urx = calcUpperRightX(pos, xOffset);
				float ury = calcUpperRightY(pos, yOffset);
				printText(text, llx, lly, urx, ury, pos.getFont(), pos.getAlignment());
			}
		}
	}

	private Map getExtraPagesSums() {
        Map sums = new HashMap();

        List cols = item.getAllColumns();
		for (int i = 0; i < cols.size(); i++) {
            ColumnDTO col = (ColumnDTO) cols.get(i);
			if (col.isExtraPagesSum()) {
				sums.put(new Integer(i), null);
			}
		}

        List rows = item.getPrintRows();
		// Only rows not shown on the form are summed, starting at the slot given up to the sum row
		// if there is one.
		int start = item.getFormRows();
		if (hasExtraPagesSumRow()) {
			start--;
		}
		for (int i = start; i < rows.size(); i++) {
            RowDTO row = (RowDTO) rows.get(i);
            List values = row.getValues();
			// Cells are matched to sum columns by their position in the row's value list.
			for (int j = 0; j < values.size(); j++) {
				Integer col = new Integer(j);
				if (sums.containsKey(col)) {
				    ValueCellDTO cell = (ValueCellDTO) values.get(j);
                    ModelItemDTO mi = cell.getModelItem();
					Number curr = (Number) sums.get(col);
					Number val = mi == null ? null : (Number) mi.getValue();
					sums.put(col, add(curr, val));
				}
			}
		}

		return sums;
	}

	private RowDTO getExtraPagesSumRow() {
        Map sums = getExtraPagesSums();

        List cols = item.getAllColumns();
        List values = new ArrayList();

		CellDTO cell = null;
		for (int i = 0; i < cols.size(); i++) {
            ColumnDTO col = (ColumnDTO) cols.get(i);

			// Adjacent columns that show nothing, including those with a fixed sum position, merge
			// into one blank cell by widening its colspan. A label or sum closes the open cell and
			// starts its own.
			if (col.getExtraPagesSumPos() != null) {
				// don't print
				if (cell == null) {
					cell = new ValueCellDTO(null, new ModelItemDTO(), null, 1, null, col.getDefaultCellFont());
				} else {
					cell.setColspan(cell.getColspan() + 1);
				}
			} else if (col.getExtraPagesSumKey() != null || col.isExtraPagesSum()) {
				// print
				if (col.getExtraPagesSumKey() != null) {
					if (cell != null) {
						values.add(cell);
					}
					cell = new LabelCellDTO(col.getExtraPagesSumKey(), null, 1, null, col.getDefaultCellFont());

					// A left-aligned label or sum stays open, so blank columns after it widen it;
					// others close at once. Columns plain, plain, left label, plain, right sum
					// give spans 2, 2, 1.
					if (col.getAlignment() != ExpertDisplayInfoDTO.ALIGNMENT_LEFT) {
						values.add(cell);
						cell = null;
					}
				} else if (col.isExtraPagesSum()) {
					if (cell != null) {
						values.add(cell);
					}
                    ModelItemDTO mi = new ModelItemDTO(sums.get(new Integer(i)));
					cell = new ValueCellDTO(null, mi, null, 1, null, col.getDefaultCellFont());

					if (col.getAlignment() != ExpertDisplayInfoDTO.ALIGNMENT_LEFT) {
						values.add(cell);
						cell = null;
					}
				}
			} else {
				if (cell == null) {
					// don't print
					cell = new ValueCellDTO(null, new ModelItemDTO(), null, 1, null, col.getDefaultCellFont());
				} else {
					cell.setColspan(cell.getColspan() + 1);
				}
			}
		}

		if (cell != null) {
			values.add(cell);
		}

		return new RowDTO(0, values, null, true, false, null, false);
	}

	private Number add(Number a, Number b) {
		// A null operand is skipped, and two nulls give null.
		if (a == null && b == null) {
			return null;
		} else if (a == null) {
			return b;
		} else if (b == null) {
			return a;
		}

		// Unless either operand is a Double, both are added via longValue: Integer 3 plus Long 4
		// gives Long 7.
		if (a instanceof Double || b instanceof Double) {
			return new Double(a.doubleValue() + b.doubleValue());
		} else {
			return new Long(a.longValue() + b.longValue());
		}
	}

	protected void printEnhancedTable() throws FormRendererException {
		ItemPrinterFactory printerFactory = new ItemPrinterFactory(getDocumentContext());

        List rows = item.getPrintRows();
		int firstRow = rowNo;
		// Prints at most formRows rows from firstRow, leaving rowNo at the first unprinted row,
		// where any leftover continuation starts.
		while (rowNo < rows.size() && rowNo - firstRow < item.getFormRows()) {
            RowDTO row = (RowDTO) rows.get(rowNo);
            Iterator rowItems = row.getValues().iterator();
			while (rowItems.hasNext()) {
                ItemDTO rowItem = (ItemDTO) rowItems.next();
			    ItemPrinter printer = printerFactory.getPrinter(rowItem);
				// The y offset grows by one row height per row: with header 20 and row height 15,
				// the third row on this page gets item y plus 50 on top of the stored offset.
				printer.print(enhancedXOffset + item.getX(),
                              enhancedYOffset + item.getY() + item.getHeaderHeight() + (rowNo - firstRow) * item.getRowHeight());
			}
			rowNo++;
		}
		if (rowNo < rows.size()) {
			addExtraItem(new TableAdditionItem(item, rowNo));
		}
	}
}
