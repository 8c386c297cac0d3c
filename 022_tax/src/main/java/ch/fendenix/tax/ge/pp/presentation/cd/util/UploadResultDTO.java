/*
 * Holds an upload's error code together with its result bytes in public final fields.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.util;

import ch.ge.afc.ael.fo.teledeclaration.pp.EnumCodeErreurTeleversement;

public class UploadResultDTO {

    public final EnumCodeErreurTeleversement errorCode;
    public final byte[] resultat;

    public UploadResultDTO(EnumCodeErreurTeleversement errorCode, byte[] resultat) {
        // The clone keeps the caller's later array writes out of this object; a null array throws
        // NullPointerException here.
        this.resultat = resultat.clone();
        this.errorCode = errorCode;
    }

}
