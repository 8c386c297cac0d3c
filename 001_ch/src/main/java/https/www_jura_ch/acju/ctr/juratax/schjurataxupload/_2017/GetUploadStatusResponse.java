/*
 * Response body of GetUploadStatus with one optional element holding an ArrayOfUploadStatus.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.datacontract.schemas._2004._07.acju_juratax.ArrayOfUploadStatus;

/**
 * Response to GetUploadStatus carrying one status entry per known upload.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "getUploadStatusResult"
})
@XmlRootElement(name = "GetUploadStatusResponse")
public class GetUploadStatusResponse {

    // Unmarshalling leaves this null when the element is missing and gives a wrapper with isNil
    // true when it is nil. Check both before calling getValue.
    @XmlElementRef(name = "GetUploadStatusResult", namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", type = JAXBElement.class, required = false)
    protected JAXBElement<ArrayOfUploadStatus> getUploadStatusResult;

    public JAXBElement<ArrayOfUploadStatus> getGetUploadStatusResult() {
        return getUploadStatusResult;
    }

    // Keeps the given wrapper as is; null drops the element on marshalling.
    public void setGetUploadStatusResult(JAXBElement<ArrayOfUploadStatus> value) {
        this.getUploadStatusResult = value;
    }

}
