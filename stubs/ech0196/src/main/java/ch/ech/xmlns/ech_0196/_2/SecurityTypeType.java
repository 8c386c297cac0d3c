/*
 * Stand-in for the JAXB bindings generated from the eCH-0196 v2 schema (e-tax statement,
 * namespace http://www.ech.ch/xmlns/eCH-0196/2), which are not served by any package registry.
 * Holds only the members that the GE PP e-statement import (022_tax ExtractBankStatement) uses;
 * attributes it does not know are skipped when unmarshalling.
 */
package ch.ech.xmlns.ech_0196._2;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Kind of a security within its category ("CATEGORY.KIND").
 */
@XmlType(name = "securityTypeType")
@XmlEnum
public enum SecurityTypeType {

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
