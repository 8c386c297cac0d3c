package ch.fendenix.tax.common.presentation.common.imports;

import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class ImportUtil {

    /**
     * Shared by every import in the process; setConfig must run before doImport, since
     * createMainImporter and the context read this field.
     */
    private static ImportConfig config;

    private ImportUtil() {
        // empty
    }

    public static void setConfig(final ImportConfig importConfig) {
        config = importConfig;
    }

    /**
     * Bemerkungen :
     * - Das InputStream wird zuerst entschlüsselt und das entsprechende entpackte Dokument den benötigten Importern zur Verarbeitung übergeben.
     * - Nach dem Einlesen aus dem InputStream wird dieser wieder geschlossen.
     * - Das gegebene Session-Object wird zuerst aktualisiert und mit dieser Information werden danach eine Neuberechnung durchgeführt.
     *
     * @param in      InputStream mit den Daten die importiert werden muessen
     * @param session Session zum bereits existierenden bzw bisher benutzten Formular
     * @throws IOException
     *  @see ch.fendenix.tax.common.presentation.common.util.TaxFileUtil
     */

    public static void doImport(final InputStream in, DvbTaxSession session, String password)
        throws InvalidAuthenticationException, ImportException, IOException {
        // The stream is closed in every case, including when decryption, import, update or
        // recalculation throws.
        try {
            Map newValues = doInternalImport(in, session, password);
            // The session is only updated once the whole import has succeeded, so a failing import
            // leaves the session untouched; recalculation then works on the merged values.
            session.update(newValues, false);
            session.recalculate();
        } finally {
            in.close();
        }
    }

    private static Map doInternalImport(final InputStream in, DvbTaxSession session, String password)
        throws InvalidAuthenticationException, ImportException, IOException {
        // Each import starts with an empty data model that the importers fill; that map is what
        // the session receives.
        ImportContext ctx = new ImportContext(new HashMap(), in, config, session);
        Importer importer = createMainImporter(ctx);
        try {
            importer.doImport(password);
        } catch (ImportException e) {
            // a wrong password, reported by an importer that throws ImportException only
            if (e.getCause() instanceof InvalidAuthenticationException) {
                throw (InvalidAuthenticationException) e.getCause();
            }
            throw e;
        }
        return ctx.getDataModel();
    }

    private static Importer createMainImporter(ImportContext ctx) {
        try {
            Class clazz = config.getMainImporter();
            // The main importer class must have a public constructor taking exactly ImportContext;
            // any reflection failure surfaces as a RuntimeException, not an ImportException.
            Constructor con = clazz.getConstructor(new Class[]{ctx.getClass()});
            return (Importer) con.newInstance(new Object[]{ctx});
        } catch (Exception e) {
            throw new RuntimeException("can't instantiate the main importer", e);
        }
    }
}
