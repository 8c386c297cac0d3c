package ch.fendenix.tax.ge.pp.online.integration.xml.barcode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FormData complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="FormData">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{}dr"/>
 *         &lt;element ref="{}tb"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FormData", propOrder = {
    "drsAndTbs"
})
public class FormData {

    // A single mixed list keeps the document order of interleaved <dr> and <tb> elements, which
    // two separate lists would lose. JAXB picks the element name from each item's runtime class.
    @XmlElements({
        // Only DataRow and Table instances may be added. Any other type in the list cannot be
        // marshalled, and the generic Object type does not catch that at compile time.
        @XmlElement(name = "dr", type = DataRow.class),
        @XmlElement(name = "tb", type = Table.class)
    })
    protected List<Object> drsAndTbs;

    /**
     * Gets the value of the drsAndTbs property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the drsAndTbs property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDrsAndTbs().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DataRow }
     * {@link Table }
     * 
     * 
     */
    public List<Object> getDrsAndTbs() {
        // Lazy creation means an empty <fd> and a missing list both read back as an empty list.
        // The schema allows zero entries here.
        if (drsAndTbs == null) {
            drsAndTbs = new ArrayList<Object>();
        }
        return this.drsAndTbs;
    }

}
