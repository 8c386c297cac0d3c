package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="WriteToBinaryLogResult" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "writeToBinaryLogResult"
})
@XmlRootElement(name = "WriteToBinaryLogResponse")
public class WriteToBinaryLogResponse {

    // Boolean rather than boolean because the element has minOccurs 0, so a missing result stays
    // null instead of reading as false.
    @XmlElement(name = "WriteToBinaryLogResult")
    protected Boolean writeToBinaryLogResult;

    /**
     * Gets the value of the writeToBinaryLogResult property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isWriteToBinaryLogResult() {
        // Null means the response carried no result element, which is not the same as a false
        // result.
        return writeToBinaryLogResult;
    }

    /**
     * Sets the value of the writeToBinaryLogResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setWriteToBinaryLogResult(Boolean value) {
        this.writeToBinaryLogResult = value;
    }

}
