/*
 * Tests the Engine's handling of select fields, using an inline XML model with a Stammdaten module
 * and a Select module. The select SimpleOptionItem offers option values 1 to 4, and ListOptionItem
 * draws its options from a list. The test method sends maps of touched ModelItemDTO changes
 * through Engine.update into one shared data model map. It then reads the stored items back to
 * check their value, state and messages after a valid and an invalid selection.
 */
package ch.fendenix.tax.common.engine.test;

import ch.fendenix.lib.resource.construct.ConstructionException;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class SelectTest extends TestCase {

	/**
	 * Only option values 1 to 4 are defined for SimpleOptionItem, which makes 2 a valid choice and
	 * 8 an invalid one in the test below.
	 */
	private String xmlStructure = "<?xml version=\"1.0\" ?><model-root name=\"Bern2004\"><logic-model name=\"Bern\">"+
"	<module name=\"Stammdaten\">"+
"      <value name=\"Steuerjahr\"/>"+
"	</module>"+
"	<module name=\"Select\">"+
"      <value name=\"Value1\"/>"+
"      <value name=\"Value2\"/>"+
"      <value name=\"Value3\"/>"+
"		<select name=\"SimpleOptionItem\">"+
"			<option-item value=\"1\" id=\"Value1Nls\" nls=\"true\"/>"+
"			<option-item value=\"2\" id=\"Value2\" nls=\"false\"/>"+
"			<option-item value=\"3\" id=\"Value3\"/>"+
"			<option-item value=\"4\" id=\"Value4\"/>"+
"		</select>"+
"		<select name=\"ListOptionItem\">"+
"			<list-option list=\"gemeinden\"/>"+
"		</select>"+
"	</module>"+
"</logic-model>"+
"<wizard-display-model></wizard-display-model><expert-display-model></expert-display-model>"+
"</model-root>";

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            test name.
	 */
	public SelectTest(String name) {
		super(name);
	}

	/**
	 * Run test.
	 * 
	 * @param args
	 *            args.
	 */
	public static void main(String[] args) {
		TestRunner.run(SelectTest.class);
	}

	/**
	 * Set up test env.
	 */

	protected void setUp() {
	}

	public final void testPlus() {
	}
    
    public void test() throws ConstructionException, InvalidModelItemKeyException {
        Map dataModel = new HashMap();
        // The same engine and the same dataModel map are reused across all updates, so each update
        // sees the results of the ones before it.
        Engine e = Engine.createEngine(xmlStructure,null,false);
        
        Map changes = new HashMap();
        ModelItemDTO simpleOptionItem = new ModelItemDTO(new Integer(2));
        ModelItemDTO steuerjahr = new ModelItemDTO(new Integer(2004));
        simpleOptionItem.setTouched();
        steuerjahr.setTouched();
        changes.put("Stammdaten.Steuerjahr", steuerjahr);
        changes.put("Select.SimpleOptionItem", simpleOptionItem);
        // The valid value 2 should be stored unchanged with state OK and no messages.
        e.update(dataModel,changes,true);
        simpleOptionItem = (ModelItemDTO)dataModel.get("Select.SimpleOptionItem");
        assertTrue(((Integer)simpleOptionItem.getValue()).intValue()==2);
        assertTrue( simpleOptionItem.getMessages()==null);
        assertTrue(simpleOptionItem.getState()==ModelItemDTO.STATE_OK);
        
        //now make an error
        changes = new HashMap();
        // Value 8 matches no option-item, so the engine is expected to drop the value, set
        // MISSINGVALUE and attach exactly one error.invalid.select.option message.
        simpleOptionItem = new ModelItemDTO(new Integer(8));
        simpleOptionItem.setTouched();
        changes.put("Select.SimpleOptionItem", simpleOptionItem);
        e.update(dataModel,changes,true);
        simpleOptionItem = (ModelItemDTO)dataModel.get("Select.SimpleOptionItem");
        assertTrue(simpleOptionItem.getMessages().size()==1);
        assertTrue( ((MessageItemDTO)simpleOptionItem.getMessages().iterator().next()).getKey().equals("error.invalid.select.option"));
        assertTrue(simpleOptionItem.getState()==ModelItemDTO.STATE_MISSINGVALUE);
        assertTrue(simpleOptionItem.getValue()==null);
        
        
        // These last two updates send the same values for Value1 and Value2 with the map entries
        // put in opposite order. They have no assertions, so the test only requires that neither
        // call throws.
        changes = new HashMap();
        changes.put("Select.Value2", new ModelItemDTO(new Integer(2)));
        changes.put("Select.Value1", new ModelItemDTO(new Integer(1)));
        e.update(dataModel,changes,true);
        
        changes = new HashMap();
        changes.put("Select.Value1", new ModelItemDTO(new Integer(1)));
        changes.put("Select.Value2", new ModelItemDTO(new Integer(2)));
        e.update(dataModel,changes,true);
        
        
    }
}
