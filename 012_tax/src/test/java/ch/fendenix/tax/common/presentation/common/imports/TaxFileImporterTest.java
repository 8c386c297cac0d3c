package ch.fendenix.tax.common.presentation.common.imports;

import ch.fendenix.tax.common.presentation.bd.cd.DvbTaxCdSession;
import ch.fendenix.tax.common.presentation.common.util.TaxFile;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * File > Import of last year's tax file into a new declaration, as TaxmeController does it:
 * ImportUtil with TaxFileImporter as main importer.
 */
public class TaxFileImporterTest extends TestCase {

    public void testImportLastYearsFile() throws Exception {
        // last year's declaration, saved by the desktop; its name field had another key
        Map<String, ModelItemDTO> lastYear = new HashMap<String, ModelItemDTO>();
        lastYear.put("Stammdaten.Steuerjahr", new ModelItemDTO(Long.valueOf(2022)));
        lastYear.put("Stammdaten.Vorname", new ModelItemDTO("Muster"));
        lastYear.put("Stammdaten.Kinder", new ModelItemDTO(Long.valueOf(2)));
        lastYear.put("Einkommen.Lohn", new ModelItemDTO(Long.valueOf(50000)));
        lastYear.put("Einkommen.Konten.90000.Bank", new ModelItemDTO("Post"));
        lastYear.put("Einkommen.Konten.90000.Saldo", new ModelItemDTO(Long.valueOf(100)));
        File file = File.createTempFile("lastyear", ".tax");
        file.deleteOnExit();
        // The file is saved the way the desktop saves a declaration, with "" as the second
        // argument.
        new TaxFile(file, "").saveModel(lastYear);

        Properties settings = new Properties();
        // Import settings map an old key to a new one: Stammdaten.Vorname in the file arrives as
        // Stammdaten.Name.
        settings.setProperty("Stammdaten.Vorname", "Stammdaten.Name");
        ImportTestSupport.configure(TaxFileImporter.class, settings);
        DvbTaxCdSession session = ImportTestSupport.newDeclaration();

        ImportUtil.doImport(new FileInputStream(file), session, "");

        Map<String, ModelItemDTO> dm = session.getDataModel();
        // renamed by the import settings
        assertEquals("Muster", dm.get("Stammdaten.Name").getValue());
        assertEquals(Long.valueOf(2), dm.get("Stammdaten.Kinder").getValue());
        assertEquals(Long.valueOf(50000), dm.get("Einkommen.Lohn").getValue());
        // recalculated with the imported values
        assertEquals(100000L, ((Number) dm.get("Einkommen.Doppelt").getValue()).longValue());
        // table rows keep their index
        assertEquals("Post", dm.get("Einkommen.Konten.90000.Bank").getValue());
        // not importable: stay empty
        assertNull(valueOf(dm, "Stammdaten.Steuerjahr"));
        // Saldo has no import attribute in the model, so it stays empty even though its row is
        // kept.
        assertNull(valueOf(dm, "Einkommen.Konten.90000.Saldo"));
    }

    /**
     * A context without file brings the old data model (GE PP: values of a barcode) into a
     * declaration filled in advance; importOldModelItems(true) (a declaration of the current year
     * opened again) takes every item.
     */
    public void testImportGivenOldModel() throws Exception {
        DvbTaxCdSession session = ImportTestSupport.newDeclaration();
        Map<String, ModelItemDTO> old = new HashMap<String, ModelItemDTO>();
        old.put("Stammdaten.Steuerjahr", new ModelItemDTO(Long.valueOf(2023)));
        old.put("Stammdaten.Name", new ModelItemDTO("Muster"));
        old.put("Stammdaten.Kinder", new ModelItemDTO(Long.valueOf(2)));
        // Empty configuration and settings mean no keys are renamed.
        ImportConfig config = new ImportConfig(new Properties(), new Properties());

        Map<String, ModelItemDTO> imported = new HashMap<String, ModelItemDTO>();
        // A copy of the old model is passed so that old keeps all three keys for the comparison at
        // the end.
        new TaxFileImporter(new ImportContext(imported, new HashMap<String, ModelItemDTO>(old), config,
            session.getLogicModelItemsInfo(), null, true)).doImport("");
        // into a declaration filled in advance: not the "emptycase" item, nor the one without import
        assertEquals(Collections.singleton("Stammdaten.Name"), imported.keySet());

        final Map<String, ModelItemDTO> all = new HashMap<String, ModelItemDTO>();
        new TaxFileImporter(new ImportContext(all, new HashMap<String, ModelItemDTO>(old), config,
            session.getLogicModelItemsInfo(), null, true)) {
            // Passing true makes the importer take every item, whatever the import attribute says.
            protected void importOldModelItems() throws ImportException {
                importOldModelItems(true);
            }
        }.doImport("");
        // Steuerjahr (no import) and Kinder ("emptycase") are taken here as well.
        assertEquals(old.keySet(), all.keySet());
    }

    public void testWrongFileRefused() throws Exception {
        ImportTestSupport.configure(TaxFileImporter.class, new Properties());
        DvbTaxCdSession session = ImportTestSupport.newDeclaration();
        // This snapshot of the data model shows that a refused file changes nothing.
        Map<String, ModelItemDTO> before = new HashMap<String, ModelItemDTO>(session.getDataModel());
        try {
            ImportUtil.doImport(getClass().getResourceAsStream("/ch/fendenix/tax/common/presentation/common/util/notaxfile.txt"),
                session, "");
            fail("a file that is no tax file must be refused");
        } catch (ApplicationException expected) {
            assertEquals("read failed", expected.getMessage());
        }
        assertEquals(before, session.getDataModel());
    }

    private static Object valueOf(final Map<String, ModelItemDTO> dm, final String dmk) {
        ModelItemDTO item = dm.get(dmk);
        // An absent item and an item without a value both count as empty.
        return item == null ? null : item.getValue();
    }
}
