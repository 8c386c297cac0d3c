package ch.fendenix.tax.ge.pp.engine.dto;

/**
 * <strong>Title: DokumentZifferZellenDTOHelper</strong>
 * <p/>
 * <strong>Description :</strong> Datentyp-Pruefungen und Textdarstellung fuer DokumentZifferZellenDTO
 */
public final class DokumentZifferZellenDTOHelper {

    private DokumentZifferZellenDTOHelper() {
        super();
    }

    /**
     * Wenn im Formular definierte Datentyp String Wert ist, dann true sonst false
     * 
     * @param dzz the function for (Ziffer/Zelle)
     * @return true wenn String, sonst false
     */
    public static boolean isCodeDataTypeStringValue(DokumentZifferZellenDTO dzz) {
        boolean retValue = false;

        // Matching is exact and case sensitive: "a" or " A" is not a string type.
        if (dzz.getCodeDatentyp() != null && "A".equals(dzz.getCodeDatentyp())) {
            retValue = true;
        }

        return retValue;
    }

    /**
     * Wenn im Formular definierte Datentyp Boolean Wert ist, dann true sonst false
     * 
     * @param dzz the function for (Ziffer/Zelle)
     * @return true wenn Boolean, sonst false
     */
    public static boolean isCodeDataTypeBooleanValue(DokumentZifferZellenDTO dzz) {
        boolean retValue = false;

        if (dzz.getCodeDatentyp() != null && "B".equals(dzz.getCodeDatentyp())) {
            retValue = true;
        }

        return retValue;
    }

    /**
     * Wenn im Formular definierte Datentyp Number oder Float Wert ist, dann true sonst false
     * 
     * @param dzz the function for (Ziffer/Zelle)
     * @return true wenn Number oder Float, sonst false
     */
    public static boolean isCodeDataTypeIsDigitValue(DokumentZifferZellenDTO dzz) {
        boolean retValue = false;

        // Only F1 to F3 count as float variants besides plain F; a code such as "F4" returns false
        // here even though BarcodeItem would format it.
        if (dzz.getCodeDatentyp() != null && ("N".equals(dzz.getCodeDatentyp()) || "F".equals(dzz.getCodeDatentyp())
                || "F1".equals(dzz.getCodeDatentyp()) || "F2".equals(dzz.getCodeDatentyp())
                || "F3".equals(dzz.getCodeDatentyp()))) {
            retValue = true;
        }

        return retValue;
    }

    /**
     * Wenn im Formular definierte Datentyp ein Datum (D, DM, DA) ist, dann true sonst false
     * 
     * @param dzz the function for (Ziffer/Zelle)
     * @return true wenn Datum, sonst false
     */
    public static boolean isCodeDataTypeIsTimeValue(DokumentZifferZellenDTO dzz) {
        boolean retValue = false;

        // "DA" is treated as a date here, while BarcodeItem writes its value with toString rather
        // than a date pattern.
        if (dzz.getCodeDatentyp() != null
                && ("D".equals(dzz.getCodeDatentyp()) || "DM".equals(dzz.getCodeDatentyp()) || "DA"
                        .equals(dzz.getCodeDatentyp()))) {
            retValue = true;
        }

        return retValue;
    }

    /**
     * liefert den Doc-Ziffer-Zelle-String
     * 
     * @param dzz the function for (Ziffer/Zelle)
     * @return Doc-Ziffer-Zelle-String
     */
    public static String toString(DokumentZifferZellenDTO dzz) {
        // Every line ends with CRLF whatever the platform; null fields print as the text "null".
        StringBuffer sb = new StringBuffer(160);
        sb.append("---- Doc-Ziffer-Zelle---").append("\r\n");

        sb.append("Dokument: ").append(dzz.getDocument()).append("\r\n");
        sb.append("Ziffer: ").append(dzz.getZiffer()).append("\r\n");
        sb.append("Zelle: ").append(dzz.getZelle()).append("\r\n");
        sb.append("sLnDocument: ").append(dzz.getStringLnDocument()).append(" LnDocument: ").append(dzz.getLnDocument())
                .append("\r\n");
        sb.append("sLnZelle: ").append(dzz.getStringLnZelle()).append(" LnZelle: ")
                .append(dzz.getLnZelle()).append("\r\n");
        sb.append("codeDatentyp: ").append(dzz.getCodeDatentyp()).append("\r\n");
        sb.append("persistenceKey: ").append(dzz.getPersistenceKey()).append("\r\n");
        return sb.toString();
    }
}
