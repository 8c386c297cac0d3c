/*
 * Integer codes for three import modes: no, yes and forced; the class is never instantiated.
 */
package ch.fendenix.tax.common.transfer.dto;

public class ImportType {

    public static final int IMPORT_NO = 0;

    public static final int IMPORT_YES = 1;

    public static final int IMPORT_FORCED = 2;

    private ImportType() {
    }
}
