package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response wrapper for Ping with one boolean result.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "pingResult"
})
@XmlRootElement(name = "PingResponse")
public class PingResponse {

    // Boxed Boolean, so a response without PingResult yields null rather than false; unboxing it
    // directly would throw.
    @XmlElement(name = "PingResult")
    protected Boolean pingResult;

    /**
     * Ruft den Wert der pingResult-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isPingResult() {
        return pingResult;
    }

    /**
     * Legt den Wert der pingResult-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPingResult(Boolean value) {
        this.pingResult = value;
    }

}
