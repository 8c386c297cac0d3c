/*
 * Turns a wizard section into one PDF table added to the document, with one column per column
 * definition and widths from getGridArray. A row of translated header cells comes first, then the
 * cells of each row. Row children that are labels or items become text cells with their own
 * colspan and alignment; any other child is logged and skipped. iText failures while sizing or
 * adding the table become FormRendererExceptions.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.wizard;

import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.AbstractItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.HeaderItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.ItemItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.LabelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.RowItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.SectionItemDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfPTable;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class SectionPrinter extends WizardItemPrinter {
    
    private static final Logger log = Logger.getLogger(SectionPrinter.class);

    private SectionItemDTO section;    
    

    protected void initalize(AbstractItemDTO item) {
        this.section = (SectionItemDTO) item;
    }

    
    public void print(float xOffset, float yOffset) throws FormRendererException {
        PdfPTable table = new PdfPTable(section.getColdefs().size());
        table.setWidthPercentage(100.0f);
        // iText repeats the first complete row of cells on each page the table spans, so that row
        // holds exactly the headers only when their colspans add up to the column count.
        table.setHeaderRows(1);
        table.setSpacingAfter(18);

        try {
            int[] columns = getGridArray(section.getColdefs());
            table.setWidths(columns);
        } catch (DocumentException e) {
            throw new FormRendererException("can't print section", e);
        }
        
        // add headers
        for(Iterator it = section.getHeaders().iterator(); it.hasNext();) {
            HeaderItemDTO header = (HeaderItemDTO) it.next();
            addTableHeader(table, translate(header.getName()), header.getColspan());
        }
        
        // add rows
        List rows = section.getRows();
        // A null or empty row list gives a table with headers only.
        if (rows != null && rows.size() > 0) {
	        for(Iterator it = rows.iterator(); it.hasNext();) {
	            RowItemDTO row = (RowItemDTO) it.next();
	            printRow(table, row);
	        }
        }
        
        // add table
        try {
            getDocument().add(table);
        } catch (DocumentException e) {
            throw new FormRendererException("can't print section", e);
        }
    }

    
    /**
     * A row without children becomes one blank cell spanning every column, so it still takes up a
     * full table row.
     */
    private void printRow(PdfPTable table, RowItemDTO rowItemDTO) throws FormRendererException {
        List cols = rowItemDTO.getCols();
        if (cols != null && cols.size() > 0) {
            for(Iterator it = cols.iterator(); it.hasNext();) {
                AbstractItemDTO element = (AbstractItemDTO) it.next();
                if (element instanceof LabelItemDTO) {
                    LabelItemDTO labelItemDTO = (LabelItemDTO) element;
                    addTableCell(table, getText(labelItemDTO), labelItemDTO.getColspan(), labelItemDTO.getAlign());
                } else if (element instanceof ItemItemDTO) {
                    ItemItemDTO itemItemDTO = (ItemItemDTO) element;
                    String s = getText(itemItemDTO);
                    addTableCell(table, s, itemItemDTO.getColspan(), itemItemDTO.getAlign());
                } else {
                    // The skipped child adds no cell, so the cells after it move one place to the
                    // left in the table.
                    log.warn("undefined section child type: " + element.getClass());
                }
            }
        } else {
            // no elements in this row, so add empty row
            addTableCell(table, " ", section.getColdefs().size(), "");
        }
        
    }
    
    
}
