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
import javax.xml.bind.annotation.XmlType;

/**
 * The expenses of the statement (bank charges); only the total is read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listOfExpensesType", propOrder = {})
public class ListOfExpensesType {

    @XmlAttribute(name = "totalExpenses")
    protected BigDecimal totalExpenses;

    public BigDecimal getTotalExpenses() {
        return totalExpenses;
    }
}
