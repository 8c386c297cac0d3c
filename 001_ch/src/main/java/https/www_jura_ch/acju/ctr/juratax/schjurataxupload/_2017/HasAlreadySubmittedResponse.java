/*
 * Response body of HasAlreadySubmitted with one Boolean element, HasAlreadySubmittedResult.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response to HasAlreadySubmitted carrying one optional boolean.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "hasAlreadySubmittedResult"
})
@XmlRootElement(name = "HasAlreadySubmittedResponse")
public class HasAlreadySubmittedResponse {

    @XmlElement(name = "HasAlreadySubmittedResult")
    protected Boolean hasAlreadySubmittedResult;

    // Null when the element was absent. Unboxing it straight to boolean then throws
    // NullPointerException, so test for null first.
    public Boolean isHasAlreadySubmittedResult() {
        return hasAlreadySubmittedResult;
    }

    // Null leaves the element out when marshalling.
    public void setHasAlreadySubmittedResult(Boolean value) {
        this.hasAlreadySubmittedResult = value;
    }

}
