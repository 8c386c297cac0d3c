package ch.fendenix.tax.ge.pp.online.integration.xml.barcode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps the fd element. Its dr children are written before its tb children, following propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "drs",
    "tbs"
})
@XmlRootElement(name = "fd")
public class Fd {

    // This list is not marked required, so an fd with no dr elements is valid and gives an empty
    // list from the getter.
    @XmlElement(name = "dr")
    protected List<Dr> drs;
    // Tables are optional as well. Zero tb elements leave this field null until getTbs creates the
    // list.
    @XmlElement(name = "tb")
    protected List<Tb> tbs;

    /**
     * Gets the value of the drs property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to
     * the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for
     * the drs property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDrs().add(newItem);
     * </pre>
     * <p>
     * <p> Objects of the following type(s) are allowed in the list {@link Dr }
     */
    public List<Dr> getDrs() {
        // Lazy creation keeps the getter free of null, and any later add goes straight into what
        // gets marshalled.
        if (drs == null) {
            drs = new ArrayList<>();
        }
        return this.drs;
    }

    /**
     * Gets the value of the tbs property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to
     * the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for
     * the tbs property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTbs().add(newItem);
     * </pre>
     * <p>
     * <p> Objects of the following type(s) are allowed in the list {@link Tb }
     */
    public List<Tb> getTbs() {
        // Same lazy pattern as getDrs. The two lists are independent of each other.
        if (tbs == null) {
            tbs = new ArrayList<>();
        }
        return this.tbs;
    }

}
