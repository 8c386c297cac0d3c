package ch.fendenix.tax.common.presentation.common.imports;

import java.io.IOException;

/**
 * Imports plain fields without any table or cell index; nested modules are skipped.
 */
public class SimpleModuleImporter extends AbstractImporter {

    public SimpleModuleImporter(ImportContext ctx) {
        super(ctx);
    }

    /* (non-Javadoc)
      * @see ch.fendenix.tax.common.presentation.common.imports.AbstractImporter#importField(int, java.lang.String)
      */
    protected void importField(final int key, final String line) throws ImportException, IOException {
        // Plain fields are stored without document or cell index.
        doImport(key, line);
    }

    /* (non-Javadoc)
     * @see ch.fendenix.tax.common.presentation.common.imports.AbstractImporter#importModule(int)
     */
    protected void importModule(final int key) throws ImportException, IOException {
        // module are not handled, hence we over-read them
        overReadNext();
    }

}
