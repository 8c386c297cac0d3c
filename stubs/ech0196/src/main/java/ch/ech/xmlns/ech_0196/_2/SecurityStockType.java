/*
 * Stand-in for the JAXB bindings generated from the eCH-0196 v2 schema (e-tax statement,
 * namespace http://www.ech.ch/xmlns/eCH-0196/2), which are not served by any package registry.
 * Holds only the members that the GE PP e-statement import (022_tax ExtractBankStatement) uses;
 * attributes it does not know are skipped when unmarshalling.
 */

package ch.ech.xmlns.ech_0196._2;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A stock position or a mutation (purchase: positive quantity, sale: negative quantity) of a security.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "securityStockType", propOrder = {})
public class SecurityStockType {

    @XmlAttribute(name = "referenceDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar referenceDate;
    @XmlAttribute(name = "mutation")
    protected Boolean mutation;
    @XmlAttribute(name = "quantity")
    protected BigDecimal quantity;

    public XMLGregorianCalendar getReferenceDate() {
        return referenceDate;
    }

    /**
     * A missing attribute means false.
     */
    public boolean isMutation() {
        return mutation != null && mutation;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }
}
