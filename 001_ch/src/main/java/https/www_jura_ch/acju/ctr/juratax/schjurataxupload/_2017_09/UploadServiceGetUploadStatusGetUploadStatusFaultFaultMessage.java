/*
 * Exception that stands for the GetUploadStatusFault SOAP fault of the upload service; JAX-WS
 * matches a returned fault by the element name and namespace on the annotation and wraps its
 * detail, a GetUploadStatusFault bean, in this exception.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09;

import ch.jura.acju.acju_juratax_uploadservice.FaultBaseException;

import javax.xml.ws.WebFault;

import org.datacontract.schemas._2004._07.acju_juratax.GetUploadStatusFault;

@WebFault(name = "GetUploadStatusFault", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
public class UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage extends FaultBaseException {

    private GetUploadStatusFault faultInfo;

    public UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage() {
        super();
    }

    public UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage(String message) {
        super(message);
    }

    public UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Message plus fault bean is the form that keeps the detail; the no-argument, message-only and
     * message-with-cause forms leave faultInfo null.
     */
    public UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage(String message, GetUploadStatusFault getUploadStatusFault) {
        super(message);
        this.faultInfo = getUploadStatusFault;
    }

    public UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage(String message, GetUploadStatusFault getUploadStatusFault, Throwable cause) {
        super(message, cause);
        this.faultInfo = getUploadStatusFault;
    }

    /**
     * Returns the detail bean, or null if none was given.
     */
    public GetUploadStatusFault getFaultInfo() {
        return this.faultInfo;
    }
}
