package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 * &lt;complexContent>
 * &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 * &lt;sequence>
 * &lt;element name="SetSignedPDFFileResult" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "setSignedPDFFileResult" })
@XmlRootElement(name = "SetSignedPDFFileResponse")
public class SetSignedPDFFileResponse {

    // A Boolean is used rather than boolean so an absent result element reads back as null instead
    // of false.
    @XmlElement(name = "SetSignedPDFFileResult")
    protected Boolean setSignedPDFFileResult;

    /**
     * Gets the value of the setSignedPDFFileResult property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isSetSignedPDFFileResult() {
        // Returns null when the response carried no result element, so unboxing it directly can
        // throw NullPointerException.
        return setSignedPDFFileResult;
    }

    /**
     * Sets the value of the setSignedPDFFileResult property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setSetSignedPDFFileResult(Boolean value) {
        this.setSignedPDFFileResult = value;
    }

}
