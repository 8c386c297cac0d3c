package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper for SetBiztalkProcessStatus with one boolean result.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "setBiztalkProcessStatusResult"
})
@XmlRootElement(name = "SetBiztalkProcessStatusResponse")
public class SetBiztalkProcessStatusResponse {

    // Boxed Boolean; a missing element gives null, which throws if unboxed without a check.
    @XmlElement(name = "SetBiztalkProcessStatusResult")
    protected Boolean setBiztalkProcessStatusResult;

    /**
     * Ruft den Wert der setBiztalkProcessStatusResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSetBiztalkProcessStatusResult() {
        return setBiztalkProcessStatusResult;
    }

    /**
     * Legt den Wert der setBiztalkProcessStatusResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSetBiztalkProcessStatusResult(Boolean value) {
        this.setBiztalkProcessStatusResult = value;
    }

}
