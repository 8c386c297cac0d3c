/*
 * Request message for VerifyCodeDI, sent as the year, contribuableNumber and codeDI children in
 * that fixed order. JAXB reads the fields directly rather than going through the accessors.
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
    "contribuableNumber",
    "codeDI"
})
@XmlRootElement(name = "VerifyCodeDI")
public class VerifyCodeDI {

    protected Integer year;
    // Both string fields use JAXBElement: a null field omits the element entirely, while a wrapper
    // holding null is sent as nil.
    @XmlElementRef(name = "contribuableNumber", namespace = "http://acju.jura.ch/Acju.JuraTax.CodeDIService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> contribuableNumber;
    // Fill this through ObjectFactory.createVerifyCodeDICodeDI so that the element name and the
    // VerifyCodeDI scope are set.
    @XmlElementRef(name = "codeDI", namespace = "http://acju.jura.ch/Acju.JuraTax.CodeDIService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> codeDI;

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


    public JAXBElement<String> getCodeDI() {
        return codeDI;
    }


    public void setCodeDI(JAXBElement<String> value) {
        this.codeDI = value;
    }

}
