/*
 * Stand-in for the JAXB bindings generated from the ESTV ICTax schema "kursliste" 1.2.0
 * (namespace http://xmlns.estv.admin.ch/ictax/1.2.0/kursliste), which are not served by any
 * package registry. Holds only the members that the GE PP ICTax code (021_ch, 022_tax) uses.
 */
package ch.admin.estv.xmlns.ictax._1_2_0.kursliste;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Kind of an instrument ("group.kind").
 */
@XmlType(name = "instrumentType")
@XmlEnum
public enum InstrumentType {

    @XmlEnumValue("SHARE.COMMON")
    SHARE_COMMON,
    @XmlEnumValue("BOND.BOND")
    BOND_BOND,
    @XmlEnumValue("BOND.CONVERTABLE")
    BOND_CONVERTABLE,
    @XmlEnumValue("FUND.DISTRIBUTION")
    FUND_DISTRIBUTION,
    @XmlEnumValue("DEVT.FUNDSIMILARASSET")
    DEVT_FUNDSIMILARASSET,
    @XmlEnumValue("DEVT.OTHER")
    DEVT_OTHER;

}
