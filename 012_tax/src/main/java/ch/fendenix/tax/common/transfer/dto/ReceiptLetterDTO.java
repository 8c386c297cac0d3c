/*
 * Mutable bean for a receipt letter: a year, which is 0 until set, and the address lines as a raw
 * list held by reference.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;
import java.util.List;

public class ReceiptLetterDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int year;
    private List address;


    public List getAddress() {
        return address;
    }


    public int getYear() {
        return year;
    }


    public void setAddress(final List list) {
        address = list;
    }


    public void setYear(final int year) {
        this.year = year;
    }

}
