/*
 * JAXB-bound request element that carries a year and a contribuable number, written in that fixed
 * order because of propOrder. FIELD access binds the protected fields directly, so the getters and
 * setters only expose them and add no checks.
 */
package ch.jura.acju.acju_juratax_codediservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request body for GenerateCodeDI, in the order of HasCodeDI: year, contribuableNumber.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "year",
    "contribuableNumber"
})
@XmlRootElement(name = "GenerateCodeDI")
public class GenerateCodeDI {

    // A plain Integer element, so a null year is left out of the XML rather than sent as nil.
    protected Integer year;
    // Build with ObjectFactory.createGenerateCodeDIContribuableNumber so the name and scope match.
    @XmlElementRef(name = "contribuableNumber", namespace = "http://acju.jura.ch/Acju.JuraTax.CodeDIService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> contribuableNumber;

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer value) {
        this.year = value;
    }

    // Returns null when the element was absent, while a present but nil element comes back as a
    // JAXBElement whose value is null.
    public JAXBElement<String> getContribuableNumber() {
        return contribuableNumber;
    }

    public void setContribuableNumber(JAXBElement<String> value) {
        this.contribuableNumber = value;
    }

}
