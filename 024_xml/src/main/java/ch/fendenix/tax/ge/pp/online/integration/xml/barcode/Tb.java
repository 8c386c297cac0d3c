package ch.fendenix.tax.ge.pp.online.integration.xml.barcode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps tb, whose content is a sequence of td rows in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "tds"
})
@XmlRootElement(name = "tb")
public class Tb {

    // Required in the schema, meaning at least one td is expected. The getter still returns an
    // empty list when none were read.
    @XmlElement(name = "td", required = true)
    protected List<Td> tds;

    /**
     * Gets the value of the tds property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to
     * the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for
     * the tds property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTds().add(newItem);
     * </pre>
     * <p>
     * <p> Objects of the following type(s) are allowed in the list {@link Td }
     */
    public List<Td> getTds() {
        // Lazy creation makes the returned live list safe to append to right away.
        if (tds == null) {
            tds = new ArrayList<>();
        }
        return this.tds;
    }

}
