package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper for SetBiztalkProcessStatus; guid is written before workflows.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "guid",
    "workflows"
})
@XmlRootElement(name = "SetBiztalkProcessStatus")
public class SetBiztalkProcessStatus {

    // Null omits the guid element; the JAXBElement allows sending it as nil instead.
    @XmlElementRef(name = "guid", namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> guid;
    // XmlList joins the workflow names into one whitespace-separated element, so names must not
    // contain whitespace.
    @XmlList
    protected List<String> workflows;

    /**
     * Ruft den Wert der guid-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getGuid() {
        return guid;
    }

    /**
     * Legt den Wert der guid-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setGuid(JAXBElement<String> value) {
        this.guid = value;
    }

    /**
     * Gets the value of the workflows property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the workflows property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getWorkflows().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getWorkflows() {
        // Created on first access so callers can add entries directly; an empty list still
        // produces an empty element.
        if (workflows == null) {
            workflows = new ArrayList<String>();
        }
        return this.workflows;
    }

}
