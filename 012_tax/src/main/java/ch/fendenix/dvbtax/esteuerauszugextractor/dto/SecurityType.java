package ch.fendenix.dvbtax.esteuerauszugextractor.dto;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Kind of a security within its category; the statement writes "CATEGORY.KIND", the name is
 * "CATEGORY_KIND" (e.g. BOND_CONVERTIBLE). An unknown kind reads as null.
 */
@XmlType(name = "securityType")
@XmlEnum
public enum SecurityType {

	/**
	 * JAXB matches the dotted value strings, not the constant names, so renaming a constant keeps
	 * the XML mapping while editing a string changes it.
	 */
	@XmlEnumValue("SHARE.COMMON")
	SHARE_COMMON,
	@XmlEnumValue("SHARE.PARTCERT")
	SHARE_PARTCERT,
	@XmlEnumValue("BOND.BOND")
	BOND_BOND,
	@XmlEnumValue("BOND.CONVERTIBLE")
	BOND_CONVERTIBLE,
	@XmlEnumValue("FUND.DISTRIBUTION")
	FUND_DISTRIBUTION,
	@XmlEnumValue("FUND.ACCUMULATION")
	FUND_ACCUMULATION;

}
