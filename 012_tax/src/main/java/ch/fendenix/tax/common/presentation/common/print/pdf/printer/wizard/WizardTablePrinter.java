/*
 * Renders a wizard table item into the PDF document as a full-width iText table. The item arrives
 * through initalize, which must run before print. print then sizes one column per column
 * definition, writes a title row and one row of column names, and sets the relative widths. It
 * then hands each row to printRow before adding the finished table to the document. printRow turns
 * item and label entries into cells with their own colspan and alignment.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.wizard;

import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.AbstractItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.ColDefItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.ItemItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.LabelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.RowItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.TableItemDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfPTable;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class WizardTablePrinter extends WizardItemPrinter
{
    private static final Logger log = Logger.getLogger(WizardTablePrinter.class);

    private TableItemDTO tableItemDTO;

    @Override
    protected void initalize(AbstractItemDTO item)
    {
        // Any item other than a TableItemDTO fails here with a ClassCastException.
        tableItemDTO = (TableItemDTO) item;
    }

    @Override
    public void print(float xOffset, float yOffset) throws FormRendererException
    {
        // A null or empty row list prints nothing, not even the title or the column headers.
        if (tableItemDTO.getRows() != null && !tableItemDTO.getRows().isEmpty()) {
            // The first two rows, the title spanning all columns and the column names, repeat
            // after page breaks.
            PdfPTable table = new PdfPTable(tableItemDTO.getColdefs().size());
            table.setWidthPercentage(100);

            // wiederholen des headers bei pagebreak
            table.setHeaderRows(2);

            table.setSpacingAfter(12);

            // tabellenname
            addTableTitle(table, translate(tableItemDTO.getHeader()), tableItemDTO.getColdefs().size());

            // tabellenkonstruktion je nach header und definiertem tabellenlayout fixen (=tuple)
            int[] colwidths = getGridArray(tableItemDTO.getColdefs());

            // spaltennamen
            Iterator itColdefs = tableItemDTO.getColdefs().iterator();
            // Each name gets a header cell of span 1, so these cells together fill exactly one
            // row.
            while (itColdefs.hasNext()) {
                ColDefItemDTO coldefItemDTO = (ColDefItemDTO) itColdefs.next();
                addTableHeader(table, translate(coldefItemDTO.getHeader()), 1);
            }
            try {
                // iText rejects a widths array whose count differs from the column count with a
                // DocumentException, which is rethrown as FormRendererException.
                table.setWidths(colwidths);
            } catch (DocumentException e) {
                throw new FormRendererException("can't print section", e);
            }

            // eigentliche inhalte...
            List rows = tableItemDTO.getRows();
            if (rows != null && rows.size() > 0) {
                Iterator it = rows.iterator();
                while (it.hasNext()) {
                    RowItemDTO rowItemDTO = (RowItemDTO) it.next();
                    printRow(table, rowItemDTO);
                }
            }
            try {
                getDocument().add(table);
            } catch (DocumentException e) {
                throw new FormRendererException("can't print section", e);
            }

        }
    }

    /**
     * PdfPTable fills cells in sequence, so a row's colspans should total the column count.
     * Unsupported elements are logged and skipped, which shifts the later cells left.
     */
    private void printRow(PdfPTable table, RowItemDTO rowItemDTO) throws FormRendererException
    {
        List cols = rowItemDTO.getCols();
        if (cols != null && cols.size() > 0) {
            Iterator iterCols = rowItemDTO.getCols().iterator();
            while (iterCols.hasNext()) {
                AbstractItemDTO element = (AbstractItemDTO) iterCols.next();
                if (element instanceof ItemItemDTO) {
                    ItemItemDTO itemItemDTO = ((ItemItemDTO) element);
                    String s = getText(itemItemDTO);
                    addTableCell(table, s, itemItemDTO.getColspan(), itemItemDTO.getAlign());
                } else if (element instanceof LabelItemDTO) {
                    LabelItemDTO labelItemDTO = ((LabelItemDTO) element);
                    addTableCell(table, getText(labelItemDTO), labelItemDTO.getColspan(), labelItemDTO.getAlign());
                } else {
                    log.warn("unsupported type in table: " + element.getClass().getName());
                }
            }
        } else {
            // A row without columns still takes one line: a single blank cell spanning all
            // columns.
            addTableCell(table, " ", tableItemDTO.getColdefs().size(), "");
        }
    }
}
