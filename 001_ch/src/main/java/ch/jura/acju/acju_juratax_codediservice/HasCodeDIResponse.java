/*
 * Reply message for HasCodeDI, holding the single Boolean that JAXB reads from the HasCodeDIResult
 * child element.
 */
package ch.jura.acju.acju_juratax_codediservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "hasCodeDIResult"
})
@XmlRootElement(name = "HasCodeDIResponse")
public class HasCodeDIResponse {

    @XmlElement(name = "HasCodeDIResult")
    protected Boolean hasCodeDIResult;

    // Returns null rather than false when the reply carried no HasCodeDIResult element, so check
    // the value before unboxing it.
    public Boolean isHasCodeDIResult() {
        return hasCodeDIResult;
    }

    public void setHasCodeDIResult(Boolean value) {
        this.hasCodeDIResult = value;
    }

}
