/*
 * Stand-in for the JAXB bindings generated from the eCH-0196 v2 schema (e-tax statement,
 * namespace http://www.ech.ch/xmlns/eCH-0196/2), which are not served by any package registry.
 * Holds only the members that the GE PP e-statement import (022_tax ExtractBankStatement) uses;
 * attributes it does not know are skipped when unmarshalling.
 */

package ch.ech.xmlns.ech_0196._2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One security position of a depot: its tax value at the end of the period, its stock movements and its payments.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "securitySecurityType", propOrder = {"taxValue", "stock", "payment"})
public class SecuritySecurityType {

    protected SecurityTaxValueType taxValue;
    protected List<SecurityStockType> stock;
    protected List<SecurityPaymentType> payment;
    @XmlAttribute(name = "valorNumber")
    protected Integer valorNumber;
    @XmlAttribute(name = "securityName")
    protected String securityName;
    @XmlAttribute(name = "securityCategory")
    protected SecurityCategoryType securityCategory;
    @XmlAttribute(name = "securityType")
    protected SecurityTypeType securityType;

    public SecurityTaxValueType getTaxValue() {
        return taxValue;
    }

    /**
     * Live list, never null.
     */
    public List<SecurityStockType> getStock() {
        if (stock == null) {
            stock = new ArrayList<SecurityStockType>();
        }
        return this.stock;
    }

    /**
     * Live list, never null.
     */
    public List<SecurityPaymentType> getPayment() {
        if (payment == null) {
            payment = new ArrayList<SecurityPaymentType>();
        }
        return this.payment;
    }

    public Integer getValorNumber() {
        return valorNumber;
    }

    public String getSecurityName() {
        return securityName;
    }

    public SecurityCategoryType getSecurityCategory() {
        return securityCategory;
    }

    public SecurityTypeType getSecurityType() {
        return securityType;
    }
}
