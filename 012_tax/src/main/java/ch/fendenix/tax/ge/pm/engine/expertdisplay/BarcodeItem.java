/*
 * Holds one value for the barcode content, already turned into its output text when constructed,
 * along with its form id, field code, format letter, data-model key, optional ordering index and
 * two flags. convertValue chooses the text form from the format letter, and the static encode
 * escapes XML special characters; GeBarcodeGenerator also calls encode directly on address fields.
 * getCodeF and getCodeC split the code at its first separator, compareTo orders items by index,
 * and getFormularDescription maps form ids to display labels.
 */
package ch.fendenix.tax.ge.pm.engine.expertdisplay;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class BarcodeItem implements Comparable 
{   
   
    private String formular;
    private String code;
    /**
     * Format letter read by convertValue: "F" followed by a digit count, "N", "D" or "C" get
     * special handling, while "A" and any other letter give escaped text.
     */
    private String format;
    /**
     * Always holds a String after construction, because convertValue returns a String; getValue
     * relies on this for its cast.
     */
    private Object value;
    private String key;
    private boolean isWarning;
	private boolean isToWrite;
    
    /**
     * Ordering key used by compareTo; it may be null, and then compareTo treats the item as equal
     * to any other.
     */
    private Long index;
      
  
    /**
     * Format and code are assigned before convertValue runs, because it reads both through
     * getFormat and getCode; converting earlier would throw NullPointerException.
     */
    public BarcodeItem(String formular, String code, String format, Object val, String key, Long index, boolean isWarning, boolean isToWrite) 
    {        
        this.code = code;
        this.format = format;
        this.formular = formular;
        this.key = key;
        this.index = index;
        this.isWarning = isWarning;
        this.isToWrite = isToWrite;
        this.value = convertValue(val);
    }
    /**
     * Uses the same conversion as the full constructor; isWarning is set to false and isToWrite
     * keeps its default of false.
     */
    public BarcodeItem(String formular, String code, String format, Object val, String key, Long index) {
    	this.code = code;
        this.format = format;
        this.formular = formular;
        this.value = convertValue(val);
        this.key = key;
        this.index = index;
        this.isWarning = false;
    }
    
    
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }

    public String getFormular() { return formular; }
    public void setFormular(String formular) { this.formular = formular; }
    
    public String getValue() { return (String)value; }
    public void setValue(String value) { this.value = value; }
    
    public boolean isWarning() { return isWarning; }
    
    public boolean isToWrite() {return isToWrite;}
    
    /**
     * A null val fails in the A, F, N and default branches. An F value must be a Number and a D
     * value must be a Date, or the cast throws ClassCastException.
     */
    private String convertValue(Object val) {
    	if (getFormat().equals("A")) {
    		return encode(val.toString());
    	} else if (getFormat().startsWith("F")) {
    		// The digits after F give the number of decimals: "F2" builds the pattern "0.00", so
    		// 3.14159 becomes "3.14" and 5 becomes "5.00".
    		int numberAfterComa = Integer.parseInt(getFormat().substring(1));
    		
    		StringBuffer buf = new StringBuffer("0.");
    		
    		for(int i=0;i<numberAfterComa;i++) {
    			buf.append("0");
    		}
    		
    		// Forcing '.' keeps the decimal point the same whatever the JVM default locale is.
    		DecimalFormatSymbols symbol = new DecimalFormatSymbols();
            symbol.setDecimalSeparator('.');
    		DecimalFormat df = new DecimalFormat(buf.toString(),symbol);
    		return df.format(((Number) val).doubleValue());
    	} else if (getFormat().equals("N")) {
    		return val.toString();
    	} else if (getFormat().equals("D")) {
    		Date dateToDisplay = (Date) val;
    		// Gives eight digits, year then month then day, with no separators.
    		return (new SimpleDateFormat("yyyyMMdd")).format(dateToDisplay);
    	} else if (getFormat().equals("C")) {
    		System.out.println("this.getCode() = " + this.getCode());
    		// Only these two codes are mapped. Long values 1 and 2, plus 3 for the second code,
    		// become fixed letters; other Long values are escaped as text, and a non-Long value or
    		// any other code gives an empty string.
    		if (this.getCode().equals("2.1.1_1")) {
    			if (val instanceof Long) {
    				long longValue = ((Long)val).longValue();
    				if (longValue == 1) {
    					return "AS";
    				} else if (longValue == 2) {
    					return "AL";
    				} else {
    					return encode(val.toString());
    				}
    			} else
    				return "";
    		} else if (this.getCode().equals("2.1.2_1")) {
    			if (val instanceof Long) {
    				long longValue = ((Long)val).longValue();
    				if (longValue == 1) {
    					return "A";
    				} else if (longValue == 2) {
    					return "%";
    				} else if (longValue == 3) {
    					return "S";
    				} else {
    					return encode(val.toString());
    				}
    			} else
    				return "";
    		} else
    			return "";
    	} else {
    		return encode(val.toString());
    	}
    }
    /**
     * Returns the part before the first separator, trying '-', then '_', then '*'. For example,
     * "2.1.1_1" gives "2.1.1", and a code with none of these separators is returned whole.
     */
    public String getCodeF() {
    	String code = getCode();
    	StringTokenizer token;
    	if (code.indexOf("-")!=-1)
    		token = new StringTokenizer(code, "-");
    	else if (code.indexOf("_") != -1)
    		token = new StringTokenizer(code, "_");
    	else if (code.indexOf("*") != -1)
    		token = new StringTokenizer(code, "*");
    	else
    		return code;
    	
    	return token.nextToken();
    }
    /**
     * Returns the second token, using the same separator priority, so "2.1.1-2" gives "2". If
     * fewer than two non-empty tokens remain, StringTokenizer throws NoSuchElementException.
     */
    public String getCodeC() {
    	String code = getCode();
    	StringTokenizer token;
    	if (code.indexOf("-")!=-1)
    		token = new StringTokenizer(code, "-");
    	else if (code.indexOf("_") != -1)
    		token = new StringTokenizer(code, "_");
    	else if (code.indexOf("*") != -1)
    		token = new StringTokenizer(code, "*");
    	else
    		return code;
    	
    	token.nextToken();
    	return token.nextToken();
    }
    /**
     * Compares by index only and returns 0 when either index is null. Passing anything other than
     * a BarcodeItem throws ClassCastException.
     */
    public int compareTo(Object toCompare) {
    	if (this.getIndex()!=null && ((BarcodeItem)toCompare).getIndex()!=null)
    		return this.getIndex().compareTo(((BarcodeItem)toCompare).getIndex());
    	else
    		return 0;
    }
    /**
     * Joins the form id and the code, deletes '-' and '.' characters while scanning, and parses
     * the rest as an Integer. A non-numeric form id such as "PG2" makes Integer.valueOf throw
     * NumberFormatException.
     */
    private Integer getSortableElement(BarcodeItem anItem)
    {
    	char dot = '-';
        char score = '.';
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(anItem.getFormular());
    	buffer.append(anItem.getCode());
    	
    	for(int i=0;i<buffer.length();i++) {
    		if (buffer.charAt(i) == dot || buffer.charAt(i) == score)
    			buffer.deleteCharAt(i);
    	}
    	return Integer.valueOf(buffer.toString());
    	
    } 
    
    /**
     * Compares the first differing dot-separated parts as numbers, so "1.10" sorts after "1.9". It
     * returns 0 when the keys match or one is a prefix of the other, and a non-numeric differing
     * part throws NumberFormatException.
     */
    private int compareKeys(String thisKey, String toCompareKey) {
    	StringTokenizer thisTokenizer = new StringTokenizer(thisKey, ".");
		StringTokenizer toCompareTokenizer = new StringTokenizer(toCompareKey, ".");
    	
    	while (thisTokenizer.hasMoreTokens() && toCompareTokenizer.hasMoreTokens()) {
    		String thisPart = (String) thisTokenizer.nextToken();
    		String toComparePart = (String) toCompareTokenizer.nextToken();
    		if(!thisPart.equals(toComparePart)) {
    			Integer thisIndex = Integer.valueOf(thisPart);
    			Integer toCompareIndex = Integer.valueOf(toComparePart);
    			return thisIndex.compareTo(toCompareIndex);
    		}
		}
		return 0;
	}
    
	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public Long getIndex() { return index; }
	public void setIndex(Long index) { this.index = index; }
	/**
	 * Rebuilds the lookup table on every call and returns null for an id that is not listed.
	 */
	public String getFormularDescription(String formularId) {
	     
       Map map = new HashMap();
       map.put("3","Annexe A");
       map.put("4","Annexe B");
       map.put("5","Annexe C");
       map.put("6","Annexe D");
       map.put("7","Annexe E");
       map.put("8","Annexe F");
       map.put("9","Annexe G");
       map.put("10","Annexe H");
       map.put("11","Annexe I");
       map.put("12","Annexe J");
       map.put("13","Annexe K");
       map.put("14","Annexe L");
       map.put("15","Annexe M");

       map.put("PG1","Page de garde 1");
       map.put("PG2","Page de garde 2");
       map.put("PG3","Page de garde 3");      
       map.put("PG4","Page de garde 4");

       return (String)map.get(formularId);
    }

    
    
    /**
     * Turns the five XML special characters into entities. "&" is handled first so that the "&" of
     * entities added later is not escaped again; for example, "A&B<C" becomes "A&amp;B&lt;C".
     */
    public static String encode(String parm) {
    	StringBuffer buffer = new StringBuffer(parm);
    	
    	int index = 0;
    	
    	for(int i=0;i<buffer.length();i++) {
    		
    		// The search restarts after the last inserted "&amp;", so its own "&" is not replaced
    		// repeatedly.
    		if (buffer.toString().indexOf("&", index) != -1) {
    	    	buffer.replace(buffer.toString().indexOf("&", index), buffer.toString().indexOf("&", index) + 1, "&amp;");
    	    	index = buffer.toString().indexOf("&", index) + 1;
    	    }
    	}

    	// Each loop replaces the first remaining occurrence until none is left. The replacement
    	// text never contains the searched character, so each loop ends.
    	while(buffer.toString().indexOf("'") != -1) {
	    	buffer.replace(buffer.toString().indexOf("'"), buffer.toString().indexOf("'") + 1, "&apos;");
	    	index = buffer.toString().indexOf("'") + 1;
	    }
    	while(buffer.toString().indexOf("<") != -1) {
	    	buffer.replace(buffer.toString().indexOf("<"), buffer.toString().indexOf("<") + 1, "&lt;");
	    	index = buffer.toString().indexOf("<") + 1;
	    }
    	while(buffer.toString().indexOf(">") != -1) {
	    	buffer.replace(buffer.toString().indexOf(">"), buffer.toString().indexOf(">") + 1, "&gt;");
	    	index = buffer.toString().indexOf(">") + 1;
	    }
    	while(buffer.toString().indexOf("\"") != -1) {
	    	buffer.replace(buffer.toString().indexOf("\""), buffer.toString().indexOf("\"") + 1, "&quot;");
	    	index = buffer.toString().indexOf("\"") + 1;
	    }
    	return buffer.toString();
    }
	
}
