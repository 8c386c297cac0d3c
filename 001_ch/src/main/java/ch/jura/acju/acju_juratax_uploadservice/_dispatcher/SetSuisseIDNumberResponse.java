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
 * &lt;element name="SetSuisseIDNumberResult" type="{http://www.w3.org/2001/XMLSchema}boolean" minOccurs="0"/>
 * &lt;/sequence>
 * &lt;/restriction>
 * &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "setSuisseIDNumberResult" })
@XmlRootElement(name = "SetSuisseIDNumberResponse")
public class SetSuisseIDNumberResponse {

    // Null here means the response had no result element, which is distinct from an explicit
    // false.
    @XmlElement(name = "SetSuisseIDNumberResult")
    protected Boolean setSuisseIDNumberResult;

    /**
     * Gets the value of the setSuisseIDNumberResult property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public Boolean isSetSuisseIDNumberResult() {
        // Unboxing without a null check throws NullPointerException when the result element was
        // absent.
        return setSuisseIDNumberResult;
    }

    /**
     * Sets the value of the setSuisseIDNumberResult property.
     * 
     * @param value allowed object is {@link Boolean }
     * 
     */
    public void setSetSuisseIDNumberResult(Boolean value) {
        this.setSuisseIDNumberResult = value;
    }

}
