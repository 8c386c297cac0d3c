/*
 * Request body of GetToken holding three optional string children: user name, password and
 * contribuable number, written in that order.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request for GetToken; the children are built with the scoped GetToken factories of ObjectFactory.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "userName",
    "password",
    "contribuableNumber"
})
@XmlRootElement(name = "GetToken")
public class GetToken {

    // Wrapped in JAXBElement so that three cases stay apart. A null field leaves the element out,
    // a wrapper with its nil flag set writes an xsi:nil element, and otherwise the string is sent.
    @XmlElementRef(name = "userName", namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", type = JAXBElement.class, required = false)
    protected JAXBElement<String> userName;
    @XmlElementRef(name = "password", namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", type = JAXBElement.class, required = false)
    protected JAXBElement<String> password;
    @XmlElementRef(name = "contribuableNumber", namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", type = JAXBElement.class, required = false)
    protected JAXBElement<String> contribuableNumber;

    public JAXBElement<String> getUserName() {
        return userName;
    }

    // Stores the given wrapper itself, so later changes to it show in the request. Null removes
    // the element.
    public void setUserName(JAXBElement<String> value) {
        this.userName = value;
    }

    // Null when the element was absent from an unmarshalled message; otherwise getValue on the
    // wrapper gives the string.
    public JAXBElement<String> getPassword() {
        return password;
    }

    public void setPassword(JAXBElement<String> value) {
        this.password = value;
    }

    public JAXBElement<String> getContribuableNumber() {
        return contribuableNumber;
    }

    public void setContribuableNumber(JAXBElement<String> value) {
        this.contribuableNumber = value;
    }

}
