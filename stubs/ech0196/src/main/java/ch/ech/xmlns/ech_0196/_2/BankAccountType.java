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
 * A bank account with its balance (tax value) and interest of the period.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bankAccountType", propOrder = {})
public class BankAccountType {

    @XmlAttribute(name = "iban")
    protected String iban;
    @XmlAttribute(name = "bankAccountName")
    protected String bankAccountName;
    @XmlAttribute(name = "openingDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar openingDate;
    @XmlAttribute(name = "closingDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar closingDate;
    @XmlAttribute(name = "totalTaxValue")
    protected BigDecimal totalTaxValue;
    @XmlAttribute(name = "totalGrossRevenueA")
    protected BigDecimal totalGrossRevenueA;
    @XmlAttribute(name = "totalGrossRevenueB")
    protected BigDecimal totalGrossRevenueB;

    public String getIban() {
        return iban;
    }

    public String getBankAccountName() {
        return bankAccountName;
    }

    public XMLGregorianCalendar getOpeningDate() {
        return openingDate;
    }

    public XMLGregorianCalendar getClosingDate() {
        return closingDate;
    }

    public BigDecimal getTotalTaxValue() {
        return totalTaxValue;
    }

    public BigDecimal getTotalGrossRevenueA() {
        return totalGrossRevenueA;
    }

    public BigDecimal getTotalGrossRevenueB() {
        return totalGrossRevenueB;
    }
}
