/*
 * Encodes a radio-button answer as a string whose width is chosen by a type code. Two values are
 * popped, the type first and then the answer beneath it. The answer may be a Number or a Boolean,
 * with true read as 1 and false as 2. Types 2 to 5 call the helper that sets position val in a
 * string of that many characters, or returns all zeros when val is out of range.
 */
package ch.fendenix.tax.vd.engine.calcitems.barcode;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

public class BarcodeRadioConverter implements CalcItem {

    @Override
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String currentKey) {
        int type = 0;
        long value = 0;
        // Because the type is popped first, the caller must push the answer before the type.
        Object typeObj  = stack.pop();
        Object valueObj = stack.pop();
        String toReturn = "";
        if(valueObj instanceof Number) {
            value = ((Number)valueObj).longValue();
        }
        if(typeObj instanceof Number) {
            type = ((Number) typeObj).intValue();
        }

        // Boolean answers map onto the first two options, so with type 2 true gives "10" and false
        // gives "01".
        if(valueObj instanceof Boolean) {
            boolean booleanValue = ((Boolean)valueObj).booleanValue();
            if(booleanValue) {
                value = 1;
            }else {
                value = 2;
            }
        }
        // A type outside 1 to 5, or a type that is not a Number, leaves the empty string.
        switch(type) {
            case 1:
                toReturn = getRadio1(value);
                break;
            case 2:
                toReturn = getRadio2(value);
                break;
            case 3:
                toReturn = getRadio3(value);
                break;
            case 4:
                toReturn = getRadio4(value);
                break;
            case 5:
                toReturn = getRadio5(value);
                break;
        }

        stack.push(toReturn);
    }

    /**
     * Type 1 is not a flag: the value is written as decimal text, so 3 gives "3" and a Boolean
     * false gives "2".
     */
    private String getRadio1(long val) {
        return Long.valueOf(val).toString();
    }

    private String getRadio2(long val) {
        if (val == 1) {
            return "10";
        } else if (val == 2) {
            return "01";
        } else {
            return "00";
        }
    }

    private String getRadio3(long val) {
        if (val == 1) {
            return "100";
        } else if (val == 2) {
            return "010";
        } else if (val == 3) {
            return "001";
        } else {
            return "000";
        }
    }

    private String getRadio4(long val) {
        if (val == 1) {
            return "1000";
        } else if (val == 2) {
            return "0100";
        } else if (val == 3) {
            return "0010";
        } else if (val == 4) {
            return "0001";
        } else {
            return "0000";
        }
    }

    /**
     * Example: val 4 sets the fourth of five positions, giving "00010"; val 0 gives "00000".
     */
    private String getRadio5(long val) {
        if (val == 1) {
            return "10000";
        } else if (val == 2) {
            return "01000";
        } else if (val == 3) {
            return "00100";
        } else if (val == 4) {
            return "00010";
        } else if (val == 5) {
            return "00001";
        } else {
            return "00000";
        }
    }
}
