/*
 * Stand-in for the JAXB bindings generated from the eCH-0196 v2 schema (e-tax statement,
 * namespace http://www.ech.ch/xmlns/eCH-0196/2), which are not served by any package registry.
 * Holds only the members that the GE PP e-statement import (022_tax ExtractBankStatement) uses;
 * attributes it does not know are skipped when unmarshalling.
 */

package ch.ech.xmlns.ech_0196._2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The e-tax statement of one institution for one client and tax period (root element taxStatement).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taxStatement", propOrder = {"institution", "listOfBankAccounts", "listOfLiabilities", "listOfExpenses", "listOfSecurities"})
@XmlRootElement(name = "taxStatement")
public class TaxStatement {

    protected InstitutionType institution;
    protected ListOfBankAccountsType listOfBankAccounts;
    protected ListOfLiabilitiesType listOfLiabilities;
    protected ListOfExpensesType listOfExpenses;
    protected ListOfSecuritiesType listOfSecurities;
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "taxPeriod")
    @XmlSchemaType(name = "gYear")
    protected XMLGregorianCalendar taxPeriod;
    @XmlAttribute(name = "periodFrom")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar periodFrom;
    @XmlAttribute(name = "periodTo")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar periodTo;

    public InstitutionType getInstitution() {
        return institution;
    }

    public ListOfBankAccountsType getListOfBankAccounts() {
        return listOfBankAccounts;
    }

    public ListOfLiabilitiesType getListOfLiabilities() {
        return listOfLiabilities;
    }

    public ListOfExpensesType getListOfExpenses() {
        return listOfExpenses;
    }

    public ListOfSecuritiesType getListOfSecurities() {
        return listOfSecurities;
    }

    public String getId() {
        return id;
    }

    public XMLGregorianCalendar getTaxPeriod() {
        return taxPeriod;
    }

    public XMLGregorianCalendar getPeriodFrom() {
        return periodFrom;
    }

    public XMLGregorianCalendar getPeriodTo() {
        return periodTo;
    }
}
