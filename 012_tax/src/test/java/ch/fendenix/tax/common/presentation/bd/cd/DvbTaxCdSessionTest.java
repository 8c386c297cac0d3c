/*
 * Runs the common desktop session on a small inline model written to a gzip file. The model holds
 * two modules, two calc items built from this test's classes, wizard pages with a table button,
 * and an empty expert display. Each test feeds touched inputs through update and then reads back
 * one of these: the data-model state, calculated items, a generated barcode, the wizard display
 * info, the diagnostics of the engine registered under the model's name, or the values restored
 * from a snapshot. setUp writes the model, creates a session and logs it in before every test.
 */
package ch.fendenix.tax.common.presentation.bd.cd;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.ComplexCalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.expertdisplay.AbstractBarcode2DGenerator;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DDataDTO;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.engine.test.TestDataResourceImpl;
import ch.fendenix.tax.common.engine.util.DiagnosticModelVisitor;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import junit.framework.TestCase;

/**
 * The desktop session of the newer generation (AbstractDvbTaxCdSessionImpl) on a small model, as
 * File > New opens it.
 */
public class DvbTaxCdSessionTest extends TestCase {

    /**
     * Kinder has no pKey, while Name and Vorname share one, which gives the two errors of the
     * diagnostics test. max=5 makes 9 children an error. Abzug multiplies Kinder by the constant
     * 1000 through Scale, and Anrede copies Vorname through Copy.
     */
    private static final String MODEL =
        "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
        + "<model-root name=\"SessionTest\">"
        + "<logic-model>"
        + "  <module name=\"Stammdaten\" is-state-important=\"true\">"
        + "    <value name=\"Kinder\" max=\"5\"/>"
        + "    <text name=\"Name\" pKey=\"100;1;1;T\"/>"
        + "    <text name=\"Vorname\" pKey=\"100;1;1;T\"/>"
        + "    <calc name=\"Abzug\"><rel-ref name=\"Kinder\"/>"
        + "      <object class=\"" + Scale.class.getName() + "\"><data-resource/><constant value=\"1000\"/></object></calc>"
        + "    <calc name=\"Anrede\"><object class=\"" + Copy.class.getName() + "\"><rel-ref name=\"Vorname\"/></object></calc>"
        + "  </module>"
        + "  <module name=\"Einkommen\" is-state-important=\"false\">"
        + "    <table name=\"Konten\"><text name=\"Bank\" pKey=\"200;1;#;T\"/></table>"
        + "  </module>"
        + "</logic-model>"
        + "<wizard-display-model>"
        + "  <w-form name=\"Stammdaten\" header=\"form.stammdaten\"><w-section><w-col-def width=\"100%\"/>"
        + "    <w-row><w-item value=\"Stammdaten.Kinder\" type=\"int\"/></w-row>"
        + "  </w-section></w-form>"
        + "  <w-form name=\"Einkommen\" header=\"form.einkommen\">"
        + "  <w-table name=\"Einkommen.Konten\"><w-col-def/><w-col-def/><w-col value=\"Einkommen.Konten.Bank\" type=\"text\"/>"
        + "    <w-button URI=\"/search.cmd\" name=\"label.search\" dmk=\"Einkommen.Konten.Bank\"/></w-table>"
        + "  </w-form>"
        + "</wizard-display-model>"
        + "<expert-display-model></expert-display-model>"
        + "</model-root>";

    private DvbTaxCdSession session;

    /**
     * An application's calc item without parser, built by the model's object element: multiplies
     * the value on the stack by a factor.
     */
    public static class Scale implements CalcItem {
        private final int factor;

        /**
         * The arguments come from the object element's children in order: the data resource and
         * the constant. The data resource is not stored.
         */
        public Scale(DataResource dataResource, int factor) {
            this.factor = factor;
        }

        public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
            Object value = stack.pop();
            // A null value stays null instead of failing on the cast; for example, 2 children give
            // 2 x 1000 = 2000.
            stack.push(value == null ? null : Long.valueOf(((Number) value).longValue() * factor));
        }
    }

    /**
     * An application's complex calc item: pushes the value of the item it refers to.
     */
    public static class Copy implements ComplexCalcItem {
        private final Reference reference;

        public Copy(Reference reference) {
            this.reference = reference;
        }

        public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem parent)
            throws InvalidModelException {
            // Registers this item as a listener on the item it refers to, which is how a change of
            // Vorname reaches Anrede.
            reference.registerListenerOnReference(logicModel, parent, true);
        }

        public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
            // The reference's name is merged with the key of the item being calculated, so a
            // relative reference is looked up against that key.
            ModelItemDTO item = dataModel.get(EngineUtil.mergeModelKey(reference.getReference().getName(), dataModelKey));
            stack.push(item == null ? null : item.getValue());
        }
    }

    protected void setUp() throws Exception {
        File model = File.createTempFile("model", ".xml.gz");
        model.deleteOnExit();
        // Written in ISO-8859-1 to match the encoding named in the XML declaration. The writer is
        // closed before the session reads the file, so the gzip stream is complete.
        Writer w = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(model)), "ISO-8859-1");
        w.write(MODEL);
        w.close();
        // The empty braces make an anonymous subclass with nothing overridden.
        session = new AbstractDvbTaxCdSessionImpl(model.getPath(), new TestDataResourceImpl()) {
        };
        session.login(new CDAuthenticationData(""));
    }

    private void set(String dmk, Object value) {
        ModelItemDTO item = new ModelItemDTO(value);
        item.setTouched();
        // Each call is a separate update of a single item, as when one field is left.
        session.update(Collections.singletonMap(dmk, item), false);
    }

    public void testDataModelState() {
        // an input untouched, then an error (more than 5 children), then all valid
        set("Stammdaten.Name", "Muster");
        set("Stammdaten.Vorname", "Hans");
        // Kinder is still untouched, so the model as a whole misses a value even though both texts
        // are set.
        assertEquals(ModelItemDTO.STATE_MISSINGVALUE, session.getDataModelState());
        set("Stammdaten.Kinder", Long.valueOf(9));
        // 9 exceeds max=5, and since Kinder is now touched, the error is what the state reports.
        assertEquals(ModelItemDTO.STATE_ERROR, session.getDataModelState());
        set("Stammdaten.Kinder", Long.valueOf(2));
        assertEquals(ModelItemDTO.STATE_OK, session.getDataModelState());
        // the application's calc items of the object elements: calculated with the factor, and
        // recalculated when the item a complex calc item refers to changes
        assertEquals(Long.valueOf(2000), session.getModelItem("Stammdaten.Abzug").getValue());
        assertEquals("Hans", session.getModelItem("Stammdaten.Anrede").getValue());
    }

    public void testGenerateBarcode() {
        TestDataResourceImpl dataResource = new TestDataResourceImpl();
        // The data-resource entry named barcode lists the fields the barcode holds, and the
        // generator receives them as its barcode lines in that order.
        dataResource.addTestData("barcode", Collections.singletonMap("barcode", Arrays.asList("Kinder", "Name")));
        TaxmeConfig.setDataResource(dataResource);
        set("Stammdaten.Kinder", Long.valueOf(2));
        set("Stammdaten.Name", "Muster");

        Barcode2DDataDTO barcode = session.generateBarcode(new AbstractBarcode2DGenerator() {
            public byte[] generateData(ExpertDisplayModel.RequestContext req) {
                StringBuffer content = new StringBuffer();
                for (Object line : req.getBarcodeLines()) {
                    // Each line is a bare field name, so it is prefixed with its module to look up
                    // the value.
                    content.append(line).append('=').append(req.getDataModel().get("Stammdaten." + line).getValue()).append(';');
                }
                return content.toString().getBytes();
            }
        });
        assertEquals("Kinder=2;Name=Muster;", new String(barcode.getData()));
        assertEquals(4, barcode.getId().length);
    }

    public void testButtonInTableRows() {
        set("Einkommen.Konten.90000.Bank", "Post");
        WizardDisplayInfoDTO.TableItemDTO table = null;
        for (Object child : session.getWizardDisplayInfo("Einkommen").getFormItemDTO().getChildren()) {
            if (child instanceof WizardDisplayInfoDTO.TableItemDTO) {
                table = (WizardDisplayInfoDTO.TableItemDTO) child;
            }
        }
        // The single row comes from the value typed into row 90000, and the button is that row's
        // last column, after the text column.
        WizardDisplayInfoDTO.RowItemDTO row = (WizardDisplayInfoDTO.RowItemDTO) table.getRows().get(0);
        WizardDisplayInfoDTO.ButtonDTO button = (WizardDisplayInfoDTO.ButtonDTO) row.getCols().get(row.getCols().size() - 1);
        // the button's key is taken relative to its row
        assertEquals("Einkommen.Konten.90000.Bank", button.getDmk());
    }

    public void testDiagnostics() {
        DiagnosticModelVisitor visitor = new DiagnosticModelVisitor(true, true);
        // The engine is registered under the model-root name of MODEL.
        visitor.run(Engine.getEngine("SessionTest"));
        assertTrue(visitor.getErrors().toString(),
            visitor.getErrors().contains("Missing persistence key template for item: Stammdaten.Kinder."));
        // Exactly two errors are expected: Kinder's missing key and the pKey shared by Name and
        // Vorname, in either order.
        assertEquals(2, visitor.getErrors().size());
        assertTrue(visitor.getErrors().toString(), visitor.getErrors().get(0).startsWith("Duplicated pKey found 100;1;1;T")
            || visitor.getErrors().get(1).startsWith("Duplicated pKey found 100;1;1;T"));
        // Name appears on no wizard page while Kinder has a w-item, hence one debug message and
        // not the other.
        assertTrue(visitor.getDebugs().contains("Logic model item Stammdaten.Name is not referenced by any display item."));
        assertFalse(visitor.getDebugs().contains("Logic model item Stammdaten.Kinder is not referenced by any display item."));
    }

    public void testBackToSnapshotAfterRedo() {
        // a snapshot taken, undone and redone, then an input: going back gives the values of the
        // snapshot
        set("Stammdaten.Name", "Muster");
        // The snapshot holds the first name value. Undo and redo around it must leave the snapshot
        // in place for the later return.
        session.createModelSnapshot();
        session.undo();
        session.redo();
        set("Stammdaten.Name", "Meier");
        session.backtoModelSnapshot();
        assertEquals("Muster", session.getModelItem("Stammdaten.Name").getValue());
    }
}
