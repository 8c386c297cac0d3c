/*
 * Builds a fixed lookup from form name keys to numeric form ids once, in a static block, and wraps
 * it as unmodifiable so callers cannot change it. Several keys share an id: the main and both
 * sub-form keys of 09 map to 11, those of 10 to 12.
 */
package ch.fendenix.tax.be.np.integration.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PrintFormMapping {

    //1-8, 11-Formular 09, 12 Formular 10, 29-Formular 03.1
    final public static Map<String, Integer> formIdMapping;
    static {
        Map<String, Integer> aMap = new HashMap<>();

        aMap.put("formular01", 1);
        aMap.put("formular02", 2);
        aMap.put("formular03", 3);
        aMap.put("formular03_1", 29);
        aMap.put("formular04", 4);
        aMap.put("formular05", 5);
        aMap.put("formular06", 6);
        aMap.put("formular07Haupt", 7);
        aMap.put("formular08", 8);
        aMap.put("formular09Haupt", 11);
        aMap.put("formular09HF01", 11);
        aMap.put("formular09HF02", 11);
        aMap.put("formular10Haupt", 12);
        aMap.put("formular10HF01", 12);
        aMap.put("formular10HF02", 12);
        formIdMapping = Collections.unmodifiableMap(aMap);
    }


    /**
     * Returns the same shared static map on every call, not a copy.
     */
    public Map<String, Integer> getMapping() {
        return formIdMapping;
    }

}
