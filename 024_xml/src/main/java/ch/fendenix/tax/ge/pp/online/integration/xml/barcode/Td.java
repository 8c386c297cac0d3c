package ch.fendenix.tax.ge.pp.online.integration.xml.barcode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps td, which holds dr entries in the same way that fd does directly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "drs"
})
@XmlRootElement(name = "td")
public class Td {

    // These dr entries are a separate list from Fd.drs, even though both bind to the same element
    // name.
    @XmlElement(name = "dr", required = true)
    protected List<Dr> drs;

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
        // An empty list here means the td had no dr children or that nothing has been added yet.
        if (drs == null) {
            drs = new ArrayList<>();
        }
        return this.drs;
    }

}
