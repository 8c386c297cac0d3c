/*
 * Request body of HasAlreadySubmitted. It holds the token and contribuable number as optional
 * wrapped strings, then the year as a plain Integer, written in that order.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request for HasAlreadySubmitted: asks whether the declaration of a tax payer and year was
 * already validated.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "token",
    "contribuableNumber",
    "year"
})
@XmlRootElement(name = "HasAlreadySubmitted")
public class HasAlreadySubmitted {

    @XmlElementRef(name = "token", namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", type = JAXBElement.class, required = false)
    protected JAXBElement<String> token;
    @XmlElementRef(name = "contribuableNumber", namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", type = JAXBElement.class, required = false)
    protected JAXBElement<String> contribuableNumber;
    // Not wrapped and not annotated, so it maps by default to an element named year. Null leaves
    // it out, and it cannot be sent as nil.
    protected Integer year;

    public JAXBElement<String> getToken() {
        return token;
    }

    public void setToken(JAXBElement<String> value) {
        this.token = value;
    }

    public JAXBElement<String> getContribuableNumber() {
        return contribuableNumber;
    }

    public void setContribuableNumber(JAXBElement<String> value) {
        this.contribuableNumber = value;
    }

    public Integer getYear() {
        return year;
    }

    // Any Integer is accepted here, including null, zero and negative years; no range is checked.
    public void setYear(Integer value) {
        this.year = value;
    }

}
