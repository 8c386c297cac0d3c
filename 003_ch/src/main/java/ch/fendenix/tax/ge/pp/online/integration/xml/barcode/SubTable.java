package ch.fendenix.tax.ge.pp.online.integration.xml.barcode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SubTable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SubTable">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}std" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubTable", propOrder = {
    "stds"
})
public class SubTable {

    // The schema asks for at least one <std>. Lazy creation hides a missing one as an empty list,
    // so validity depends on the caller adding rows.
    @XmlElement(name = "std", required = true)
    protected List<SubTableData> stds;

    /**
     * Gets the value of the stds property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the stds property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStds().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SubTableData }
     * 
     * 
     */
    public List<SubTableData> getStds() {
        // The same live list is returned on every call. Items added or removed through it are what
        // gets marshalled.
        if (stds == null) {
            stds = new ArrayList<SubTableData>();
        }
        return this.stds;
    }

}
