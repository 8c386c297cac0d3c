/*
 * Tests general engine behaviour on models given as XML strings. The checks cover which items
 * become persistence read DTOs and with which key templates, and what a ProtectedMap reports for
 * an item never written. They also check that a model fed in 16-byte pieces is still read whole,
 * where a wizard row puts a link, and how update fills a calc in a table nested inside a table.
 * The tests share only the xmlStructure string, which none of them changes.
 */
package ch.fendenix.tax.common.engine.test;

import ch.fendenix.lib.resource.construct.ConstructionException;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.PersistenceReadDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * Testen der allg. Engine Funktionen
 */
public class EngineTest extends TestCase {

    /**
     * UnselbstaendigMann sits inside table Einkommen, so its keys carry two row numbers, as in
     * Einkommen.5.UnselbstaendigMann.2.Bruttolohn. testUpdate expects Zivilstand first and
     * Nettolohn second among the persistence read DTOs.
     */
    private String xmlStructure =
        "<?xml version=\"1.0\" ?>" +
        "<model-root name=\"Test\">" +
        "<logic-model name=\"Bern\">" +
        "  <module name=\"Stammdaten\">" +  //Module
        "    <module name=\"Personalien\">" +
        "      <value name=\"Zivilstand\" pKey=\"100.?.101.10.?\"/>" +
        "    </module>" +
        "  </module>" +
        "  <table name=\"Einkommen\">" +
        "    <table name=\"UnselbstaendigMann\">" +
        "      <value name=\"Bruttolohn\"/>" +
        "      <value name=\"AHV\"/>" +
        "      <calc name=\"Nettolohn\"  pKey=\"101.#.102.11.#\">" +
        "        <rel-ref name=\"Bruttolohn\"/>" +
        "        <rel-ref name=\"AHV\"/>" +
        "        <minus/>" +
        "      </calc>" +
        "      <calc name=\"Berechnet2\" pKey=\"101.#.102.11.#\">" +
        "        <rel-ref name=\"Bruttolohn\"/>" +
        "        <rel-ref name=\"Nettolohn\"/>" +
        "        <plus></plus>" +
        "      </calc>" +
        "      <calc name=\"VierMalAHV\" dbId=\"123\">" +
        "        <rel-ref name=\"AHV\"/>" +
        "        <rel-ref name=\"AHV\"/>" +
        "        <rel-ref name=\"AHV\"/>" +
        "        <rel-ref name=\"AHV\"/>" +
        "        <summe/>" +
        "      </calc>" +
        "      <calc name=\"EqualsTest\" dbId=\"123\">" +
        "        <rel-ref name=\"Bruttolohn\"/>" +
        "        <rel-ref name=\"Nettolohn\"/>" +
        "        <equals/>" +
        "      </calc>" +
        "    </table>" +
        "  </table>" +
        "</logic-model>" +
        "<wizard-display-model></wizard-display-model><expert-display-model></expert-display-model>" +
        "</model-root>";

    public EngineTest(String arg0) {
        super(arg0);
    }

    public static void main(String[] args) {
        TestRunner.run(EngineTest.class);
    }

    /**
     * A form read without writing (navigation, touchCompleteModel) sees a missing item as state 3.
     */
    public void testMissingItemReadWithoutWriteOnView() {
        // The backing map is empty, so Zivilstand was never written. The read still returns a
        // ModelItemDTO, whose state marks the value as missing.
        ExpertDisplayModel.ProtectedMap dataModel = new ExpertDisplayModel.ProtectedMap(new HashMap(), false, null);
        assertEquals(ModelItemDTO.STATE_MISSINGVALUE, dataModel.getModelItem("Stammdaten.Personalien.Zivilstand").getState());
    }

    /**
     * A plain model is read to its end from a stream that hands over its bytes in small pieces
     * and reports only those as available.
     */
    public void testModelReadUnzippedInPieces() throws Exception {
        // available() and each read are both capped at 16 bytes. The model reader therefore passes
        // only if it keeps reading until end of stream, instead of trusting one read or the
        // available count.
        FilterInputStream in = new FilterInputStream(new ByteArrayInputStream(xmlStructure.getBytes(AbstractModelTest.ENCODING))) {
            public int available() throws IOException {
                return Math.min(super.available(), 16);
            }

            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 16));
            }
        };
        // The empty braces make an anonymous subclass, which wraps this stream in an
        // AbstractModelTest.
        AbstractModelTest modelTest = new AbstractModelTest(in, false) {
        };
        // Getting Zivilstand as the first data key template shows the model was parsed from the
        // pieced stream into a working engine.
        PersistenceReadDTO pDTO0 = (PersistenceReadDTO) modelTest.getEngine().getPersistenceReadDTOs().get(0);
        assertEquals("Stammdaten.Personalien.Zivilstand", pDTO0.getDataModelKeyTemplate());
    }

    /**
     * A link is a cell of a wizard row, as a label is; the row shows it in the link's column.
     */
    public void testLinkInRow() throws Exception {
        // The row holds a label followed by a link, matching the two column definitions, so the
        // link lands in column index 1.
        Engine e = Engine.createEngine(
            "<?xml version=\"1.0\" ?>" +
            "<model-root name=\"Test\">" +
            "<logic-model name=\"Bern\"><module name=\"Stammdaten\"><value name=\"Zivilstand\"/></module></logic-model>" +
            "<wizard-display-model>" +
            "  <w-form name=\"Stammdaten\" header=\"form.stammdaten\"><w-section><w-col-def width=\"200\"/><w-col-def width=\"*\"/>" +
            "    <w-row><w-label name=\"label.anleitung\"/><w-link URI=\"anleitung.pdf\" name=\"link.anleitung\"/></w-row>" +
            "  </w-section></w-form>" +
            "</wizard-display-model><expert-display-model></expert-display-model>" +
            "</model-root>", null, false);
        WizardDisplayInfoDTO form = e.getWizardDisplayInfo(new HashMap(), "Stammdaten", true, false, false, false)
            .getWizardDisplayInfoDTO();
        // The section is the form's first child and the row is its first row. These casts fail if
        // the wizard model yields other item types there.
        WizardDisplayInfoDTO.SectionItemDTO section = (WizardDisplayInfoDTO.SectionItemDTO) form.getFormItemDTO().getChildren().get(0);
        WizardDisplayInfoDTO.RowItemDTO row = (WizardDisplayInfoDTO.RowItemDTO) section.getRows().get(0);
        assertEquals("anleitung.pdf", ((WizardDisplayInfoDTO.LinkItemDTO) row.getCols().get(1)).getUri());
    }

    /**
     * Checks the persistence templates derived from the pKey attributes, then updates two rows of
     * the nested table and checks one derived value.
     */
    public final void testUpdate() throws ConstructionException, InvalidModelItemKeyException {

        Map changes = new HashMap();

        // The same dto2 and dto3 objects go into row 5/2 and row 3/1, so both rows get Bruttolohn
        // 10000 and AHV 300.
        ModelItemDTO dto1 = new ModelItemDTO(new Long(2));
        ModelItemDTO dto2 = new ModelItemDTO(new Long(10000));
        ModelItemDTO dto3 = new ModelItemDTO(new Long(300));

        changes.put("Stammdaten.Personalien.Zivilstand", dto1);
        changes.put("Einkommen.5.UnselbstaendigMann.2.Bruttolohn", dto2);
        changes.put("Einkommen.5.UnselbstaendigMann.2.AHV", dto3);
        changes.put("Einkommen.3.UnselbstaendigMann.1.Bruttolohn", dto2);
        changes.put("Einkommen.3.UnselbstaendigMann.1.AHV", dto3);

        Map dataModel = new HashMap();

        Engine e = Engine.createEngine(this.xmlStructure, null, false);

        List pDTOs = e.getPersistenceReadDTOs();

        PersistenceReadDTO pDTO0 = (PersistenceReadDTO)pDTOs.get(0);
        assertEquals("Stammdaten.Personalien.Zivilstand", pDTO0.getDataModelKeyTemplate());
        assertEquals("100.?.101.10.?", pDTO0.getPersistenceKeyTemplate());

        PersistenceReadDTO pDTO1 = (PersistenceReadDTO)pDTOs.get(1);
        // In the data key template each row number becomes #, while the persistence template is
        // the pKey attribute as written.
        assertEquals("Einkommen.#.UnselbstaendigMann.#.Nettolohn", pDTO1.getDataModelKeyTemplate());
        assertEquals("101.#.102.11.#", pDTO1.getPersistenceKeyTemplate());

        // Only the Nettolohn of row 5/2 is asserted below, although row 3/1 receives the same
        // inputs.
        e.update(dataModel, changes, true);

        assertEquals(new Long(9700),    //10000 - 300
                ((ModelItemDTO) dataModel.get("Einkommen.5.UnselbstaendigMann.2.Nettolohn")).getValue());

    }

}
