package ch.fendenix.tax.common.transfer.dto.convert;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

/**
 * Print 0 if the value is null or 0. Else calls the nested converter
 */
public class PrintZeroConverter<T> extends AbstractConverter<T> {

    private static final long serialVersionUID = 1L;

    private NumberConverter<T> nestedConverter;
    private boolean printZero;

    public PrintZeroConverter(NumberConverter<T> nestedConverter, boolean printZero) {
        this.nestedConverter = nestedConverter;
        this.printZero = printZero;
    }

    @Override
    public T getObject(String s, OptionItemsDTO optionItems) throws ConvertException {
        // Parsing is delegated unchanged; printZero affects rendering only.
        return nestedConverter.getObject(s, optionItems);
    }

    @Override
    public String getRenderedValue(Object o, boolean readonly, OptionItemsDTO optionItems, LocalizationHelper locHelper) {
        
        if (printZero) {
            // print the number and ensure it starts with 0 if nothing was printed
            StringBuffer result = new StringBuffer(nestedConverter.getRenderedValue(o, readonly, optionItems, locHelper));
            // An empty result from the nested converter, for null or a suppressed zero, is
            // replaced by a literal zero.
            if ("".equals(result.toString())) {
                result = new StringBuffer("0");
                
                // If the nested converter is a FloatConverter, print decimals
                if (nestedConverter instanceof FloatConverter) {
                    FloatConverter floatConv = (FloatConverter)nestedConverter;

                    // With a fixed number of decimals the zero is padded to match, e.g. 2 decimals
                    // gives "0.00"; with a dynamic decimal point it stays "0".
                    if (!floatConv.isDynamicFP()) {
                        int numDec = floatConv.getNumDec();
                        result.append(".");
                        for (int i=0; i < numDec; i++)
                            result.append("0");
                    }
                }
            }
            return result.toString();
        } else {
            // with printZero=false the field is empty if the value is 0 or null
            if (o == null)
                return "";
            if (o instanceof Number) {
                Number number = (Number)o;
                // Any numeric zero, including 0.0, is blanked here, before the nested converter
                // could format it.
                if (number.doubleValue() == 0)
                    return "";
            }
            return nestedConverter.getRenderedValue(o, readonly, optionItems, locHelper);
        }
    }

    @Override
    public int getMaxLength() {
        return nestedConverter.getMaxLength();
    }

}
