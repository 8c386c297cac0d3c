/*
 * Prints the rows of a table that did not fit on the form as a flowing iText table added to the
 * document, starting at the row carried by a TableAdditionItem. initalize unwraps the item and
 * sets that start row. printStandardTable then builds a title row, a column title row and one cell
 * row per remaining print row. Enhanced tables use the inherited printEnhancedTable, which starts
 * at the same row.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ItemDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.PatternDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.CellDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.ColumnDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO.RowDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PatternColor;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPatternPainter;

import java.util.Iterator;

public class TableAdditionPrinter extends TablePrinter {

    @Override
    protected void initalize(ItemDTO item) {
        TableAdditionItem tableItem = (TableAdditionItem) item;

        // The parent initalize resets rowNo to 0, so the start row has to be set after it.
        super.initalize(tableItem.getTable());
        rowNo = tableItem.getNextRow();
    }

    @Override
    protected void printStandardTable(float xOffset, float yOffset) throws FormRendererException {
        try {
            TableDTO tableDTO = item;

            // This count sizes the table, the title colspan and the width array, keeping all three
            // in step.
            int colCnt = 0;
            Iterator cols = tableDTO.getPrintColumns().iterator();
            while (cols.hasNext()) {
                ColumnDTO col = (ColumnDTO) cols.next();
                if (isPrintColumn(col)) {
                    colCnt++;
                }
            }

            Font titleFont = itextFont(tableDTO.getTitleFont());

            PdfPTable table = new PdfPTable(colCnt);
            table.setWidthPercentage(100);
            // The title row and the column title row form the header, which iText repeats whenever
            // the table breaks onto another page.
            table.setHeaderRows(2);

            table.setSpacingBefore(12.0f);

            Paragraph title = new Paragraph(getLocalizationHelper().translate(tableDTO.getTitle(), (Object[]) null), titleFont);
            PdfPCell cellTitle = new PdfPCell(title);

            if (tableDTO.getTitlePattern() != null) {
                PatternDTO pattern = tableDTO.getTitlePattern();
                PdfPatternPainter pat = getDirectContent().createPattern(pattern.getDistance(),
                    pattern.getDistance(),
                    awtColor(pattern.getColor()));
                // Each pattern tile is distance by distance and holds one filled square of the
                // pattern size, offset by that size from the tile corner.
                pat.rectangle(pattern.getSize(), pattern.getSize(), pattern.getSize(), pattern.getSize());
                pat.fill();
                cellTitle.setBackgroundColor(new PatternColor(pat));
            }
            cellTitle.setColspan(colCnt);
            cellTitle.setBorderColor(awtColor(tableDTO.getBorderColor()));

            table.addCell(cellTitle);

            float[] colWidths = new float[colCnt];
            int j = 0;

            Iterator titleCols = tableDTO.getPrintColumns().iterator();
            while (titleCols.hasNext()) {
                ColumnDTO col = (ColumnDTO) titleCols.next();
                if (isPrintColumn(col)) {
                    Chunk colTitle = new Chunk(getLocalizationHelper().translate(col.getTitle(), (Object[]) null));
                    colTitle.setFont(itextFont(col.getFont()));
                    colTitle.setHyphenation(getDocumentContext().getHyphenation());

                    PdfPCell cell = new PdfPCell(new Phrase(colTitle));
                    cell.setBorderColor(awtColor(tableDTO.getBorderColor()));

                    cell.setHorizontalAlignment(col.getAlignment());

                    table.addCell(cell);

                    // iText treats these widths as relative, so only their ratio matters: columns
                    // 100 and 300 wide in a 400 wide table give 0.25 and 0.75, i.e. 1 to 3.
                    colWidths[j++] = (float) col.getWidth() / tableDTO.getWidth();
                }
            }

            table.setWidths(colWidths);

            int start = rowNo;
            for (int i = start; i < tableDTO.getPrintRows().size(); i++) {
                RowDTO row = (RowDTO) tableDTO.getPrintRows().get(i);

                int colNo = 0;
                // Cells are looked up by position among all columns, not print columns, so hidden
                // columns still advance colNo; a column past the row's cell count adds no cell.
                Iterator rowCols = tableDTO.getAllColumns().iterator();
                while (rowCols.hasNext()) {
                    ColumnDTO col = (ColumnDTO) rowCols.next();
                    if (isPrintColumn(col)) {
                        if (colNo < row.getValues().size()) {
                            CellDTO cell = row.getValues().get(colNo);

                            Chunk ck = new Chunk(getText(col, cell));
                            ck.setFont(itextFont(cell.getFont()));
                            PdfPCell pdfCell = new PdfPCell(new Phrase(ck));
                            pdfCell.setBorderColor(awtColor(tableDTO.getBorderColor()));
                            pdfCell.setPaddingTop(tableDTO.getExtraPagesRowPadding());
                            pdfCell.setHorizontalAlignment(itextAlignment(col.getAlignment()));

                            table.addCell(pdfCell);
                        }
                    }
                    colNo++;
                }
            }

            getDocumentContext().getDocument().add(table);
        } catch (LocalizationHelper.LocalizationHelperException e) {
            // Translation and iText failures are both wrapped in the renderer's exception.
            throw new FormRendererException("can't print additional table", e);
        } catch (DocumentException e) {
            throw new FormRendererException("can't print additional table", e);
        }
    }

    /**
     * Every mode except 0 and 1 is shown here, while form rows print only modes 1 and 8. A mode 8
     * column therefore appears in both places, and a mode 1 column only on the form.
     */
    private boolean isPrintColumn(ColumnDTO col) {
        return (col.getPrintMode() != 1) && (col.getPrintMode() != 0);
    }

}
