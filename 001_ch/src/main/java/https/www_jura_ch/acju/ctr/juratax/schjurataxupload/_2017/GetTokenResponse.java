/*
 * Response body of GetToken with one optional GetTokenResult string element.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Response to GetToken carrying the session token.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getTokenResult"
})
@XmlRootElement(name = "GetTokenResponse")
public class GetTokenResponse {

    @XmlElementRef(name = "GetTokenResult", namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", type = JAXBElement.class, required = false)
    protected JAXBElement<String> getTokenResult;

    // Returns null if the reply had no GetTokenResult element. If the element was present but nil,
    // the wrapper exists and isNil is true, so check both before reading getValue.
    public JAXBElement<String> getGetTokenResult() {
        return getTokenResult;
    }

    public void setGetTokenResult(JAXBElement<String> value) {
        this.getTokenResult = value;
    }

}
