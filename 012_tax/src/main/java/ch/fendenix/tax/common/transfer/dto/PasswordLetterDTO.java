/*
 * Mutable bean holding the data for one password letter: a case id, the zpv value, the password
 * and the address lines as a raw list. The zpv field is exposed through accessors named ZpvNumber,
 * and the list is stored as a reference, not copied.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;
import java.util.List;

public class PasswordLetterDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String caseId;
    private String zpv;
    private String password;
    private List address;


    public List getAddress() {
        return address;
    }


    public String getZpvNumber() {
        return zpv;
    }


    public String getPassword() {
        return password;
    }


    public void setAddress(final List list) {
        address = list;
    }


    public void setZpvNumber(final String zpv) {
        this.zpv = zpv;
    }


    public void setPassword(final String password) {
        this.password = password;
    }


    public String getCaseId() {
        return caseId;
    }


    public void setCaseId(final String caseId) {
        this.caseId = caseId;
    }

}
