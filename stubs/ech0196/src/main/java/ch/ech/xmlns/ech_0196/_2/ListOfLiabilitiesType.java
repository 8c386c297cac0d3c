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
import javax.xml.bind.annotation.XmlType;

/**
 * The liability (debt) accounts of the statement.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listOfLiabilitiesType", propOrder = {"liabilityAccount"})
public class ListOfLiabilitiesType {

    protected List<LiabilityAccountType> liabilityAccount;

    /**
     * Live list, never null.
     */
    public List<LiabilityAccountType> getLiabilityAccount() {
        if (liabilityAccount == null) {
            liabilityAccount = new ArrayList<LiabilityAccountType>();
        }
        return this.liabilityAccount;
    }
}
