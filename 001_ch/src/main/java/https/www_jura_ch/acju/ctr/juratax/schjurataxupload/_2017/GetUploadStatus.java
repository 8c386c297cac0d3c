/*
 * Request body of GetUploadStatus: a WCF string array followed by a string. Both are optional and
 * each is wrapped in JAXBElement, so absent and nil elements stay distinct.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017;

import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Request for GetUploadStatus: the transaction GUIDs of earlier uploads and the session token.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "transactionsGuid",
    "token"
})
@XmlRootElement(name = "GetUploadStatus")
public class GetUploadStatus {

    // The array goes out as ArrayOfstring with one "string" child per entry. An empty list still
    // writes the transactionsGuid element, with no children.
    @XmlElementRef(name = "transactionsGuid", namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfstring> transactionsGuid;
    @XmlElementRef(name = "token", namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", type = JAXBElement.class, required = false)
    protected JAXBElement<String> token;

    public JAXBElement<ArrayOfstring> getTransactionsGuid() {
        return transactionsGuid;
    }

    // Store the wrapper, then fill the array through getStrings, which returns the live list.
    public void setTransactionsGuid(JAXBElement<ArrayOfstring> value) {
        this.transactionsGuid = value;
    }

    public JAXBElement<String> getToken() {
        return token;
    }

    public void setToken(JAXBElement<String> value) {
        this.token = value;
    }

}
