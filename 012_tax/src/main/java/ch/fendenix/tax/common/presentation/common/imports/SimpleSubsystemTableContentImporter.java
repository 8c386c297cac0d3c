/*
 * Imports table cell fields that carry both a document index and a cell index. The cell counter
 * starts at an offset and moves on by one for each subsystem read. Callers set the document index
 * before each document, and switching to another document rewinds the counter to its start.
 * Modules are skipped.
 */
package ch.fendenix.tax.common.presentation.common.imports;

import java.io.IOException;

public class SimpleSubsystemTableContentImporter extends AbstractImporter {

    private int dokumentIndex;
    private int zelleIndex;
    private int zelleIndexStart;

    public SimpleSubsystemTableContentImporter(ImportContext ctx) {
        this(ctx, 90000); // tax-file index-offset
    }

    public SimpleSubsystemTableContentImporter(ImportContext ctx, int zelleIndexStart) {
        super(ctx);
        this.zelleIndexStart = zelleIndexStart;
        this.zelleIndex = zelleIndexStart;
    }

    /**
     * Only a change of index resets the counter. With start 90000 and two subsystems read, calling
     * setDokumentIndex(1) twice leaves zelleIndex at 90002, so the cells of one document keep
     * counting on.
     */
    public void setDokumentIndex(final int dokumentIndex) {
        if (this.dokumentIndex != dokumentIndex) {
            // wir haben ein neues dokument, also starten wir neu
            this.zelleIndex = zelleIndexStart;
        }
        this.dokumentIndex = dokumentIndex;
    }

    public void importSubsystem() throws ImportException, IOException {
        super.importSubsystem();
        // The counter advances only after the inherited read returns, so fields imported during
        // that read use the current cell index and the next subsystem gets the following one.
        this.zelleIndex++;
    }

    /* (non-Javadoc)
      * @see ch.fendenix.tax.common.presentation.common.imports.AbstractImporter#importField(int, java.lang.String)
      */
    protected void importField(final int key, final String line) throws ImportException, IOException {
        doImport(key, line, dokumentIndex, zelleIndex);
    }

    /* (non-Javadoc)
     * @see ch.fendenix.tax.common.presentation.common.imports.AbstractImporter#importModule(int)
     */
    protected void importModule(final int key) throws ImportException, IOException {
        // module are not handled, hence we over-read them
        overReadNext();
    }

}
