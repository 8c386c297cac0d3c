package ch.fendenix.tax.common.presentation.common.imports;

import ch.fendenix.tax.common.presentation.bd.cd.DvbTaxCdSession;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * Import of a line-keyed export file of an earlier Taxme version through ImportUtil, with a main
 * importer that hands its modules to the framework's simple importers as the apps' main importers
 * do.
 */
public class AbstractImporterTest extends TestCase {

    /**
     * 100001: the Stammdaten module, 600151: one row of the Konten table, 100000: a bean marker.
     */
    public static class TestMainImporter extends AbstractImporter {
        private final SimpleModuleImporter stammdaten;
        private final SimpleTableContentImporter konten;

        public TestMainImporter(ImportContext ctx) {
            super(ctx);
            stammdaten = new SimpleModuleImporter(ctx);
            konten = new SimpleTableContentImporter(ctx);
        }

        protected void importField(int key, String line) throws ImportException, IOException {
            doImport(key, line);
        }

        protected void importModule(int key) throws ImportException, IOException {
            switch (key) {
            case 100001:
                stammdaten.importSubsystem();
                break;
            case 600151:
                konten.importSubsystem();
                break;
            case 100000:
                break;
            default:
                overReadNext();
            }
        }
    }

    private static Properties settings() {
        Properties settings = new Properties();
        settings.setProperty("125", "Stammdaten.Steuerjahr,2");
        settings.setProperty("100001.105", "Stammdaten.Name");
        settings.setProperty("100001.107", "Stammdaten.Kinder,2");
        settings.setProperty("100001.100101.105", "Stammdaten.Name");
        settings.setProperty("600151.100", "Einkommen.Konten.#.Bank");
        settings.setProperty("600151.101", "Einkommen.Konten.#.Saldo,3");
        settings.setProperty("999999.1", "Einkommen.Lohn,2");
        return settings;
    }

    public void testImportExportFile() throws Exception {
        String file = "125=2006\n"
            + "100000\n"
            + "100001\n{\n105=Muster\n107=2\n108=nicht zugeordnet\n100101\n{\n105=im Untermodul\n}\n}\n"
            + "600151\n{\n100=Post\n101=12.50\n}\n"
            + "600151\n{\n100=UBS\n101=\n}\n"
            + "999999\n{\n1=70000\n}\n";
        ImportTestSupport.configure(TestMainImporter.class, settings());
        DvbTaxCdSession session = ImportTestSupport.newDeclaration();

        ImportUtil.doImport(new ByteArrayInputStream(file.getBytes("ISO-8859-1")), session, "");

        Map<String, ModelItemDTO> dm = session.getDataModel();
        assertEquals(Long.valueOf(2006), dm.get("Stammdaten.Steuerjahr").getValue());
        // the nested module's field is skipped by SimpleModuleImporter
        assertEquals("Muster", dm.get("Stammdaten.Name").getValue());
        assertEquals(Long.valueOf(2), dm.get("Stammdaten.Kinder").getValue());
        // one table row per subsystem, from 90000 on
        assertEquals("Post", dm.get("Einkommen.Konten.90000.Bank").getValue());
        assertEquals(Double.valueOf(12.5), dm.get("Einkommen.Konten.90000.Saldo").getValue());
        assertEquals("UBS", dm.get("Einkommen.Konten.90001.Bank").getValue());
        // a module the main importer does not know is skipped
        assertTrue(dm.get("Einkommen.Lohn") == null || dm.get("Einkommen.Lohn").getValue() == null);
    }

    public void testMalformedFileRefused() throws Exception {
        ImportTestSupport.configure(TestMainImporter.class, settings());
        String[] files = {
            "PK\u0003\u0004\u0014\u0000binary\n",       // not an export file (e.g. a tax file, a zip)
            "100001\n{\n105=Muster\n",                // subsystem not closed
            "105=Muster\n}\n",                        // end without subsystem
        };
        for (int i = 0; i < files.length; i++) {
            DvbTaxCdSession session = ImportTestSupport.newDeclaration();
            Map<String, ModelItemDTO> before = new HashMap<String, ModelItemDTO>(session.getDataModel());
            try {
                ImportUtil.doImport(new ByteArrayInputStream(files[i].getBytes("ISO-8859-1")), session, "");
                fail("file " + i + " must be refused");
            } catch (ImportException expected) {
                assertEquals("error.import.unbekannt", expected.getMessage());
            }
            // nothing of a refused file reaches the declaration
            assertEquals(before, session.getDataModel());
        }
    }
}
