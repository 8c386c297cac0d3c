package ch.ge.afc.ael.fo.teledeclaration.pm;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for enumCodeErreurTeleversement: the outcome of an upload or of the login.
 *
 */
@XmlType(name = "enumCodeErreurTeleversement")
@XmlEnum
public enum EnumCodeErreurTeleversement {

    OK,
    ERR_COHERENCE_DATA,
    ERR_CONTROLE_METIER,
    ERR_DECODAGE,
    ERR_INTERNE,
    ERR_SERVICE_INDISPONIBLE,
    ERR_VERSION_OBSOLETE,
    ERR_MANDAT_EN_LIGNE,
    ERR_PIECE_JOINTE;

    /**
     * The XML value is the constant name itself, so renaming a constant changes what is sent and
     * accepted.
     */
    public String value() {
        return name();
    }

    public static EnumCodeErreurTeleversement fromValue(String v) {
        // Throws IllegalArgumentException for an unknown value.
        return valueOf(v);
    }

}
