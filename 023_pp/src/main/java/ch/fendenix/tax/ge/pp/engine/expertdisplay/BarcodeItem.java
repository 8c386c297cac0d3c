/*
 * Holds one value bound for the barcode XML, converted to text by its format letter when the item
 * is built. The generator builds items from persistence-key parts (formular, code, format and an
 * optional row index) and files them in a map keyed formular;code[;index]. The helper writes each
 * item as a field element, taking the f and c attributes from getCodeF and getCodeC and the v
 * attribute from getValue. Items that carry a row index are sorted with compareTo and grouped into
 * table rows. The static encode method is also used on its own to escape the taxpayer's name and
 * address.
 */
package ch.fendenix.tax.ge.pp.engine.expertdisplay;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class BarcodeItem implements Comparable {
    private String formular;
    private String code;
    private String format;
    /**
     * Declared as Object, but the constructors and setValue only ever store a String, which is
     * what lets getValue cast it back.
     */
    private Object value;
    /**
     * The data-model key the generator read the value from. It is not the formular;code;index key
     * under which the item is filed in the result map.
     */
    private String key;
    /**
     * The generator sets this to true when the model item's state is 2.
     */
    private boolean isWarning;
    /**
     * Null for items outside a table. When the generator finds a ten-character row token, it swaps
     * the token's two five-character halves before parsing it into this value.
     */
    private Long index; // used if the data is stored in an table

    /**
     * Code and format must be assigned before convertValue runs, because the conversion reads both
     * through getCode and getFormat. Moving these assignments below it would make the conversion
     * fail on null.
     */
    public BarcodeItem(String formular, String code, String format, Object val, String key, Long index, boolean isWarning) {
        this.code = code;
        this.format = format;
        this.formular = formular;
        this.key = key;
        this.index = index;
        this.isWarning = isWarning;
        // convert the value according to the format
        this.value = convertValue(val);
    }

    /**
     * Works like the seven-argument constructor with isWarning fixed to false; code and format are
     * again set before the conversion.
     */
    public BarcodeItem(String formular, String code, String format, Object val, String key, Long index) {
        this.code = code;
        this.format = format;
        this.formular = formular;
        // convert the value according to the format
        this.value = convertValue(val);
        this.key = key;
        this.index = index;
        this.isWarning = false;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormular() {
        return formular;
    }

    public void setFormular(String formular) {
        this.formular = formular;
    }

    public String getValue() {
        return (String) value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isWarning() {
        return isWarning;
    }

    /**
     * Picks a conversion by format: A and any unrecognised format are XML-escaped, N is used raw,
     * Fn rounds a Number to n decimals, D prints a Date as yyyyMMdd, and C is handled for one code
     * only. The value must have the type its format expects, or the cast throws
     * ClassCastException.
     */
    private String convertValue(Object val) {
        if (getFormat().equals("A")) {
            return encode(val.toString());
        } else {
            if (getFormat().startsWith("F")) {
                // FormatFn where n is an integer
                int numberAfterComa = Integer.parseInt(getFormat().substring(1));
                // Builds a pattern with n zeros after the point. For example, F2 gives "0.00", so
                // 3.14159 becomes "3.14" and 5 becomes "5.00".
                StringBuffer buf = new StringBuffer("0.");
                for (int i = 0; i < numberAfterComa; i++) {
                    buf.append("0");
                }
                DecimalFormatSymbols symbol = new DecimalFormatSymbols();
                // The separator is forced to a point so the output does not depend on the default
                // locale.
                symbol.setDecimalSeparator('.');
                DecimalFormat df = new DecimalFormat(buf.toString(), symbol);
                String value = df.format(((Number) val).doubleValue());
                return value;
            } else {
                // N values are neither formatted nor escaped.
                if (getFormat().equals("N")) {
                    return val.toString();
                } else {
                    if (getFormat().equals("D")) {
                        // the date is written in the yyyyMMdd format
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                        Date dateToDisplay = (Date) val;
                        String value = format.format(dateToDisplay);
                        return value;
                    } else {
                        if (getFormat().equals("C")) {
                            // special case of control char format
                            // particular case for item 2.1.1
                            System.out.println("this.getCode() = " + getCode());
                            // Only this code gets the C treatment: Long 1 becomes AS, 2 becomes
                            // AL, and any other Long becomes its escaped digits. A non-Long value,
                            // or any other code, gives an empty string.
                            if (getCode().equals("2.1.1_1")) {
                                // the val is a Long for special processing
                                if (val instanceof Long) {
                                    long longValue = ((Long) val).longValue();
                                    if (longValue == 1L) {
                                        return "AS";
                                    }
                                    if (longValue == 2L) {
                                        return "AL";
                                    }
                                    return encode(val.toString());
                                } else {
                                    // not the correct instance !!
                                    return "";
                                }
                            } else {
                                return "";
                            }
                        } else {
                            return encode(val.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the part before the first separator, written as the f attribute. Separators are
     * tried in the order -, _, *, so "2.1.1_1" gives "2.1.1"; a code with none of them is returned
     * whole.
     */
    public String getCodeF() {
        String code = this.getCode();
        StringTokenizer token;
        // a formular may have form 2.1.1 or 2*1*1 or 2-1-1 or 2_1_1

        if (code.indexOf("-") != -1) {
            token = new StringTokenizer(code, "-");
        } else {
            if (code.indexOf("_") != -1) {
                token = new StringTokenizer(code, "_");
            } else {
                if (code.indexOf("*") != -1) {
                    token = new StringTokenizer(code, "*");
                } else {
                    // no change
                    return code;
                }
            }
        }
        return token.nextToken();
    }

    /**
     * Returns the second token under the same separator order, written as the c attribute; for
     * example, "2.1.1_1" gives "1". A code with no separator is returned whole, so f and c are
     * then equal.
     */
    public String getCodeC() {
        String code = this.getCode();
        StringTokenizer token;
        // a formular may have form 2.1.1 or 2*1*1 or 2-1-1 or 2_1_1

        if (code.indexOf("-") != -1) {
            token = new StringTokenizer(code, "-");
        } else {
            if (code.indexOf("_") != -1) {
                token = new StringTokenizer(code, "_");
            } else {
                if (code.indexOf("*") != -1) {
                    token = new StringTokenizer(code, "*");
                } else {
                    // no change
                    return code;
                }
            }
        }
        token.nextToken();
        return token.nextToken();

    }

    /**
     * Orders items by row index alone, so the table builder's sort brings items of the same row
     * together. If either index is null the two items compare equal and keep their order, since
     * Collections.sort is stable.
     */
    public int compareTo(Object toCompare) {
        if (this.getIndex() != null) {
            if (((BarcodeItem) toCompare).getIndex() != null) {
                return this.getIndex().compareTo(((BarcodeItem) toCompare).getIndex());
            }
        }
        return 0;
    }

    /**
     * @return Returns the key.
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key
     *            The key to set.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @return Returns the index.
     */
    public Long getIndex() {
        return index;
    }

    /**
     * @param index
     *            The index to set.
     */
    public void setIndex(Long index) {
        this.index = index;
    }

    /**
     * Methode d'encodage d'un caract&#232;re de saisi utilisateur lors de la generation dur document XML. Remplace les
     * occurencences de &, ', <, >, " par les caract&#232;res d'encodage respectif &amp;, &apos;, &lt;, &gt;, &quot;;
     * Note : les caract&#232;res de saisi utilisateur &#233; et &#232; sont autoris&#233; en UTF-8
     *
     * @param parm
     *            chaine de caract&#232;res &#224; traiter
     * @return chaine encod&#233;e (pouvant &#234;tre identique &#224; l'original s'il ne contenait aucun caract&#232;re
     *         &#224; encoder)
     */
    public static String encode(String parm) {
        // Ampersands are escaped first, so the & inside entities added by the later passes is not
        // escaped again.
        StringBuffer buffer = new StringBuffer(parm);
        int index = 0;

        for (int i = 0; i < buffer.length(); i++) {
            if (buffer.toString().indexOf("&", index) != -1) {
                buffer.replace(buffer.toString().indexOf("&", index),
                    buffer.toString().indexOf("&", index) + 1,
                    "&amp;");
                // Moves the search start past the ampersand just replaced, so its own entity is
                // not matched on the next round; for example, "a&&b" becomes "a&amp;&amp;b". The
                // loop runs once per buffer character, which is at least as many rounds as there
                // are ampersands.
                index = buffer.toString().indexOf("&", index) + 1;
            }
        }

        // These passes need no start index, because the entities they insert contain none of ', <,
        // > or ".
        while (buffer.toString().indexOf("'") != -1) {
            buffer.replace(buffer.toString().indexOf("'"), buffer.toString().indexOf("'") + 1, "&apos;");
            index = buffer.toString().indexOf("'") + 1;
        }

        while (buffer.toString().indexOf("<") != -1) {
            buffer.replace(buffer.toString().indexOf("<"), buffer.toString().indexOf("<") + 1, "&lt;");
            index = buffer.toString().indexOf("<") + 1;
        }

        while (buffer.toString().indexOf(">") != -1) {
            buffer.replace(buffer.toString().indexOf(">"), buffer.toString().indexOf(">") + 1, "&gt;");
            index = buffer.toString().indexOf(">") + 1;
        }

        while (buffer.toString().indexOf("\"") != -1) {
            buffer.replace(buffer.toString().indexOf("\""), buffer.toString().indexOf("\"") + 1, "&quot;");
            index = buffer.toString().indexOf("\"") + 1;
        }

        return buffer.toString();
    }


}
