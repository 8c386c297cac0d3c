package ch.fendenix.tax.ge.pp.online.integration.xml.barcode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TableData complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="TableData">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{}dr"/>
 *         &lt;element ref="{}stb"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TableData", propOrder = {
    "drsAndStbs"
})
public class TableData {

    // A mixed list keeps the interleaving of <dr> header cells and <stb> sub-tables as it appears
    // in the document. In the class example, header rows come first and the sub-table follows.
    @XmlElements({
        // Only DataRow and SubTable may be stored here. Any other object in this list fails at
        // marshal time, not at compile time.
        @XmlElement(name = "dr", type = DataRow.class),
        @XmlElement(name = "stb", type = SubTable.class)
    })
    protected List<Object> drsAndStbs;

    /**
     * Gets the value of the drsAndStbs property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the drsAndStbs property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDrsAndStbs().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DataRow }
     * {@link SubTable }
     * 
     * 
     */
    public List<Object> getDrsAndStbs() {
        // The schema allows zero entries, so an empty list here is valid output.
        if (drsAndStbs == null) {
            drsAndStbs = new ArrayList<Object>();
        }
        return this.drsAndStbs;
    }

}
