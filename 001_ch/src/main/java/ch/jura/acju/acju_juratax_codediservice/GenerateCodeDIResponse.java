/*
 * Holds the single result element of the GenerateCodeDI reply as a JAXBElement, so an absent
 * result and a nil result stay distinguishable after unmarshalling.
 */
package ch.jura.acju.acju_juratax_codediservice;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response body for GenerateCodeDI carrying the generated Code DI.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "generateCodeDIResult"
})
@XmlRootElement(name = "GenerateCodeDIResponse")
public class GenerateCodeDIResponse {

    // The XML name starts with a capital G while the field does not; the annotation, not the field
    // name, fixes the element name.
    @XmlElementRef(name = "GenerateCodeDIResult", namespace = "http://acju.jura.ch/Acju.JuraTax.CodeDIService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> generateCodeDIResult;

    public JAXBElement<String> getGenerateCodeDIResult() {
        return generateCodeDIResult;
    }

    public void setGenerateCodeDIResult(JAXBElement<String> value) {
        this.generateCodeDIResult = value;
    }

}
