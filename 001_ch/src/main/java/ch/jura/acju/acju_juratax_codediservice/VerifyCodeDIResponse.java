/*
 * Reply message for VerifyCodeDI, exposing the Boolean read from its VerifyCodeDIResult child
 * element.
 */
package ch.jura.acju.acju_juratax_codediservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "verifyCodeDIResult"
})
@XmlRootElement(name = "VerifyCodeDIResponse")
public class VerifyCodeDIResponse {

    @XmlElement(name = "VerifyCodeDIResult")
    protected Boolean verifyCodeDIResult;

    // The Boolean is null when the element was absent, so unboxing it straight to boolean can
    // throw NullPointerException.
    public Boolean isVerifyCodeDIResult() {
        return verifyCodeDIResult;
    }

    public void setVerifyCodeDIResult(Boolean value) {
        this.verifyCodeDIResult = value;
    }

}
