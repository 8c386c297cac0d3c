package ch.fendenix.tax.common.presentation.common.imports;

import java.io.IOException;

/**
 * Each subsystem is one cell; fields inside it share the current zelleIndex, which then advances.
 * Protected so subclasses can manage the counter.
 */
public class SimpleTableContentImporter extends AbstractImporter {

    protected int zelleIndex;

    /**
     * use this for simple tables (no columns)
     */
    public SimpleTableContentImporter(ImportContext ctx) {
        this(ctx, 90000); // tax-file index-offset
    }

    /**
     * use this constructor if columns were defined. for these there should be a
     * distinct counter which is basing on 90000. Hence you will need to manage
     * another column-global counter basing on that 90000 and pass it to this
     * constructor.
     *
     * @param ctx
     * @param zelleIndexStart
     */
    public SimpleTableContentImporter(ImportContext ctx, int zelleIndexStart) {
        super(ctx);
        this.zelleIndex = zelleIndexStart;
    }

    /* (non-Javadoc)
      * @see ch.fendenix.tax.common.presentation.common.imports.AbstractImporter#importSubsystem()
      */
    @Override
    public void importSubsystem() throws ImportException, IOException {
        // The counter advances only after the whole subsystem is read, so e.g. starting at 90000
        // the third subsystem is stored under 90002.
        super.importSubsystem();
        // nun ist eine zelle abgearbeitet und deshalb wird mit dem 
        // nächsten zellcounter weitergearbeitet
        this.zelleIndex++;
    }

    /* (non-Javadoc)
      * @see ch.fendenix.tax.common.presentation.common.imports.AbstractImporter#importField(int, java.lang.String)
      */
    protected void importField(final int key, final String line) throws ImportException, IOException {
        doImport(key, line, this.zelleIndex);
    }

    /* (non-Javadoc)
     * @see ch.fendenix.tax.common.presentation.common.imports.AbstractImporter#importModule(int)
     */
    protected void importModule(final int key) throws ImportException, IOException {
        // module are not handled, hence we over-read them
        overReadNext();
    }

}
