package ch.fendenix.tax.common.transfer.dto.convert;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class NumberConverter extends AbstractConverter 
{
    /**
     * Swiss German symbols are shared by every format built here.
     */
    private static final DecimalFormatSymbols dfs = new DecimalFormatSymbols(new Locale("de","CH"));
    
    protected int maxLength;
    
    protected NumberConverter(int maxLength)
    {
        this.maxLength=maxLength;
    }
    
    protected static DecimalFormat createDecimalFormat(String pattern)
    {
        DecimalFormat df = new DecimalFormat(pattern, dfs);  
        df.setDecimalFormatSymbols(dfs);
        // With grouping in groups of three, 1234567 formats as 1'234'567 under these symbols.
        df.setGroupingSize(3);
        df.setGroupingUsed(true);
        df.setDecimalSeparatorAlwaysShown(false);
        return df;
    }
    
    /**
     * 
     * @return The maximal length this number value may have.
     */
    public int getMaxLength()
    {
        return maxLength;
    }
    
    /**
     * 
     * @param input the String to check the length
     * @return the length of that String without the separators like -,.,'
     */
    public int calcLength(String input)
    {
        if (input==null)
            return 0;
        input = input.replaceAll("\\.","");
        input = input.replaceAll("'","");
        input = input.replaceAll("-","");
        return input.length();
    }
    
}
