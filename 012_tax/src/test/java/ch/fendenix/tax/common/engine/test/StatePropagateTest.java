package ch.fendenix.tax.common.engine.test;

import ch.fendenix.lib.resource.construct.ConstructionException;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class StatePropagateTest extends TestCase {

	private String xmlStructure = "<?xml version=\"1.0\" ?><model-root name=\"Test\"><logic-model name=\"Bern\">"+
"  <module name=\"Einkommen\">"+
"    <value name=\"Selbstaendig\"/>"+
"    <value name=\"Unselbstaendig\"/>"+
"    <table name=\"UnselbstaendigMann\">"+
"      <value name=\"Bruttolohn\"/>"+
"      <value name=\"AHV\"/>"+
"      <transparent-if-true>"+
"        <rel-ref name=\"Selbstaendig\"/>"+
"      </transparent-if-true>"+
"      <transparent-if-false>"+
"        <rel-ref name=\"Unselbstaendig\"/>"+
"      </transparent-if-false>"+
"    </table>"+
"    <table name=\"UnselbstaendigMannError\">"+
"      <value name=\"Bruttolohn\"/>"+
"      <value name=\"AHV\" max=\"200\"/>"+
"      <transparent-if-true>"+
"        <rel-ref name=\"Selbstaendig\"/>"+
"      </transparent-if-true>"+
"      <transparent-if-false>"+
"        <rel-ref name=\"Unselbstaendig\"/>"+
"      </transparent-if-false>"+
"    </table>"+
"    <table name=\"UnselbstaendigMannWarning\">"+
"      <value name=\"Bruttolohn\"/>"+
"      <value name=\"AHV\">"+
"			<max value=\"200\" warning=\"true\"/>"+
"      </value>"+
"      <transparent-if-true>"+
"        <rel-ref name=\"Selbstaendig\"/>"+
"      </transparent-if-true>"+
"      <transparent-if-false>"+
"        <rel-ref name=\"Unselbstaendig\"/>"+
"      </transparent-if-false>"+
"    </table>"+
"    <value name=\"Bauer\"/>"+
"    <value name=\"Informatiker\"/>"+
"    <module name=\"Landwirtschaft\">"+
"      <value name=\"Betrag\" max=\"100\"/>"+
"      <disabled-if-false>"+
"        <rel-ref name=\".Bauer\"/>"+
"      </disabled-if-false>"+
"      <disabled-if-true>"+
"        <rel-ref name=\".Informatiker\"/>"+
"      </disabled-if-true>"+
"    </module>"+
"  </module>"+
"</logic-model>"+
"<wizard-display-model></wizard-display-model><expert-display-model></expert-display-model>"+
"</model-root>";

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            test name.
	 */
	public StatePropagateTest(String name) {
		super(name);
	}

	/**
	 * Run test.
	 * 
	 * @param args
	 *            args.
	 */
	public static void main(String[] args) {
		TestRunner.run(StatePropagateTest.class);
	}

	/**
	 * Set up test env.
	 */

	protected void setUp() {
      
	}

	public final void testPlus() {
	}
    
    /**
     * Checks how states propagate upward from a table cell to its row, its table and the enclosing
     * module. Each step reuses the same data model, so the asserted states include leftovers from
     * earlier steps.
     */
    public void test() throws ConstructionException, InvalidModelItemKeyException {
        Map dataModel = new HashMap();
        Engine e = Engine.createEngine(xmlStructure,null,false);
        
        Map changes = new HashMap();
        ModelItemDTO leer = new ModelItemDTO(null);
        leer.setTouched();
        
        ModelItemDTO Bruttolohn = new ModelItemDTO(new Long(10000));
        ModelItemDTO AHV = new ModelItemDTO(new Long(100));
        Bruttolohn.setTouched();
        AHV.setTouched();
        
        changes.put("Einkommen.UnselbstaendigMann.1.Bruttolohn", Bruttolohn);
        changes.put("Einkommen.UnselbstaendigMann.1.AHV", AHV);
        // The table and row keys themselves are sent as touched empty items alongside the cell
        // values. Row 1 then comes out in state 1.
        changes.put("Einkommen.UnselbstaendigMann", leer);
        changes.put("Einkommen.UnselbstaendigMann.1", leer);

      e.update(dataModel,changes,true);
        assertEquals(ModelItemDTO.STATE_OK,((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1")).getState());
        
        changes.clear();
        //Max -> ERROR
        ModelItemDTO dto1 = new ModelItemDTO(new Long(300), 4);
        dto1.setTouched();
        
        changes.put("Einkommen.UnselbstaendigMannError.2.AHV", dto1);
        
        e.update(dataModel,changes,true);
        assertEquals(ModelItemDTO.STATE_ERROR,((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMannError.2.AHV")).getState());
        assertEquals(ModelItemDTO.STATE_ERROR,((ModelItemDTO) dataModel.get("Einkommen")).getState());
        assertEquals(ModelItemDTO.STATE_ERROR,((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMannError")).getState());
        assertEquals(ModelItemDTO.STATE_ERROR,((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMannError.2")).getState());
        
        changes.clear();
        //Max -> WARNING
        dto1 = new ModelItemDTO(new Long(300), 2);
        dto1.setTouched();
        
        changes.put("Einkommen.UnselbstaendigMannWarning.3.AHV", dto1);
        
        e.update(dataModel,changes,true);
        assertEquals(ModelItemDTO.STATE_WARNING,((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMannWarning.3.AHV")).getState());
        assertEquals(ModelItemDTO.STATE_MISSINGVALUE,((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMannWarning")).getState());
        assertEquals(ModelItemDTO.STATE_MISSINGVALUE,((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMannWarning.3")).getState());
        assertEquals(ModelItemDTO.STATE_ERROR,((ModelItemDTO) dataModel.get("Einkommen")).getState());
        
        changes.clear();
        //reset AHV
        dto1 = new ModelItemDTO(new Long(300), 1);
        dto1.setTouched();
        changes.put("Einkommen.UnselbstaendigMann.1.AHV", dto1);
        e.update(dataModel,changes,true);
        assertEquals(ModelItemDTO.STATE_ERROR,((ModelItemDTO) dataModel.get("Einkommen")).getState());
        assertEquals(ModelItemDTO.STATE_OK,((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann")).getState());
        assertEquals(ModelItemDTO.STATE_OK,((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1")).getState());
        
        changes.clear();
        //Max -> ERROR
        dto1 = new ModelItemDTO(new Long(300), 4);
        dto1.setTouched();
        changes.put("Einkommen.UnselbstaendigMannError.2.AHV", dto1);
        e.update(dataModel,changes,true);
        assertEquals(ModelItemDTO.STATE_ERROR,((ModelItemDTO) dataModel.get("Einkommen")).getState());
        assertEquals(ModelItemDTO.STATE_ERROR,((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMannError")).getState());
        assertEquals(ModelItemDTO.STATE_ERROR,((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMannError.2")).getState());
        
        changes.clear();
        //Max -> WARNING
        dto1 = new ModelItemDTO(new Long(300), 2);
        dto1.setTouched();
        
        // The same DTO is put under two keys. Afterwards the Warning table and its row 3 report 2,
        // not the 3 seen when only AHV was sent.
        changes.put("Einkommen.UnselbstaendigMannWarning.3.Bruttolohn", dto1);
        changes.put("Einkommen.UnselbstaendigMannWarning.3.AHV", dto1);
        
        e.update(dataModel,changes,true);
        
        assertEquals(ModelItemDTO.STATE_ERROR,((ModelItemDTO) dataModel.get("Einkommen")).getState());
        assertEquals(ModelItemDTO.STATE_WARNING,((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMannWarning")).getState());
        assertEquals(ModelItemDTO.STATE_WARNING,((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMannWarning.3")).getState());
        changes.clear();
        
        //reset
        dto1 = new ModelItemDTO(new Long(1000), 1);
        dto1.setTouched();
        changes.put("Einkommen.UnselbstaendigMann.1.Bruttolohn", dto1);
        dto1 = new ModelItemDTO(new Long(300), 1);
        dto1.setTouched();
        changes.put("Einkommen.UnselbstaendigMann.1.AHV", dto1);
        
        e.update(dataModel,changes,true);
        assertEquals(ModelItemDTO.STATE_ERROR,((ModelItemDTO) dataModel.get("Einkommen")).getState());
        assertEquals(ModelItemDTO.STATE_OK,((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann")).getState());
        assertEquals(ModelItemDTO.STATE_OK,((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1")).getState());
        changes.clear();
        
        // This sets the flag that the tables name in transparent-if-true. The result is not
        // asserted.
        changes.put("Einkommen.Selbstaendig", new ModelItemDTO(Boolean.FALSE));
        e.update(dataModel,changes,true);
    }
}
