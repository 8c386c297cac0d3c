package ch.fendenix.tax.common.engine.util;

import ch.fendenix.tax.common.engine.DMK;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class EngineUtil {
	
    /**
     * Merge logicModelKey mit der dataModelKey higiearchisch durch <p>
     * Z.b. LMK: A.B.C
     *      DMK: A.2.B
     * ==> Result: A.2.B.C
     */
    public static String mergeModelKey(String aLogicModelKey, String aDataModelKey) {
        StringBuffer result = new StringBuffer("");
        StringTokenizer stLMK = new StringTokenizer(aLogicModelKey, ".");
        StringTokenizer stDMK = new StringTokenizer(aDataModelKey, ".");
        boolean inSync = true;
        while (stDMK.hasMoreTokens() && inSync) {
            String dmkToken = stDMK.nextToken();
            // Any token whose first character is a digit counts as a table index; empty tokens
            // never occur because StringTokenizer skips repeated dots.
            if (dmkToken.charAt(0) >= '0' && dmkToken.charAt(0) <= '9') {
                // table-index in dataModelKey
                // use directly the dmkToken
                if (result.length() > 0) {
                    result.append(".");
                }
                result.append(dmkToken);
            } else if (stLMK.hasMoreTokens()) {
                String lmkToken = stLMK.nextToken();
                // Element in DMK ist gleich Element in LMK
                inSync = dmkToken.equals(lmkToken);
                if (result.length() > 0) {
                    result.append(".");
                }
                result.append(lmkToken);
            } else 
            	{
            	inSync = false;
            	}
        }
        while (stLMK.hasMoreTokens()) {
            if (result.length() > 0) {
                result.append(".");
            }
            result.append(stLMK.nextToken());
        }
        return result.toString();
    }

    /**
     * True when the last dot-separated part starts with a digit; null, an empty key and a trailing
     * dot give false.
     */
    public static boolean endsWithTableIndex(String aDataModelKey) {
        if (aDataModelKey == null) {
            return false;
        }
        int i = aDataModelKey.lastIndexOf('.');
        String s = i < 0 ? aDataModelKey : aDataModelKey.substring(i + 1);
        if (s.length() == 0) {
            return false;
        }
        return s.charAt(0) >= '0' && s.charAt(0) <= '9';
    }

    /**
     * Returns "" for a key without a dot, so a single-part key has no parent.
     */
    public static String removeLastKeyPart(String aDataModelKey) {
        int i = aDataModelKey.lastIndexOf('.');
        return i < 0 ? "" : aDataModelKey.substring(0, i);
    }

    public static String getLastKeyPart(String aDataModelKey) {
        int i = aDataModelKey.lastIndexOf('.');
        return i < 0 ? aDataModelKey : aDataModelKey.substring(i + 1);
    }

    /**
     * Liefert den Schlüssel der Tabelle zu einem Schlüssel in einem Tabelleneintrag, also alles vor
     * dem letzten Tabellenindex: a.t.90001.b wird 'a.t'; null wenn der Schlüssel keinen Index hat.
     */
    public static String getTableDataModelKey(String aDataModelKey) {
        String[] parts = aDataModelKey.split("\\.");
        for (int i = parts.length - 1; i > 0; i--) {
            if (parts[i].length() > 0 && parts[i].charAt(0) >= '0' && parts[i].charAt(0) <= '9') {
                StringBuffer result = new StringBuffer(parts[0]);
                for (int j = 1; j < i; j++) {
                    result.append('.').append(parts[j]);
                }
                return result.toString();
            }
        }
        return null;
    }

    /**
     * Liefert den Schlüssel der Zeile der äussersten Tabelle, also alles bis und mit dem ersten
     * Tabellenindex: a.t.90001.b.5.c wird 'a.t.90001'; null wenn der Schlüssel keinen Index hat.
     */
    public static String getOuterTableRowDmk(String aDataModelKey) {
        String[] parts = aDataModelKey.split("\\.");
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].length() > 0 && parts[i].charAt(0) >= '0' && parts[i].charAt(0) <= '9') {
                StringBuffer result = new StringBuffer(parts[0]);
                for (int j = 1; j <= i; j++) {
                    result.append('.').append(parts[j]);
                }
                return result.toString();
            }
        }
        return null;
    }

    /**
     * Liefert die Schlüssel der Zeilen der gegebenen Tabelle; leer wenn die Tabelle keine hat.
     */
    public static Set<DMK> findRowDMKs(LogicModelItem.ProtectedMap aDataModel, DMK aTableDataModelKey) {
        return aTableDataModelKey.findRowDMKs(aDataModel).orElse(Collections.<DMK>emptySet());
    }

    /**
     * Entfernt alle zusammenhängende Zahlen.
     * <p>Also z.b. a.b.3.3.3 wird 'a.b'; <br>3.b.4 => 'b'
     * @return String der bereibigten LogicModelKey
     */
    public static String removeTableIndices(String aModelKey) {
        StringBuffer result = new StringBuffer("");
        StringTokenizer st = new StringTokenizer(aModelKey, ".");
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if (s.charAt(0) >= '0' && s.charAt(0) <= '9') {
                continue;
            }
            if (result.length() > 0) {
                result.append(".");
            }
            result.append(s);
        }
        return result.toString();
    }

    /**
     * Generate a persistence key by replacing the table indices of the
     * given persistenceKeyTemplate by data of the given dataModelKey.
     * Beispiel: 
     * convertPersistenceKey("Z#dmk.L1.key2.abc.5.#", "a.b.c.2.3.1");
     * ===> "Z2dmk.L1.key2.abc.5.3"
     */
    public static String convertPersistenceKey(String aPersistenceKeyTemplate, String aDataModelKey) {
        String persistenceKey = aPersistenceKeyTemplate;
        StringTokenizer st = new StringTokenizer(aDataModelKey, ".");
        int sharpPos = persistenceKey.indexOf("#");
        while (sharpPos > -1 && st.hasMoreTokens()) {
            String s = st.nextToken();
            if (s.charAt(0) >= '0' && s.charAt(0) <= '9') {
                persistenceKey = new StringBuffer().
                append(persistenceKey.substring(0, sharpPos)).
                append(s).
                append(persistenceKey.substring(sharpPos + 1)).toString();
            }
            sharpPos = persistenceKey.indexOf("#");
        }
        return persistenceKey;
    }

    /**
     * Retrieves the next (free) index for the given table item.
     */
    public static int getNextTableItemIndex(LogicModelItem.ProtectedMap aDataModel, LogicModelItem.TableItem aTableItem, String aDataModelKey) {
        int result = 90000;
        int index = EngineUtil.maxTableIndex(aDataModel, (LogicModelItem) aTableItem, aDataModelKey);
        if (result <= index) {
            result = index + 1;
        }
        Iterator i = aTableItem.getSharedTables().iterator();
        while (i.hasNext()) {
            LogicModelItem sharedTableItem = (LogicModelItem)i.next();
            index = EngineUtil.maxTableIndex(aDataModel, sharedTableItem, aDataModelKey);
            if (result <= index) {
                result = index + 1;
            }
        }
        return result;
    }

    public static int getNextTableItemIndex(LogicModelItem.ProtectedMap aDataModel, LogicModelItem.TableItem aTableItem, DMK aDataModelKey) {
        return getNextTableItemIndex(aDataModel, aTableItem, aDataModelKey.toExternalForm());
    }

    /**
     * Returns 0 when the table has no entry or its value is not a Set; every set element must
     * parse as an int or NumberFormatException is thrown.
     */
    private static int maxTableIndex(LogicModelItem.ProtectedMap aDataModel, LogicModelItem aTableItem, String aDataModelKey) {
        int result = 0;
        String mergedName = EngineUtil.mergeModelKey(aTableItem.getName(), aDataModelKey);
        // get the next index number for the table
        ModelItemDTO modelItemDTO = aDataModel.get(mergedName);
        if (modelItemDTO != null && modelItemDTO.getValue() instanceof Set) {
            Set indices = (Set) modelItemDTO.getValue();
            Iterator i = indices.iterator();
            while (i.hasNext()) {
                int index = Integer.parseInt(i.next().toString());
                if (result < index) {
                    result = index;
                }
            }
        }
        return result;
    }

}
