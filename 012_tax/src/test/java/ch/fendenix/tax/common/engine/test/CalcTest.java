/*
 * Tests the calculation engine with JUnit 3. One test runs two comparison items that count null as
 * zero directly on a FastStack. The other builds an Engine from xmlStructure and checks computed
 * values. Each update call writes its key-to-ModelItemDTO changes into the caller's dataModel map,
 * and the asserts read inputs and calc results back out of that same map. The updates build on
 * each other, since later table-sum checks count rows written by earlier updates, so the steps in
 * test must keep their order.
 */
package ch.fendenix.tax.common.engine.test;

import ch.fendenix.lib.resource.construct.ConstructionException;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.calcitems.EqualsNullAsZero;
import ch.fendenix.tax.common.engine.calcitems.NotEqualsWithNullAsZero;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * Tests für Berechnungen
 */
public class CalcTest extends TestCase {

    /**
     * Module Model holds three inputs, and module Calc holds a table whose calc items are written
     * in postfix form, operands first and the operator after them. So TestMinus3 reads as ((Value1
     * - Value2) - Value3) - Value4. Beside the table sit a table-sum over Table.Value1 and two
     * calcs that reach Model.Value from outside the table, one by abs-ref and one by a rel-ref
     * with a leading dot. Renaming an item here means changing the keys read in test.
     */
    private String xmlStructure =
        "<?xml version=\"1.0\" ?>" +
        "<model-root name=\"Test\">" +
        "<logic-model name=\"Bern\">" +
        "	<module name=\"Model\">" +  //Module
        "      	<text name=\"Text\"/>" + //ValueItem
        "      	<bool name=\"Boolean\"/>" + //ValueItem
        "      	<value name=\"Value\"/>" + //ValueItem
        "	</module>" +
        "	<module name=\"Calc\">" +
        "		<table name=\"Table\">" +  //Table
        "			<value name=\"Value1\"/>" + //ValueItem
        "			<value name=\"Value2\"/>" + //ValueItem
        "			<value name=\"Value3\"/>" + //ValueItem
        "			<value name=\"Value4\"/>" + //ValueItem
        "			<calc name=\"TestConstant\">" +
        "				<constant value=\"23\"/>" +
        "				<rel-ref name=\"Value1\"/>" +
        "				<plus/>" +
        "			</calc>" +
        "			<calc name=\"TestPlus1\">" +
        "				<rel-ref name=\"Value1\"/>" +
        "				<rel-ref name=\"Value2\"/>" +
        "				<plus/>" +
        "			</calc>" +
        "			<calc name=\"TestPlus2\">" +
        "				<rel-ref name=\"Value1\"/>" +
        "				<rel-ref name=\"Value2\"/>" +
        "				<plus/>" +
        "				<rel-ref name=\"Value3\"/>" +
        "				<plus/>" +
        "				<rel-ref name=\"Value4\"/>" +
        "				<plus/>" +
        "			</calc>" +
        "			<calc name=\"TestSumme\">" +
        "				<rel-ref name=\"Value1\"/>" +
        "				<rel-ref name=\"Value2\"/>" +
        "				<rel-ref name=\"Value3\"/>" +
        "				<rel-ref name=\"Value4\"/>" +
        "				<summe/>" +
        "			</calc>" +
        "			<calc name=\"TestMinus1\">" +
        "				<rel-ref name=\"Value2\"/>" +
        "				<rel-ref name=\"Value1\"/>" +
        "				<minus/>" +
        "			</calc>" +
        "			<calc name=\"TestMinus2\">" +
        "				<rel-ref name=\"Value1\"/>" +
        "				<rel-ref name=\"Value2\"/>" +
        "				<minus/>" +
        "			</calc>" +
        "			<calc name=\"TestMinus3\">" +
        "				<rel-ref name=\"Value1\"/>" +
        "				<rel-ref name=\"Value2\"/>" +
        "				<minus/>" +
        "				<rel-ref name=\"Value3\"/>" +
        "				<minus/>" +
        "				<rel-ref name=\"Value4\"/>" +
        "				<minus/>" +
        "			</calc>" +
        "			<calc name=\"TestEquals1\">" +
        "				<rel-ref name=\"TestPlus2\"/>" +
        "				<rel-ref name=\"TestSumme\"/>" +
        "				<equals/>" +
        "			</calc>" +
        "			<calc name=\"TestEquals2\">" +
        "				<rel-ref name=\"TestPlus1\"/>" +
        "				<rel-ref name=\"TestSumme\"/>" +
        "				<equals/>" +
        "			</calc>" +
        "			<calc name=\"TestMultiply1\">" +
        "				<rel-ref name=\"Value1\"/>" +
        "				<rel-ref name=\"Value2\"/>" +
        "				<multiply/>" +
        "			</calc>" +
        "			<calc name=\"TestMultiply2\">" +
        "				<rel-ref name=\"Value1\"/>" +
        "				<rel-ref name=\"Value2\"/>" +
        "				<multiply/>" +
        "				<rel-ref name=\"Value3\"/>" +
        "				<multiply/>" +
        "				<rel-ref name=\"Value4\"/>" +
        "				<multiply/>" +
        "			</calc>" +
        "			<calc name=\"TestDivide1\">" +
        "				<rel-ref name=\"Value2\"/>" +
        "				<rel-ref name=\"Value1\"/>" +
        "				<divide/>" +
        "			</calc>" +
        "			<calc name=\"TestDivide2\">" +
        "				<rel-ref name=\"Value1\"/>" +
        "				<constant value=\"0\"/>" +
        "				<divide/>" +
        "			</calc>" +
        "			<calc name=\"TestDivide3\">" +
        "				<rel-ref name=\"Value4\"/>" +
        "				<rel-ref name=\"Value2\"/>" +
        "				<divide/>" +
        "				<rel-ref name=\"Value1\"/>" +
        "				<divide/>" +
        "			</calc>" +
        "			<calc name=\"TestPercent1\">" +
        "				<rel-ref name=\"Value4\"/>" +
        "				<constant value=\"40\"/>" +
        "				<percent/>" +
        "			</calc>" +
        "			<calc name=\"TestPercent2\">" +
        "				<rel-ref name=\"Value4\"/>" +
        "				<constant value=\"40\"/>" +
        "				<percent/>" +
        "				<constant value=\"10\"/>" +
        "				<percent/>" +
        "			</calc>" +
        "		</table>" +
        "		<table-sum name=\"TotalTableValue1\" ref=\"Table.Value1\"/>" +
        "		<calc name=\"TestAbsref1\">" +
        "			<abs-ref name=\"Model.Value\"/>" +
        "		</calc>" +
        "		<calc name=\"TestAbsref2\">" +
        "			<rel-ref name=\".Model.Value\"/>" +
        "			<abs-ref name=\"Model.Value\"/>" +
        "			<equals/>" +
        "		</calc>" +
        "	</module>" +
        "</logic-model>" +
        "<wizard-display-model></wizard-display-model><expert-display-model></expert-display-model>" +
        "</model-root>";

    /**
     * JUnit 3 passes the name of the test method to run through this constructor.
     */
    public CalcTest(String arg0) {
        super(arg0);
    }

    public static void main(String[] args) {
        TestRunner.run(CalcTest.class);
    }

    protected void setUp() {
    }

    public final void testPlus() {
    }

    /**
     * A null against a fraction counts as 0, so the two differ.
     */
    public void testNullAsZeroAgainstAFraction() {
        // The items get null for their first and third arguments, so here they work from the stack
        // alone. The test expects each evaluate to leave one Boolean on top, which the following
        // pop removes before the next case.
        FastStack stack = new FastStack();
        stack.push(null);
        stack.push(Double.valueOf(0.4));
        // Null is pushed first and 0.4 on top, so with null as 0 the check is 0 equals 0.4, giving
        // FALSE.
        new EqualsNullAsZero().evaluate(null, stack, null);
        assertEquals(Boolean.FALSE, stack.pop());
        stack.push(Double.valueOf(0.4));
        // The operands are now reversed, with null on top, so the null is counted as 0 on either
        // side: 0.4 not equal to 0 gives TRUE.
        stack.push(null);
        new NotEqualsWithNullAsZero().evaluate(null, stack, null);
        assertEquals(Boolean.TRUE, stack.pop());
    }

    /**
     * update
     */
    public void test() throws ConstructionException, InvalidModelItemKeyException {

        // Initialisierung

        Map dataModel = new HashMap();

        // The test then works only through update and the dataModel map it fills.
        Engine e = Engine.createEngine(this.xmlStructure, null, false);

        Map changes = new HashMap();
        changes.put("Model.Text", new ModelItemDTO("MyText"));
        changes.put("Model.Boolean", new ModelItemDTO(Boolean.TRUE));
        changes.put("Model.Value", new ModelItemDTO(new Long(10)));
        // The values read back below must keep the type they were written with: a String, a
        // Boolean and a Long.
        e.update(dataModel, changes, true);

        String Text = (String)((ModelItemDTO)dataModel.get("Model.Text")).getValue();
        boolean Boolean1 = (Boolean) ((ModelItemDTO)dataModel.get("Model.Boolean")).getValue();
        long Value = (Long)((ModelItemDTO)dataModel.get("Model.Value")).getValue();

        assertTrue(Text.equals("MyText"));
        assertTrue(Boolean1);
        assertTrue(Value == 10);

        // Konstante, Plus, Summe

        changes = new HashMap();
        // Cell keys take the form module, table, row number, item. All four values go into row 1,
        // so every calc of that row is evaluated in this one update.
        changes.put("Calc.Table.1.Value1", new ModelItemDTO(new Long(10)));
        changes.put("Calc.Table.1.Value2", new ModelItemDTO(new Long(20)));
        changes.put("Calc.Table.1.Value3", new ModelItemDTO(new Long(30)));
        changes.put("Calc.Table.1.Value4", new ModelItemDTO(new Long(40)));
        e.update(dataModel, changes, true);

        long Value1 = (Long)((ModelItemDTO)dataModel.get("Calc.Table.1.Value1")).getValue();
        long Value2 = (Long)((ModelItemDTO)dataModel.get("Calc.Table.1.Value2")).getValue();
        long Value3 = (Long)((ModelItemDTO)dataModel.get("Calc.Table.1.Value3")).getValue();
        long Value4 = (Long)((ModelItemDTO)dataModel.get("Calc.Table.1.Value4")).getValue();

        assertTrue(Value1 == 10);
        assertTrue(Value2 == 20);
        assertTrue(Value3 == 30);
        assertTrue(Value4 == 40);

        long TestConstant = (Long)((ModelItemDTO)dataModel.get("Calc.Table.1.TestConstant")).getValue();
        // 23 + Value1 = 23 + 10 = 33.
        assertTrue(TestConstant == 33);

        long TestPlus1 = (Long)((ModelItemDTO)dataModel.get("Calc.Table.1.TestPlus1")).getValue();
        long TestPlus2 = (Long)((ModelItemDTO)dataModel.get("Calc.Table.1.TestPlus2")).getValue();
        // TestPlus1 = 10 + 20 = 30, while TestPlus2 chains three plus steps to 10 + 20 + 30 + 40 =
        // 100.
        assertTrue(TestPlus1 == 30);
        assertTrue(TestPlus2 == 100);

        long TestSumme = (Long)((ModelItemDTO)dataModel.get("Calc.Table.1.TestSumme")).getValue();
        // summe takes all four references at once and gives the same 100 as the chained plus.
        assertTrue(TestSumme == 100);

        // Minus

        long TestMinus1 = (Long)((ModelItemDTO)dataModel.get("Calc.Table.1.TestMinus1")).getValue();
        // Operand order matters: TestMinus1 is Value2 - Value1 = 20 - 10 = 10, TestMinus2 is 10 -
        // 20 = -10, and TestMinus3 is 10 - 20 - 30 - 40 = -80.
        long TestMinus2 = (Long)((ModelItemDTO)dataModel.get("Calc.Table.1.TestMinus2")).getValue();
        long TestMinus3 = (Long)((ModelItemDTO)dataModel.get("Calc.Table.1.TestMinus3")).getValue();

        assertTrue(TestMinus1 == 10);
        assertTrue(TestMinus2 == -10);
        assertTrue(TestMinus3 == -80);

        // Equals

        boolean TestEquals1 = (Boolean)((ModelItemDTO)dataModel.get("Calc.Table.1.TestEquals1")).getValue();
        // Calcs can refer to other calcs of the same row: TestEquals1 compares 100 with 100, and
        // TestEquals2 compares 30 with 100.
        boolean TestEquals2 = (Boolean)((ModelItemDTO)dataModel.get("Calc.Table.1.TestEquals2")).getValue();
        assertTrue(TestEquals1);
        assertFalse(TestEquals2);

        // Multiplikation

        long TestMultiply1 = (Long)((ModelItemDTO)dataModel.get("Calc.Table.1.TestMultiply1")).getValue();
        long TestMultiply2 = (Long)((ModelItemDTO)dataModel.get("Calc.Table.1.TestMultiply2")).getValue();

        // 10 * 20 = 200, and 10 * 20 * 30 * 40 = 240000.
        assertTrue(TestMultiply1 == 200);
        assertTrue(TestMultiply2 == 240000);

        // Division

        long TestDivide1 = (Long)((ModelItemDTO)dataModel.get("Calc.Table.1.TestDivide1")).getValue();
        // This is read as Object because dividing Value1 by the constant 0 is expected to leave
        // null rather than throw or give a number.
        Object TestDivide2 = ((ModelItemDTO)dataModel.get("Calc.Table.1.TestDivide2")).getValue();
        // This is read through Number since the result is fractional: 40 / 20 / 10 = 0.2.
        double TestDivide3 = ((Number)((ModelItemDTO)dataModel.get("Calc.Table.1.TestDivide3")).getValue()).doubleValue();

        assertTrue(TestDivide1 == 2);
        assertTrue(TestDivide2 == null);
        assertTrue(TestDivide3 == 0.2);

        // Percent

        double TestPercent1 = ((Number)((ModelItemDTO)dataModel.get("Calc.Table.1.TestPercent1")).getValue()).doubleValue();
        // percent takes the value below and the percentage on top: 40 percent of 40 is 16, and 10
        // percent of that 16 is 1.6.
        double TestPercent2 = ((Number)((ModelItemDTO)dataModel.get("Calc.Table.1.TestPercent2")).getValue()).doubleValue();

        assertTrue(TestPercent1 == 16);
        assertTrue(TestPercent2 == 1.6);


        // absref

        long TestAbsref1 = (Long)((ModelItemDTO)dataModel.get("Calc.TestAbsref1")).getValue();
        // Both calcs sit outside the table, so their keys carry no row number. TestAbsref1 copies
        // Model.Value, 10, and TestAbsref2 is true because the dotted rel-ref and the abs-ref
        // reach the same item.
        boolean TestAbsref2 = (Boolean)((ModelItemDTO)dataModel.get("Calc.TestAbsref2")).getValue();

        assertTrue(TestAbsref1 == 10);
        assertTrue(TestAbsref2);

        // Table-Sum

        changes = new HashMap();
        // A fresh changes map writes Value1 only for new rows 2 and 3, while row 1 keeps its 10
        // from the earlier update.
        changes.put("Calc.Table.2.Value1", new ModelItemDTO(new Long(11)));
        changes.put("Calc.Table.3.Value1", new ModelItemDTO(new Long(22)));
        e.update(dataModel, changes, true);

        double Value1a = ((Number)((ModelItemDTO)dataModel.get("Calc.Table.2.Value1")).getValue()).doubleValue();
        double Value1b = ((Number)((ModelItemDTO)dataModel.get("Calc.Table.3.Value1")).getValue()).doubleValue();
        double TotalValue1 = ((Number)((ModelItemDTO)dataModel.get("Calc.TotalTableValue1")).getValue()).doubleValue();

        assertTrue(Value1a == 11);
        assertTrue(Value1b == 22);
        // 10 from row 1, plus 11 and 22, gives 43, so the table-sum spans every row in dataModel,
        // not only the rows in this update.
        assertTrue(TotalValue1 == 43);

        // Table-Sum mit Double

        changes.put("Calc.Table.4.Value1", new ModelItemDTO(new Double(33.33)));
        changes.put("Calc.Table.5.Value1", new ModelItemDTO(new Double(44.44)));
        e.update(dataModel, changes, true);

        double Value1c = ((Number)((ModelItemDTO)dataModel.get("Calc.Table.4.Value1")).getValue()).doubleValue();
        double Value1d = ((Number)((ModelItemDTO)dataModel.get("Calc.Table.5.Value1")).getValue()).doubleValue();
        TotalValue1 = ((Number)((ModelItemDTO)dataModel.get("Calc.TotalTableValue1")).getValue()).doubleValue();

        assertTrue(Value1c == 33.33);
        assertTrue(Value1d == 44.44);
        // 10 + 11 + 22 + 33.33 + 44.44 = 120.77. A sum of binary doubles need not equal that
        // literal exactly, so the total is passed through FloatTest.round with 2 before comparing.
        assertTrue(FloatTest.round(TotalValue1, 2) == 120.77);
    }

}
