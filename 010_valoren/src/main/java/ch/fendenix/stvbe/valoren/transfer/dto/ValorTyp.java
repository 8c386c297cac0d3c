package ch.fendenix.stvbe.valoren.transfer.dto;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ValorTyp.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 *
 * <pre>
 * &lt;simpleType name="ValorTyp">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Aktie"/>
 *     &lt;enumeration value="Obligation"/>
 *     &lt;enumeration value="Derivate"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 *
 */
@XmlType(name = "ValorTyp")
@XmlEnum
public enum ValorTyp {

	/**
	 * Maps the mixed-case XML value to the upper-case constant. Without this mapping JAXB would
	 * expect "AKTIE".
	 */
	@XmlEnumValue("Aktie")
	AKTIE("Aktie"),
	@XmlEnumValue("Obligation")
	OBLIGATION("Obligation"),
	@XmlEnumValue("Derivate")
	DERIVATE("Derivate");

	private final String value;

	private ValorTyp(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Expects the XML spelling, e.g. "Aktie", case-sensitively. "AKTIE" or null throws
	 * IllegalArgumentException.
	 */
	public static ValorTyp fromValue(String v) {
		for (ValorTyp c : ValorTyp.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
