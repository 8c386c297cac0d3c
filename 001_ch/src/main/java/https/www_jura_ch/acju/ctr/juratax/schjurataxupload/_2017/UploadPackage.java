package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Body of the UploadTaxWithMTOM message: the ZIP archive as base64Binary, sent as an MTOM
 * attachment when MTOM is enabled. CheckSum, CodeDI and Token travel as SOAP headers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "data"
})
@XmlRootElement(name = "UploadPackage")
public class UploadPackage {

    // The schema requires this element, so set data before sending. The archive bytes go inline as
    // base64 unless MTOM sends them as an attachment.
    @XmlElement(name = "Data", required = true)
    protected byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) {
        this.data = value;
    }

}
