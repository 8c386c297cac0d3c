/*
 * Checks how a calculation engine, built from the XML model in xmlStructure, handles integer and
 * floating-point values, using three local rounding helpers to compare float results. The single
 * test method first checks the helpers on fixed numbers. It then builds one Engine and sends it
 * four batches of changes through update, reading results back out of the same dataModel map each
 * time. Because that map is reused, values written by earlier batches are still there for later
 * ones, which the table totals depend on. The casts on each read also check whether the engine
 * stored a Long or a Double.
 */
package ch.fendenix.tax.common.engine.test;

import ch.fendenix.lib.resource.construct.ConstructionException;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * JUnit 3 test case: the framework finds public no-argument methods whose names start with "test"
 * by reflection and runs each on a fresh instance, so each run gets its own copy of the
 * xmlStructure field.
 */
public class FloatTest extends TestCase {
    /**
     * Passes the test method name to TestCase, which JUnit 3 uses to pick the method this instance
     * runs.
     */
    public FloatTest(String arg0) {
        super(arg0);
    }

    /**
     * Runs the whole class in the text runner; the class object is looked up by name on the first
     * call and cached in testClass, so later calls reuse it instead of resolving it again.
     */
    public static void main(String[] args) {
        TestRunner.run(testClass == null ? (testClass = loadClass("ch.fendenix.tax.common.engine.test.FloatTest"))
                                         : testClass);
    }

    /**
     * Nothing is prepared per test; test builds its own engine and data map.
     */
    protected void setUp() {
    }

    public final void testPlus() {

    }


    /**
     * Declares the two checked exceptions so that any thrown while building or updating the engine
     * propagates and JUnit reports the test as an error rather than a failed assertion.
     */
    public void test() throws ConstructionException, InvalidModelItemKeyException {
        // The inputs have fractional parts on both sides of .5 and of the half-cent steps, so
        // rounding down and rounding up are both exercised at each precision.
        double f1 = 22.2198;
        double f2 = 22.4335;
        double f3 = 22.5999;
        double f4 = 22.9998;

        // Whole-number rounding through Math.round: 22.2198 and 22.4335 go down to 22, while
        // 22.5999 and 22.9998 go up to 23.
        assertTrue(round(f1) == 22);
        assertTrue(round(f2) == 22);
        assertTrue(round(f3) == 23);
        assertTrue(round(f4) == 23);

        // Two-decimal rounding: 22.2198 gives floor(2222.48)/100 = 22.22, 22.4335 gives
        // floor(2243.85)/100 = 22.43, 22.5999 gives floor(2260.49)/100 = 22.60, and 22.9998 gives
        // floor(2300.48)/100 = 23.00. Exact == holds because dividing the whole number 2222 by
        // 100.0 yields the double nearest 22.22, the same value the literal 22.22 denotes.
        assertTrue(round(f1, 2) == 22.22);
        assertTrue(round(f2, 2) == 22.43);
        assertTrue(round(f3, 2) == 22.60);
        assertTrue(round(f4, 2) == 23.00);

        // Five-cent rounding: 22.2198*20 = 444.396 rounds to 444, and 444/20 = 22.20. Likewise
        // 22.4335*20 = 448.67 goes to 449, giving 22.45; 451.998 goes to 452, giving 22.60; and
        // 459.996 goes to 460, giving 23.00.
        assertTrue(roundFiveCents(f1) == 22.20);
        assertTrue(roundFiveCents(f2) == 22.45);
        assertTrue(roundFiveCents(f3) == 22.60);
        assertTrue(roundFiveCents(f4) == 23.00);

        // Starts empty. The assertions below expect update to write every input and every derived
        // item into this map as a ModelItemDTO keyed by a dotted path: the module, then the table
        // and row number (1 or 2 here) for table items, then the item name.
        Map dataModel = new HashMap();
        //Construct
        Engine e = Engine.createEngine(xmlStructure, null, false);
        // Row 1 inputs are Float1 11.11, Float2 22.22, Integer1 11 and Integer2 22. Float items
        // are boxed as Double and integer items as Long, the two types the later casts expect
        // back.
        Map changes = new HashMap();
        changes.put("Einkommen.UnselbstaendigMann.1.Float1", new ModelItemDTO(Double.valueOf(11.11)));
        changes.put("Einkommen.UnselbstaendigMann.1.Float2", new ModelItemDTO(Double.valueOf(22.22)));
        changes.put("Einkommen.UnselbstaendigMann.1.Integer1", new ModelItemDTO(Long.valueOf(11)));
        changes.put("Einkommen.UnselbstaendigMann.1.Integer2", new ModelItemDTO(Long.valueOf(22)));
        // The same engine and map are passed to every update below; with a fresh map, row 1 would
        // be gone and the totals checked after row 2 would not double.
        e.update(dataModel, changes, true);

        // The casts double as type checks: if the engine stored an input as another Number type, a
        // ClassCastException would end the test before any assertion ran.
        double float1 = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.Float1")).getValue()).doubleValue();
        double float2 = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.Float2")).getValue()).doubleValue();
        long integer1 = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.Integer1")).getValue()).longValue();
        long integer2 = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.Integer2")).getValue()).longValue();
        // round(x, 2) maps any stored value in [11.105, 11.115) to exactly 11.11, so the check
        // tolerates a Double that sits a hair away from the literal.
        assertTrue(round(float1, 2) == 11.11);
        assertTrue(round(float2, 2) == 22.22);
        assertTrue(integer1 == 11);
        assertTrue(integer2 == 22);

        // Results named ...ToInteger are cast to Long and the rest to Double. An all-integer calc
        // is expected to yield a Long, a calc with a float operand a Double, and every
        // calc-integer a Long. The long values are widened into double locals, which is exact for
        // numbers this small, so == against integer literals holds.
        double IntegerPlusIntegerToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.IntegerPlusIntegerToInteger")).getValue()).longValue();
        double FloatPlusFloatToFloat = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatPlusFloatToFloat")).getValue()).doubleValue();
        double FloatPlusFloatToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatPlusFloatToInteger")).getValue()).longValue();
        double FloatPlusIntegerToFloat = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatPlusIntegerToFloat")).getValue()).doubleValue();
        double FloatPlusIntegerToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatPlusIntegerToInteger")).getValue()).longValue();
        // Plus: 11+22 = 33, 11.11+22.22 = 33.33 with integer form 33, and Float1 plus Integer2,
        // 11.11+22 = 33.11, with integer form 33.
        assertTrue(IntegerPlusIntegerToInteger == 33);
        assertTrue(round(FloatPlusFloatToFloat, 2) == 33.33);
        assertTrue(FloatPlusFloatToInteger == 33);
        assertTrue(round(FloatPlusIntegerToFloat, 2) == 33.11);
        assertTrue(FloatPlusIntegerToInteger == 33);

        // Summe over two operands is expected to give the same five results as plus: 33, 33.33,
        // 33, 33.11 and 33.
        double IntegerSummeIntegerToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.IntegerSummeIntegerToInteger")).getValue()).longValue();
        double FloatSummeFloatToFloat = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatSummeFloatToFloat")).getValue()).doubleValue();
        double FloatSummeFloatToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatSummeFloatToInteger")).getValue()).longValue();
        double FloatSummeIntegerToFloat = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatSummeIntegerToFloat")).getValue()).doubleValue();
        double FloatSummeIntegerToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatSummeIntegerToInteger")).getValue()).longValue();
        assertTrue(IntegerSummeIntegerToInteger == 33);
        assertTrue(round(FloatSummeFloatToFloat, 2) == 33.33);
        assertTrue(FloatSummeFloatToInteger == 33);
        assertTrue(round(FloatSummeIntegerToFloat, 2) == 33.11);
        assertTrue(FloatSummeIntegerToInteger == 33);

        // Minus subtracts the second listed operand from the first: Integer2-Integer1 = 22-11 =
        // 11, and Float2-Float1 = 22.22-11.11 = 11.11, whose integer form is 11.
        double IntegerMinusIntegerToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.IntegerMinusIntegerToInteger")).getValue()).longValue();
        double FloatMinusFloatToFloat = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatMinusFloatToFloat")).getValue()).doubleValue();
        double FloatMinusFloatToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatMinusFloatToInteger")).getValue()).longValue();
        double FloatMinusIntegerToFloat = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatMinusIntegerToFloat")).getValue()).doubleValue();
        double FloatMinusIntegerToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatMinusIntegerToInteger")).getValue()).longValue();
        assertTrue(IntegerMinusIntegerToInteger == 11);
        assertTrue(round(FloatMinusFloatToFloat, 2) == 11.11);
        assertTrue(FloatMinusFloatToInteger == 11);
        assertTrue(round(FloatMinusIntegerToFloat, 2) == 11.22);
        assertTrue(FloatMinusIntegerToInteger == 11);

        // Multiply: 22*11 = 242, 22.22*11.11 = 246.8642, which round(x, 2) turns into 246.86, and
        // 22.22*11 = 244.42. The expected integer form 247 shows calc-integer rounds to the
        // nearest whole number, because truncating 246.8642 would give 246.
        double IntegerMultiplyIntegerToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.IntegerMultiplyIntegerToInteger")).getValue()).longValue();
        double FloatMultiplyFloatToFloat = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatMultiplyFloatToFloat")).getValue()).doubleValue();
        double FloatMultiplyFloatToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatMultiplyFloatToInteger")).getValue()).longValue();
        double FloatMultiplyIntegerToFloat = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatMultiplyIntegerToFloat")).getValue()).doubleValue();
        double FloatMultiplyIntegerToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatMultiplyIntegerToInteger")).getValue()).longValue();
        assertTrue(IntegerMultiplyIntegerToInteger == 242);
        assertTrue(round(FloatMultiplyFloatToFloat, 2) == 246.86);
        assertTrue(FloatMultiplyFloatToInteger == 247);
        assertTrue(round(FloatMultiplyIntegerToFloat, 2) == 244.42);
        assertTrue(FloatMultiplyIntegerToInteger == 244);

        // Long.equals is true only for another Long of equal value. These two checks therefore
        // need the integer-only calc and both calc-integer results stored as the same boxed type
        // with value 11; a Double 11.0 would not be equal.
        Object oIntegerMinusIntegerToInteger = ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.IntegerMinusIntegerToInteger")).getValue();
        Object oFloatMinusFloatToInteger = ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatMinusFloatToInteger")).getValue();
        Object oFloatMinusIntegerToInteger = ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatMinusIntegerToInteger")).getValue();
        assertTrue(oIntegerMinusIntegerToInteger.equals(oFloatMinusFloatToInteger));
        assertTrue(oFloatMinusFloatToInteger.equals(oFloatMinusIntegerToInteger));

        // Constants act as operands alongside rel-ref: 11+22 = 33, 11.11+22.22 = 33.33 with
        // integer form 33. The three-operand case 11.11+22+33.33 = 66.44, with integer form 66,
        // expects summe to add every operand it is given, not just two.
        double IntegerConstantIntegerToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.IntegerConstantIntegerToInteger")).getValue()).longValue();
        double FloatConstantFloatToFloat = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatConstantFloatToFloat")).getValue()).doubleValue();
        double FloatConstantFloatToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatConstantFloatToInteger")).getValue()).longValue();
        double FloatConstantIntegerToFloat = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatConstantIntegerToFloat")).getValue()).doubleValue();
        double FloatConstantIntegerToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.UnselbstaendigMann.1.FloatConstantIntegerToInteger")).getValue()).longValue();
        assertTrue(IntegerConstantIntegerToInteger == 33);
        assertTrue(round(FloatConstantFloatToFloat, 2) == 33.33);
        assertTrue(FloatConstantFloatToInteger == 33);
        assertTrue(round(FloatConstantIntegerToFloat, 2) == 66.44);
        assertTrue(FloatConstantIntegerToInteger == 66);

        // Tabellenaggrergierung
        double TotalIntegerPlusIntegerToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.TotalIntegerPlusIntegerToInteger")).getValue()).longValue();
        // Each table-sum item sits at module level, so its key has no table or row part. With only
        // row 1 filled, every total is expected to equal the row 1 value exactly, and the Double
        // totals are compared with == without rounding.
        double TotalFloatSummeFloatTodouble = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.TotalFloatSummeFloatToFloat")).getValue()).doubleValue();
        double TotalFloatMinusFloatToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.TotalFloatMinusFloatToInteger")).getValue()).longValue();
        double TotalFloatConstantIntegerTodouble = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.TotalFloatConstantIntegerToFloat")).getValue()).doubleValue();
        double TotalFloatMinusIntegerTodouble = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.TotalFloatMinusIntegerToFloat")).getValue()).doubleValue();
        double TotalFloatSummeIntegerToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.TotalFloatSummeIntegerToInteger")).getValue()).longValue();
        assertTrue(TotalIntegerPlusIntegerToInteger == IntegerPlusIntegerToInteger);
        assertTrue(TotalFloatSummeFloatTodouble == FloatSummeFloatToFloat);
        assertTrue(TotalFloatMinusFloatToInteger == FloatMinusFloatToInteger);
        assertTrue(TotalFloatConstantIntegerTodouble == FloatConstantIntegerToFloat);
        assertTrue(TotalFloatMinusIntegerTodouble == FloatMinusIntegerToFloat);
        assertTrue(TotalFloatSummeIntegerToInteger == FloatSummeIntegerToInteger);


        // Tabelleneintrag 2 berechnen

        changes = new HashMap();
        // Row 2 gets the same four inputs as row 1, so every derived item in row 2 equals its row
        // 1 counterpart.
        changes.put("Einkommen.UnselbstaendigMann.2.Float1", new ModelItemDTO(Double.valueOf(11.11)));
        changes.put("Einkommen.UnselbstaendigMann.2.Float2", new ModelItemDTO(Double.valueOf(22.22)));
        changes.put("Einkommen.UnselbstaendigMann.2.Integer1", new ModelItemDTO(Long.valueOf(11)));
        changes.put("Einkommen.UnselbstaendigMann.2.Integer2", new ModelItemDTO(Long.valueOf(22)));
        // Only row 2 is sent; row 1's values stay in dataModel from the first update, and the
        // totals are expected to cover both rows.
        e.update(dataModel, changes, true);

        // Refreshes only the total locals; the row 1 locals read earlier keep the single-row
        // values that serve as the reference below.
        TotalIntegerPlusIntegerToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.TotalIntegerPlusIntegerToInteger")).getValue()).longValue();
        TotalFloatSummeFloatTodouble = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.TotalFloatSummeFloatToFloat")).getValue()).doubleValue();
        TotalFloatMinusFloatToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.TotalFloatMinusFloatToInteger")).getValue()).longValue();
        TotalFloatConstantIntegerTodouble = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.TotalFloatConstantIntegerToFloat")).getValue()).doubleValue();
        TotalFloatMinusIntegerTodouble = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.TotalFloatMinusIntegerToFloat")).getValue()).doubleValue();
        TotalFloatSummeIntegerToInteger = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.TotalFloatSummeIntegerToInteger")).getValue()).longValue();

        // Doubling a double is exact, and x+x equals 2*x exactly in IEEE arithmetic, so exact ==
        // comparisons hold when the totals are the sum of two equal row values.
        assertTrue(TotalIntegerPlusIntegerToInteger == 2*IntegerPlusIntegerToInteger);
        assertTrue(TotalFloatSummeFloatTodouble == 2* FloatSummeFloatToFloat);
        assertTrue(TotalFloatMinusFloatToInteger == 2* FloatMinusFloatToInteger);
        assertTrue(TotalFloatConstantIntegerTodouble == 2* FloatConstantIntegerToFloat);
        assertTrue(TotalFloatMinusIntegerTodouble == 2*FloatMinusIntegerToFloat);
        assertTrue(TotalFloatSummeIntegerToInteger == 2* FloatSummeIntegerToInteger);



        // Attributvergleich
        changes = new HashMap();
        // nicht korrigieren:
        changes.put("Einkommen.IntegerMaxIntegerAttribute", new ModelItemDTO(Long.valueOf(22)));
        // Each max item gets 22 or 22.22, above its bound of 11 or 11.11.
        changes.put("Einkommen.IntegerMaxFloatAttribute", new ModelItemDTO(Long.valueOf(22)));
        changes.put("Einkommen.FloatMaxIntegerAttribute", new ModelItemDTO(Double.valueOf(22.22)));
        changes.put("Einkommen.FloatMaxFloatAttribute", new ModelItemDTO(Double.valueOf(22.22)));

        // Same inputs for the items whose max is given as a nested element instead of an
        // attribute.
        changes.put("Einkommen.IntegerMaxIntegerTag", new ModelItemDTO(Long.valueOf(22)));
        changes.put("Einkommen.IntegerMaxFloatTag", new ModelItemDTO(Long.valueOf(22)));
        changes.put("Einkommen.FloatMaxIntegerTag", new ModelItemDTO(Double.valueOf(22.22)));
        changes.put("Einkommen.FloatMaxFloatTag", new ModelItemDTO(Double.valueOf(22.22)));
        // korrigieren:
        changes.put("Einkommen.IntegerMinIntegerAttribute", new ModelItemDTO(Long.valueOf(11)));
        // Each min item gets 11 or 11.11, below its bound of 22 or 22.22; only the nested-element
        // forms carry autocorrect="true".
        changes.put("Einkommen.IntegerMinFloatAttribute", new ModelItemDTO(Long.valueOf(11)));
        changes.put("Einkommen.FloatMinIntegerAttribute", new ModelItemDTO(Double.valueOf(11.11)));
        changes.put("Einkommen.FloatMinFloatAttribute", new ModelItemDTO(Double.valueOf(11.11)));

        changes.put("Einkommen.IntegerMinIntegerTag", new ModelItemDTO(Long.valueOf(11)));
        changes.put("Einkommen.IntegerMinFloatTag", new ModelItemDTO(Long.valueOf(11)));
        changes.put("Einkommen.FloatMinIntegerTag", new ModelItemDTO(Double.valueOf(11.11)));
        changes.put("Einkommen.FloatMinFloatTag", new ModelItemDTO(Double.valueOf(11.11)));

        // One update sends all sixteen bounded inputs together.
        e.update(dataModel, changes, true);
        // Reads go through Number, so any boxed type is accepted. longValue truncates toward zero,
        // so a stored 22.22 reads as 22 in the FloatMaxInteger locals.
        double IntegerMaxIntegerAttribute = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.IntegerMaxIntegerAttribute")).getValue()).longValue();
        double IntegerMaxFloatAttribute = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.IntegerMaxFloatAttribute")).getValue()).doubleValue();
        double FloatMaxIntegerAttribute = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.FloatMaxIntegerAttribute")).getValue()).longValue();
        double FloatMaxFloatAttribute = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.FloatMaxFloatAttribute")).getValue()).doubleValue();
        // Values above a max bound are expected back unchanged: 22 and 22.22 stay as they are, not
        // cut to 11 or 11.11.
        assertTrue(IntegerMaxIntegerAttribute == 22);
        assertTrue(IntegerMaxFloatAttribute == 22);
        assertTrue(FloatMaxIntegerAttribute == 22);
        assertTrue(FloatMaxFloatAttribute == 22.22);

        double IntegerMaxIntegerTag = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.IntegerMaxIntegerTag")).getValue()).longValue();
        double IntegerMaxFloatTag = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.IntegerMaxFloatTag")).getValue()).doubleValue();
        double FloatMaxIntegerTag = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.FloatMaxIntegerTag")).getValue()).longValue();
        double FloatMaxFloatTag = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.FloatMaxFloatTag")).getValue()).doubleValue();

        // A nested max element without autocorrect is expected to act exactly like the max
        // attribute.
        assertTrue(IntegerMaxIntegerAttribute == IntegerMaxIntegerTag);
        assertTrue(IntegerMaxFloatAttribute == IntegerMaxFloatTag);
        assertTrue(FloatMaxIntegerAttribute == FloatMaxIntegerTag);
        assertTrue(FloatMaxFloatAttribute == FloatMaxFloatTag);


        // The min attribute carries no autocorrect, so the values below it are expected back
        // unchanged: 11 and 11.11 rather than 22 and 22.22.
        double IntegerMinIntegerAttribute = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.IntegerMinIntegerAttribute")).getValue()).doubleValue();
        double IntegerMinFloatAttribute = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.IntegerMinFloatAttribute")).getValue()).doubleValue();
        double FloatMinIntegerAttribute = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.FloatMinIntegerAttribute")).getValue()).doubleValue();
        double FloatMinFloatAttribute = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.FloatMinFloatAttribute")).getValue()).doubleValue();
        assertTrue(IntegerMinIntegerAttribute == 11);
        assertTrue(IntegerMinFloatAttribute == 11);
        assertTrue(FloatMinIntegerAttribute == 11.11);
        assertTrue(FloatMinFloatAttribute == 11.11);

        // With autocorrect="true", each value below its min is expected to be replaced by the
        // bound, including the bound's type. The Long 11 sent for IntegerMinFloatTag must come
        // back as Double 22.22, and the Double 11.11 for FloatMinIntegerTag as Long 22; the Long
        // and Double casts enforce this.
        double IntegerMinIntegerTag = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.IntegerMinIntegerTag")).getValue()).longValue();
        double IntegerMinFloatTag = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.IntegerMinFloatTag")).getValue()).doubleValue();
        double FloatMinIntegerTag = ((Long) ((ModelItemDTO) dataModel.get("Einkommen.FloatMinIntegerTag")).getValue()).longValue();
        double FloatMinFloatTag = ((Double) ((ModelItemDTO) dataModel.get("Einkommen.FloatMinFloatTag")).getValue()).doubleValue();
        assertTrue(IntegerMinIntegerTag == 22);
        assertTrue(IntegerMinFloatTag == 22.22);
        assertTrue(FloatMinIntegerTag == 22);
        assertTrue(FloatMinFloatTag == 22.22);


        // Vergleich berechnet
        changes = new HashMap();
        // These items take their bounds from a nested constant instead of a value. They get 22 or
        // 22.22 above each max and, below, 11 or 11.11 under each autocorrecting min.
        changes.put("Einkommen.IntegerMaxIntegerBerechnet", new ModelItemDTO(Long.valueOf(22)));
        changes.put("Einkommen.IntegerMaxFloatBerechnet", new ModelItemDTO(Long.valueOf(22)));
        changes.put("Einkommen.FloatMaxIntegerBerechnet", new ModelItemDTO(Double.valueOf(22.22)));
        changes.put("Einkommen.FloatMaxFloatBerechnet", new ModelItemDTO(Double.valueOf(22.22)));

        changes.put("Einkommen.IntegerMinIntegerBerechnet", new ModelItemDTO(Long.valueOf(11)));
        changes.put("Einkommen.IntegerMinFloatBerechnet", new ModelItemDTO(Long.valueOf(11)));
        changes.put("Einkommen.FloatMinIntegerBerechnet", new ModelItemDTO(Double.valueOf(11.11)));
        changes.put("Einkommen.FloatMinFloatBerechnet", new ModelItemDTO(Double.valueOf(11.11)));

        e.update(dataModel, changes, true);

        // A computed max without autocorrect is expected to leave 22 and 22.22 unchanged, matching
        // the Tag results read earlier.
        double IntegerMaxIntegerBerechnet = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.IntegerMaxIntegerBerechnet")).getValue()).longValue();
        double IntegerMaxFloatBerechnet = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.IntegerMaxFloatBerechnet")).getValue()).doubleValue();
        double FloatMaxIntegerBerechnet = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.FloatMaxIntegerBerechnet")).getValue()).longValue();
        double FloatMaxFloatBerechnet = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.FloatMaxFloatBerechnet")).getValue()).doubleValue();

        assertTrue(IntegerMaxIntegerBerechnet==IntegerMaxIntegerTag);
        assertTrue(IntegerMaxFloatBerechnet==IntegerMaxFloatTag);
        assertTrue(FloatMaxIntegerBerechnet==FloatMaxIntegerTag);
        assertTrue(FloatMaxFloatBerechnet==FloatMaxFloatTag);



        // A computed min with autocorrect is expected to raise 11 and 11.11 to its constant,
        // matching the Tag results 22, 22.22, 22 and 22.22. The reads go through Number, so only
        // the value is compared here, not the boxed type.
        double IntegerMinIntegerBerechnet = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.IntegerMinIntegerBerechnet")).getValue()).longValue();
        double IntegerMinFloatBerechnet = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.IntegerMinFloatBerechnet")).getValue()).doubleValue();
        double FloatMinIntegerBerechnet = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.FloatMinIntegerBerechnet")).getValue()).longValue();
        double FloatMinFloatBerechnet = ((Number) ((ModelItemDTO) dataModel.get("Einkommen.FloatMinFloatBerechnet")).getValue()).doubleValue();

        assertTrue(IntegerMinIntegerBerechnet==IntegerMinIntegerTag);
        assertTrue(IntegerMinFloatBerechnet==IntegerMinFloatTag);
        assertTrue(FloatMinIntegerBerechnet==FloatMinIntegerTag);
        assertTrue(FloatMinFloatBerechnet==FloatMinFloatTag);
    }

    public static long round( final double value )
    {
        // Math.round rounds halves upward, so 22.5 gives 23 and -22.5 gives -22.
        return ( long ) Math.round( value );
    }

    // Always rounds to two decimal places; decimals is not evaluated
    public static double round( final double value , int decimals)
    {
        // Adding half a cent and then flooring rounds halves up. For example, 246.8642 becomes
        // floor(24686.92)/100 = 246.86. For negatives, floor moves down: -1.234 becomes
        // floor(-122.9)/100 = -1.23.
        return Math.floor((value + 0.005) * 100.0) / 100.0;
    }

    public static double roundFiveCents(  double value )
    {
        // Scaling by 20 makes each unit five cents, Math.round picks the nearest unit, and
        // dividing by 20.0 scales back: 10.03*20 = 200.6 rounds to 201, giving 10.05.
        return ( Math.round( value *20) ) /20.0 ;
    }


    /**
     * The model has one logic model with module Einkommen. Its table UnselbstaendigMann holds four
     * input values and twenty-five calc or calc-integer items, each listing operands (a rel-ref to
     * another item of the same row, or a constant) followed by one operator element. After the
     * table come six table-sum items naming a column as Table.Item, then twenty-four bounded
     * values: eight with min or max attributes, eight with nested bounds and eight with bounds
     * computed from constants. The display models are empty.
     */
    private String xmlStructure =
            "<?xml version=\"1.0\" ?>" +
            "<model-root name=\"Test\">" +
                "<logic-model name=\"Bern\">" +
                "  <module name=\"Einkommen\">" +
                "    <table name=\"UnselbstaendigMann\">" +
                "      <value name=\"Float1\"/>" +
                "      <value name=\"Float2\"/>" +
                "      <value name=\"Integer1\"/>" +
                "      <value name=\"Integer2\"/>" +

                "      <calc name=\"IntegerPlusIntegerToInteger\">" +
                "        <rel-ref name=\"Integer1\"/>" +
                "        <rel-ref name=\"Integer2\"/>" +
                "        <plus/>" +
                "      </calc>" +
                "      <calc name=\"FloatPlusFloatToFloat\">" +
                "        <rel-ref name=\"Float1\"/>" +
                "        <rel-ref name=\"Float2\"/>" +
                "        <plus/>" +
                "      </calc>" +
                "      <calc-integer name=\"FloatPlusFloatToInteger\">" +
                "        <rel-ref name=\"Float1\"/>" +
                "        <rel-ref name=\"Float2\"/>" +
                "        <plus/>" +
                "      </calc-integer>" +
                "      <calc name=\"FloatPlusIntegerToFloat\">" +
                "        <rel-ref name=\"Float1\"/>" +
                "        <rel-ref name=\"Integer2\"/>" +
                "        <plus/>" +
                "      </calc>" +
                "      <calc-integer name=\"FloatPlusIntegerToInteger\">" +
                "        <rel-ref name=\"Float1\"/>" +
                "        <rel-ref name=\"Integer2\"/>" +
                "        <plus/>" +
                "      </calc-integer>" +

                "      <calc name=\"IntegerSummeIntegerToInteger\">" +
                "        <rel-ref name=\"Integer1\"/>" +
                "        <rel-ref name=\"Integer2\"/>" +
                "        <summe/>" +
                "      </calc>" +
                "      <calc name=\"FloatSummeFloatToFloat\">" +
                "        <rel-ref name=\"Float1\"/>" +
                "        <rel-ref name=\"Float2\"/>" +
                "        <summe/>" +
                "      </calc>" +
                "      <calc-integer name=\"FloatSummeFloatToInteger\">" +
                "        <rel-ref name=\"Float1\"/>" +
                "        <rel-ref name=\"Float2\"/>" +
                "        <summe/>" +
                "      </calc-integer>" +
                "      <calc name=\"FloatSummeIntegerToFloat\">" +
                "        <rel-ref name=\"Float1\"/>" +
                "        <rel-ref name=\"Integer2\"/>" +
                "        <summe/>" +
                "      </calc>" +
                "      <calc-integer name=\"FloatSummeIntegerToInteger\">" +
                "        <rel-ref name=\"Float1\"/>" +
                "        <rel-ref name=\"Integer2\"/>" +
                "        <summe/>" +
                "      </calc-integer>" +

                // Beachte Operandenreihenfolge: Float minus Integer hat ergebnis 11,22
                "      <calc name=\"IntegerMinusIntegerToInteger\">" +
                "        <rel-ref name=\"Integer2\"/>" +
                "        <rel-ref name=\"Integer1\"/>" +
                "        <minus/>" +
                "      </calc>" +
                "      <calc name=\"FloatMinusFloatToFloat\">" +
                "        <rel-ref name=\"Float2\"/>" +
                "        <rel-ref name=\"Float1\"/>" +
                "        <minus/>" +
                "      </calc>" +
                "      <calc-integer name=\"FloatMinusFloatToInteger\">" +
                "        <rel-ref name=\"Float2\"/>" +
                "        <rel-ref name=\"Float1\"/>" +
                "        <minus/>" +
                "      </calc-integer>" +
                "      <calc name=\"FloatMinusIntegerToFloat\">" +
                "        <rel-ref name=\"Float2\"/>" +
                "        <rel-ref name=\"Integer1\"/>" +
                "        <minus/>" +
                "      </calc>" +
                "      <calc-integer name=\"FloatMinusIntegerToInteger\">" +
                "        <rel-ref name=\"Float2\"/>" +
                "        <rel-ref name=\"Integer1\"/>" +
                "        <minus/>" +
                "      </calc-integer>" +

                "      <calc name=\"IntegerMultiplyIntegerToInteger\">" +
                "        <rel-ref name=\"Integer2\"/>" +
                "        <rel-ref name=\"Integer1\"/>" +
                "        <multiply/>" +
                "      </calc>" +
                "      <calc name=\"FloatMultiplyFloatToFloat\">" +
                "        <rel-ref name=\"Float2\"/>" +
                "        <rel-ref name=\"Float1\"/>" +
                "        <multiply/>" +
                "      </calc>" +
                "      <calc-integer name=\"FloatMultiplyFloatToInteger\">" +
                "        <rel-ref name=\"Float2\"/>" +
                "        <rel-ref name=\"Float1\"/>" +
                "        <multiply/>" +
                "      </calc-integer>" +
                "      <calc name=\"FloatMultiplyIntegerToFloat\">" +
                "        <rel-ref name=\"Float2\"/>" +
                "        <rel-ref name=\"Integer1\"/>" +
                "        <multiply/>" +
                "      </calc>" +
                "      <calc-integer name=\"FloatMultiplyIntegerToInteger\">" +
                "        <rel-ref name=\"Float2\"/>" +
                "        <rel-ref name=\"Integer1\"/>" +
                "        <multiply/>" +
                "      </calc-integer>" +

                "      <calc name=\"IntegerConstantIntegerToInteger\">" +
                "        <constant name=\"ConstInteger1\" value=\"11\"/>" +
                "        <rel-ref name=\"Integer2\"/>" +
                "        <summe/>" +
                "      </calc>" +
                "      <calc name=\"FloatConstantFloatToFloat\">" +
                "        <rel-ref name=\"Float1\"/>" +
                "        <constant name=\"ConstFloat1\" value=\"22.22\"/>" +
                "        <summe/>" +
                "      </calc>" +
                "      <calc-integer name=\"FloatConstantFloatToInteger\">" +
                "        <rel-ref name=\"Float1\"/>" +
                "        <constant name=\"ConstFloat2\" value=\"22.22\"/>" +
                "        <summe/>" +
                "      </calc-integer>" +
                "      <calc name=\"FloatConstantIntegerToFloat\">" +
                "        <rel-ref name=\"Float1\"/>" +
                "        <constant name=\"ConstInteger2\" value=\"22\"/>" +
                "        <constant name=\"ConstFloat3\" value=\"33.33\"/>" +
                "        <summe/>" +
                "      </calc>" +
                "      <calc-integer name=\"FloatConstantIntegerToInteger\">" +
                "        <rel-ref name=\"Float1\"/>" +
                "        <constant name=\"ConstInteger3\" value=\"22\"/>" +
                "        <constant name=\"ConstFloat4\" value=\"33.33\"/>" +
                "        <summe/>" +
                "      </calc-integer>" +
                "    </table>" +

                "    <table-sum name=\"TotalIntegerPlusIntegerToInteger\" ref=\"UnselbstaendigMann.IntegerPlusIntegerToInteger\"/>" +
                "    <table-sum name=\"TotalFloatSummeFloatToFloat\" ref=\"UnselbstaendigMann.FloatSummeFloatToFloat\"/>" +
                "    <table-sum name=\"TotalFloatMinusFloatToInteger\" ref=\"UnselbstaendigMann.FloatMinusFloatToInteger\"/>" +
                "    <table-sum name=\"TotalFloatConstantIntegerToFloat\" ref=\"UnselbstaendigMann.FloatConstantIntegerToFloat\"/>" +
                "    <table-sum name=\"TotalFloatMinusIntegerToFloat\" ref=\"UnselbstaendigMann.FloatMinusIntegerToFloat\"/>" +
                "    <table-sum name=\"TotalFloatSummeIntegerToInteger\" ref=\"UnselbstaendigMann.FloatSummeIntegerToInteger\"/>" +

                "      <value name=\"IntegerMaxIntegerAttribute\" max=\"11\"/>" +
                "      <value name=\"IntegerMaxFloatAttribute\" max=\"11.11\"/>" +
                "      <value name=\"FloatMaxIntegerAttribute\" max=\"11\"/>" +
                "      <value name=\"FloatMaxFloatAttribute\" max=\"11.11\"/>" +
                "      <value name=\"IntegerMinIntegerAttribute\" min=\"22\"/>" +
                "      <value name=\"IntegerMinFloatAttribute\" min=\"22.22\"/>" +
                "      <value name=\"FloatMinIntegerAttribute\" min=\"22\"/>" +
                "      <value name=\"FloatMinFloatAttribute\" min=\"22.22\"/>" +

                "      <value name=\"IntegerMaxIntegerTag\">" +
                "         <max value=\"11\"/>" +
                "      </value>" +
                "      <value name=\"IntegerMaxFloatTag\">" +
                "         <max value=\"11.11\"/>" +
                "      </value>" +
                "      <value name=\"FloatMaxIntegerTag\">" +
                "         <max value=\"11\"/>" +
                "      </value>" +
                "      <value name=\"FloatMaxFloatTag\">" +
                "         <max value=\"11.11\"/>" +
                "      </value>" +
                "      <value name=\"IntegerMinIntegerTag\">" +
                "         <min value=\"22\" autocorrect=\"true\"/>" +
                "      </value>" +
                "      <value name=\"IntegerMinFloatTag\">" +
                "         <min value=\"22.22\" autocorrect=\"true\"/>" +
                "      </value>" +
                "      <value name=\"FloatMinIntegerTag\">" +
                "         <min value=\"22\" autocorrect=\"true\"/>" +
                "      </value>" +
                "      <value name=\"FloatMinFloatTag\">" +
                "         <min value=\"22.22\" autocorrect=\"true\"/>" +
                "      </value>" +

                "      <value name=\"IntegerMaxIntegerBerechnet\">" +
                "         <max>" +
                "            <constant value=\"11\"/>" +
                "         </max>" +
                "      </value>" +
                "      <value name=\"IntegerMaxFloatBerechnet\">" +
                "         <max>" +
                "            <constant value=\"11.11\"/>" +
                "         </max>" +
                "      </value>" +
                "      <value name=\"FloatMaxIntegerBerechnet\">" +
                "         <max>" +
                "            <constant value=\"11\"/>" +
                "         </max>" +
                "      </value>" +
                "      <value name=\"FloatMaxFloatBerechnet\">" +
                "         <max>" +
                "            <constant value=\"11.11\"/>" +
                "         </max>" +
                "      </value>" +

                "      <value name=\"IntegerMinIntegerBerechnet\">" +
                "         <min autocorrect=\"true\">" +
                "            <constant value=\"22\"/>" +
                "         </min>" +
                "      </value>" +
                "      <value name=\"IntegerMinFloatBerechnet\">" +
                "         <min autocorrect=\"true\">" +
                "            <constant value=\"22.22\"/>" +
                "         </min>" +
                "      </value>" +
                "      <value name=\"FloatMinIntegerBerechnet\">" +
                "         <min autocorrect=\"true\">" +
                "            <constant value=\"22\"/>" +
                "         </min>" +
                "      </value>" +
                "      <value name=\"FloatMinFloatBerechnet\">" +
                "         <min autocorrect=\"true\">" +
                "            <constant value=\"22.22\"/>" +
                "         </min>" +
                "      </value>" +

                "  </module>" +
                "</logic-model>" +
                "<wizard-display-model>" +
                "</wizard-display-model><expert-display-model></expert-display-model>" +
            "</model-root>";

    /**
     * Holds the test class once main has looked it up; it is null until then.
     */
    static Class testClass;

    /**
     * Resolves a class by name. A ClassNotFoundException becomes an unchecked NoClassDefFoundError
     * carrying the lookup exception as its cause, so callers need no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // initCause returns Throwable, so the cast restores the NoClassDefFoundError type for
            // the throw. The call works because the no-argument constructor leaves the cause
            // unset, and initCause may set it only once.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
        }
    }
}
