/*
 * Creates a logged-in DvbTaxCdSession over a gzip-compressed temporary copy of MODEL, and installs
 * an ImportConfig naming the main importer class in ImportUtil's static configuration. Tests call
 * configure before ImportUtil.doImport, since doImport reads that configuration; newDeclaration
 * writes a new temporary file on each call.
 */
package ch.fendenix.tax.common.presentation.common.imports;

import ch.fendenix.tax.common.engine.test.TestDataResourceImpl;
import ch.fendenix.tax.common.presentation.bd.cd.AbstractDvbTaxCdSessionImpl;
import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.bd.cd.DvbTaxCdSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

/**
 * A new declaration of a small model, as the desktop opens it (File > New), and the import
 * configuration the launcher hands to ImportUtil.
 */
final class ImportTestSupport {

    /**
     * Name and Lohn are taken from an earlier declaration (import="true"), Kinder only into a
     * declaration not filled in advance, Steuerjahr never.
     */
    private static final String MODEL =
        "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
        + "<model-root name=\"ImportTest\">"
        + "<logic-model>"
        + "  <module name=\"Stammdaten\">"
        + "    <value name=\"Steuerjahr\"/>"
        + "    <text name=\"Name\" import=\"true\"/>"
        + "    <value name=\"Kinder\" import=\"emptycase\"/>"
        + "  </module>"
        + "  <module name=\"Einkommen\">"
        + "    <value name=\"Lohn\" import=\"true\"/>"
        + "    <calc name=\"Doppelt\"><rel-ref name=\"Lohn\"/><rel-ref name=\"Lohn\"/><plus/></calc>"
        + "    <table name=\"Konten\">"
        + "      <text name=\"Bank\" import=\"true\"/>"
        + "      <value name=\"Saldo\"/>"
        + "    </table>"
        + "  </module>"
        + "</logic-model>"
        + "<wizard-display-model>"
        + "  <w-form name=\"Stammdaten\" header=\"form.stammdaten\"><w-section><w-col-def width=\"100%\"/></w-section></w-form>"
        + "</wizard-display-model>"
        + "<expert-display-model></expert-display-model>"
        + "</model-root>";

    /**
     * Holds only static helpers, so no instance is made.
     */
    private ImportTestSupport() {
    }

    static DvbTaxCdSession newDeclaration() throws Exception {
        File model = File.createTempFile("model", ".xml.gz");
        model.deleteOnExit();
        // The writer encodes in ISO-8859-1, the encoding the XML declaration in MODEL states.
        Writer w = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(model)), "ISO-8859-1");
        w.write(MODEL);
        // Closing finishes the gzip stream; without it the file would lack its trailer when the
        // session reads the model.
        w.close();
        DvbTaxCdSession session = new AbstractDvbTaxCdSessionImpl(model.getPath(), new TestDataResourceImpl()) {
        };
        // Logging in before returning lets callers read getDataModel and getLogicModelItemsInfo at
        // once.
        session.login(new CDAuthenticationData(""));
        return session;
    }

    static void configure(final Class<? extends Importer> mainImporter, final Properties settings) {
        Properties config = new Properties();
        // ImportConfig receives the importer's fully qualified class name under "mainImporter";
        // settings pass through unchanged as the second argument.
        config.setProperty("mainImporter", mainImporter.getName());
        ImportUtil.setConfig(new ImportConfig(config, settings));
    }
}
