package ch.fendenix.stvbe.valoren.transfer.dto;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Validität der Valorendaten.
 *
 *
 * <p>Java class for Validity.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="Validity">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="PROVISIONAL"/>
 *     &lt;enumeration value="DEFINITIVE"/>
 *     &lt;enumeration value="DEFINITIVE.CORRECTION"/>
 *     &lt;enumeration value="DEFINITIVE.EXTENSION"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlType(name = "Validity")
@XmlEnum
public enum Validity {

    PROVISIONAL("PROVISIONAL"),
    DEFINITIVE("DEFINITIVE"),
    /**
     * The XML value contains a dot, which a constant name cannot hold. Without this mapping JAXB
     * would expect the text DEFINITIVE_CORRECTION. PROVISIONAL and DEFINITIVE need no mapping
     * because their names already match.
     */
    @XmlEnumValue("DEFINITIVE.CORRECTION")
    DEFINITIVE_CORRECTION("DEFINITIVE.CORRECTION"),
    @XmlEnumValue("DEFINITIVE.EXTENSION")
    DEFINITIVE_EXTENSION("DEFINITIVE.EXTENSION");
    private final String value;

    Validity(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Takes the XML spelling, e.g. "DEFINITIVE.CORRECTION", and matches it case-sensitively. An
     * unknown value or null throws IllegalArgumentException.
     */
    public static Validity fromValue(String v) {
        for (Validity c: Validity.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
