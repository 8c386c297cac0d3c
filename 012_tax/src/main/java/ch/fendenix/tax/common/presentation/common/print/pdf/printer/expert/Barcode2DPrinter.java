/*
 * Prints PDF417 barcodes for a 2D barcode container and splits the container's data into one
 * symbol per configured barcode position. initalize takes the data from the container or from the
 * print run's BARCODE_PROPERTY, computes the symbol count and the number of form pages, and
 * configures the shared BarcodePDF417. printInternal then prints one symbol per position until
 * either the positions or the symbols run out, and hands any remaining symbols on as a
 * Barcode2DAdditionItem, which a later initalize turns back into the same state. Each symbol
 * carries a slice of item.getLength() bytes: type 2 prefixes it with a 10-byte header and type 1
 * adds PDF417 macro fields.
 */
package ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert;

import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DDataDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import com.lowagie.text.BadElementException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BarcodePDF417;

import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class Barcode2DPrinter extends ExpertItemPrinter {

    /**
     * Configuration property of the print run with the barcode (a Barcode2DDataDTO, or its data)
     * that an application generated itself for a container without data of its own.
     */
    public static final String BARCODE_PROPERTY = "barcode";

    private ExpertDisplayInfoDTO.Barcode2DContainerDTO item;
    /**
     * Data, id and content type that are actually encoded, taken either from the container or from
     * the run's BARCODE_PROPERTY.
     */
    private byte[] itemData;
    private byte[] itemId;
    private byte itemContentType;
    /**
     * One instance is reused for every symbol; initalize sets its parameters once, and only the
     * text and macro fields change per symbol.
     */
    private BarcodePDF417 barcode = new BarcodePDF417();
    private Random random = new Random();
    /**
     * Zero-based index of the next symbol; it selects the data slice, the header symbol number and
     * the macro segment id.
     */
    private byte currentSymbol;
    /**
     * Total number of symbols for all the data, ceil(data length / symbol length); it is 0 when
     * there is no data, so the print loop does nothing.
     */
    private byte numberOfSymbols;

    @Override
    protected void initalize(ExpertDisplayInfoDTO.ItemDTO newItem) {
        if (newItem instanceof Barcode2DAdditionItem) {
            Barcode2DAdditionItem addItem = (Barcode2DAdditionItem) newItem;
            item = addItem.getBarcodeContainer();
            numberOfSymbols = addItem.getNumberOfSymbols();
            currentSymbol = addItem.getCurrentSymbol();
        } else {
            currentSymbol = 0;
            item = (ExpertDisplayInfoDTO.Barcode2DContainerDTO) newItem;
        }
        Map<String, Object> properties = getDocumentContext().getConfiguration().getProperties();
        Object barcodeData = properties.get(BARCODE_PROPERTY);
        if (item.getData() == null && barcodeData instanceof byte[]) {
            // Data handed without an id: the symbols of the print run (continuation pages too) take
            // one id of 4 random bytes, as a generator makes it, and the default content type 0.
            byte[] id = new byte[4];
            random.nextBytes(id);
            barcodeData = new Barcode2DDataDTO((byte[]) barcodeData, id, (byte) 0);
            // Storing the wrapped DTO back means later containers and continuation items of the
            // same run find a Barcode2DDataDTO and reuse this id instead of drawing a new one.
            properties.put(BARCODE_PROPERTY, barcodeData);
        }
        // The container's own data takes precedence; the run property is used only when the
        // container has none.
        if (item.getData() == null && barcodeData instanceof Barcode2DDataDTO) {
            itemData = ((Barcode2DDataDTO) barcodeData).getData();
            itemId = ((Barcode2DDataDTO) barcodeData).getId();
            itemContentType = ((Barcode2DDataDTO) barcodeData).getContentType();
        } else {
            itemData = item.getData();
            itemId = item.getId();
            itemContentType = item.getContentType();
        }
        // a container without data (none of its own, none handed to the print run) prints nothing
        if (!(newItem instanceof Barcode2DAdditionItem) && itemData == null) {
            numberOfSymbols = 0;
        } else if (!(newItem instanceof Barcode2DAdditionItem)) {
            // Example: 2500 bytes with a symbol length of 1000 give ceil(2.5) = 3 symbols.
            numberOfSymbols = (byte) (int) Math.ceil((float) itemData.length / item.getLength());

            // Example: 3 symbols over 2 barcode positions per page need ceil(1.5) = 2 form pages.
            int pages = (int) Math.ceil((float) numberOfSymbols / item.getBarcodes().size());
            getDocumentContext().setFormPages(pages);
        }

        barcode.setDefaultParameters();

        // Error levels above 8, the highest PDF417 level, are capped at 8.
        if (item.getErrorCorrection() > 8) {
            barcode.setErrorLevel(8);
        } else {
            barcode.setErrorLevel(item.getErrorCorrection());
        }

        barcode.setAspectRatio(item.getAspectRatio());
        barcode.setYHeight(item.getRowHeight());

        if (item.getColumns() > 0) {
            barcode.setCodeColumns(item.getColumns());
        }

        if (item.getRows() > 0) {
            barcode.setCodeRows(item.getRows());
        }

        // Binary mode encodes the bytes as they are, which the header bytes from getData need. The
        // size mode then depends on which of rows and columns are fixed, and it falls back to the
        // aspect ratio when neither is.
        int options = BarcodePDF417.PDF417_USE_ERROR_LEVEL | BarcodePDF417.PDF417_FORCE_BINARY;

        if (item.getRows() > 0 && item.getColumns() > 0) {
            options |= BarcodePDF417.PDF417_FIXED_RECTANGLE;
        } else if (item.getRows() > 0) {
            options |= BarcodePDF417.PDF417_FIXED_ROWS;
        } else if (item.getColumns() > 0) {
            options |= BarcodePDF417.PDF417_FIXED_COLUMNS;
        } else {
            options |= BarcodePDF417.PDF417_USE_ASPECT_RATIO;
        }

        // Type 1 chains the symbols through PDF417 macro fields, which printBarcode sets per
        // symbol.
        if (item.getType() == 1) {
            options |= BarcodePDF417.PDF417_USE_MACRO;
        }

        barcode.setOptions(options);
    }

    @Override
    public void printInternal(float xOffset, float yOffset) throws FormRendererException {
        Iterator it = item.getBarcodes().iterator();

        // Positions are filled in list order, and the loop stops after the last symbol even when
        // positions are left over.
        while (it.hasNext() && currentSymbol < numberOfSymbols) {
            ExpertDisplayInfoDTO.Barcode2DDTO bc = (ExpertDisplayInfoDTO.Barcode2DDTO) it.next();

            printBarcode(bc, xOffset, yOffset);

            currentSymbol++;
        }

        // The positions ran out first: the continuation item carries the next index and is queued
        // in the document context as an extra item.
        if (currentSymbol < numberOfSymbols) {
            Barcode2DAdditionItem addItem = new Barcode2DAdditionItem(item, currentSymbol, numberOfSymbols);

            addExtraItem(addItem);
        }
    }

    private void printBarcode(ExpertDisplayInfoDTO.Barcode2DDTO bc, float xOffset, float yOffset)
        throws FormRendererException {

        if (item.getType() == 1) {
            // BigInteger reads the id bytes as a big-endian two's-complement number, so its
            // decimal form can be negative.
            BigInteger id = new BigInteger(itemId);
            barcode.setMacroFileId(id.toString());
            barcode.setMacroSegmentCount(numberOfSymbols);
            // The segment id is zero-based like currentSymbol.
            barcode.setMacroSegmentId(currentSymbol);
        }

        barcode.setText(getData());

        try {
            Image awtImage = barcode.createAwtImage(Color.BLACK, Color.WHITE);

            // render at double size and scale back to 50% below for a finer image
            awtImage = awtImage.getScaledInstance(awtImage.getWidth(null) * 2, awtImage.getHeight(null) * 2,
                Image.SCALE_SMOOTH);

            com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(awtImage, null);

            image.scalePercent(50, 50);

            // The symbol's lower edge sits item Y below the page top. The position's own X and Y
            // offsets are then added to the right and downwards.
            float lly = getPageSize().getHeight() - image.getScaledHeight() - item.getY();

            image.setAbsolutePosition(item.getX() + xOffset + bc.getX(), (lly + yOffset) - bc.getY());

            getDirectContent().addImage(image);
        } catch (IOException e) {
            throw new FormRendererException("can't add barcode image to document", e);
        } catch (BadElementException e) {
            throw new FormRendererException("can't add barcode image to document", e);
        } catch (DocumentException e) {
            throw new FormRendererException("can't add barcode image to document", e);
        }
    }

    private byte[] getData() {
        // Example: symbol length 1000, currentSymbol 2 and 2500 bytes give start 2000 and len
        // min(500, 1000) = 500, so the last symbol is shorter.
        int start = currentSymbol * item.getLength();
        int len = Math.min((itemData.length - start), item.getLength());

        byte[] data;

        if (item.getType() == 2) {
            // 10 byte header: id (4), content type (1), length (3), symbol number (1), symbol count (1)
            data = new byte[10 + len];

            // Only the first 4 bytes of the id go into the header.
            System.arraycopy(itemId, 0, data, 0, 4);

            data[4] = itemContentType;

            // The slice length is written as 3 big-endian bytes: 500 becomes 0x00 0x01 0xF4.
            append(data, len, 5, 3);

            // Symbol numbers in the header are one-based: the third of three symbols is written as
            // 3 with a count of 3.
            data[8] = (byte) (currentSymbol + 1);
            data[9] = numberOfSymbols;

            System.arraycopy(itemData, start, data, 10, len);
        } else {
            data = new byte[len];
            System.arraycopy(itemData, start, data, 0, len);
        }

        return data;
    }

    /**
     * Writes the lowest len bytes of v into dest starting at offset, most significant first, and
     * drops any higher bytes of v. Example: v 500 with len 3 gives shifts 16, 8 and 0, that is 0,
     * 1 and 244.
     */
    private static void append(byte[] dest, int v, int offset, int len) {
        int shift = 8 * (len - 1);

        for (int i = 0; i < len; i++) {
            dest[offset + i] = (byte) ((v >> shift) & 0xff);
            shift -= 8;
        }
    }
}
