/*
 * Exception for the HasAlreadySubmittedFault SOAP fault; its detail type comes from the
 * acju_juratax_uploadservice data-contract package, not the acju_juratax one used by the GetToken,
 * GetUploadStatus, Ping, UploadTax and WriteToBinaryLog faults.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09;

import ch.jura.acju.acju_juratax_uploadservice.FaultBaseException;

import javax.xml.ws.WebFault;

import org.datacontract.schemas._2004._07.acju_juratax_uploadservice.HasAlreadySubmittedFault;

@WebFault(name = "HasAlreadySubmittedFault", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
public class UploadServiceHasAlreadySubmittedHasAlreadySubmittedFaultFaultMessage extends FaultBaseException {

    /**
     * Holds the fault's detail; it is set only by the two constructors that take a
     * HasAlreadySubmittedFault.
     */
    private HasAlreadySubmittedFault faultInfo;

    public UploadServiceHasAlreadySubmittedHasAlreadySubmittedFaultFaultMessage() {
        super();
    }

    public UploadServiceHasAlreadySubmittedHasAlreadySubmittedFaultFaultMessage(String message) {
        super(message);
    }

    public UploadServiceHasAlreadySubmittedHasAlreadySubmittedFaultFaultMessage(String message, Throwable cause) {
        super(message, cause);
    }

    public UploadServiceHasAlreadySubmittedHasAlreadySubmittedFaultFaultMessage(String message, HasAlreadySubmittedFault hasAlreadySubmittedFault) {
        super(message);
        this.faultInfo = hasAlreadySubmittedFault;
    }

    /**
     * Keeps both the detail bean and the underlying cause, passing message and cause on to the
     * base class.
     */
    public UploadServiceHasAlreadySubmittedHasAlreadySubmittedFaultFaultMessage(String message, HasAlreadySubmittedFault hasAlreadySubmittedFault, Throwable cause) {
        super(message, cause);
        this.faultInfo = hasAlreadySubmittedFault;
    }

    public HasAlreadySubmittedFault getFaultInfo() {
        return this.faultInfo;
    }
}
