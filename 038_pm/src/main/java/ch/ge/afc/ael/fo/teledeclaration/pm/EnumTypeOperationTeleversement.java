package ch.ge.afc.ael.fo.teledeclaration.pm;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for enumTypeOperationTeleversement: SOUMISSION (upload without signature) or DEPOT
 * (upload signed after the login).
 *
 */
@XmlType(name = "enumTypeOperationTeleversement")
@XmlEnum
public enum EnumTypeOperationTeleversement {

    /**
     * Constant names are the XML values; fromValue throws IllegalArgumentException on any other
     * string.
     */
    DEPOT,
    SOUMISSION;

    public String value() {
        return name();
    }

    public static EnumTypeOperationTeleversement fromValue(String v) {
        return valueOf(v);
    }

}
