/*
 * Request message for the HasCodeDI operation. JAXB reads the fields directly and writes year,
 * then contribuableNumber, as child elements of the HasCodeDI root.
 */
package ch.jura.acju.acju_juratax_codediservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "year",
    "contribuableNumber"
})
@XmlRootElement(name = "HasCodeDI")
public class HasCodeDI {

    protected Integer year;
    // The value is wrapped in JAXBElement so that an omitted element (a null field) differs from
    // one sent as nil. Build it with ObjectFactory.createHasCodeDIContribuableNumber so that its
    // scope matches this class.
    @XmlElementRef(name = "contribuableNumber", namespace = "http://acju.jura.ch/Acju.JuraTax.CodeDIService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> contribuableNumber;

    
    public Integer getYear() {
        return year;
    }

   
    public void setYear(Integer value) {
        this.year = value;
    }

    public JAXBElement<String> getContribuableNumber() {
        return contribuableNumber;
    }

   
    public void setContribuableNumber(JAXBElement<String> value) {
        this.contribuableNumber = value;
    }

}
