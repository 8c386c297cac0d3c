/*
 * Exception for the UploadTaxFault SOAP fault, carrying an UploadTaxFault detail bean from the
 * acju_juratax data-contract package next to the message and optional cause held by
 * FaultBaseException.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09;

import ch.jura.acju.acju_juratax_uploadservice.FaultBaseException;

import javax.xml.ws.WebFault;

import org.datacontract.schemas._2004._07.acju_juratax.UploadTaxFault;

@WebFault(name = "UploadTaxFault", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
public class UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage extends FaultBaseException {

    /**
     * Has no setter, so the detail can only be supplied at construction.
     */
    private UploadTaxFault faultInfo;

    public UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage() {
        super();
    }

    public UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage(String message) {
        super(message);
    }

    /**
     * Cause-only form: faultInfo stays null, so getFaultInfo gives nothing to inspect.
     */
    public UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage(String message, Throwable cause) {
        super(message, cause);
    }

    public UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage(String message, UploadTaxFault uploadTaxFault) {
        super(message);
        this.faultInfo = uploadTaxFault;
    }

    /**
     * Full form, for when the fault detail and a wrapped cause are both known.
     */
    public UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage(String message, UploadTaxFault uploadTaxFault, Throwable cause) {
        super(message, cause);
        this.faultInfo = uploadTaxFault;
    }

    public UploadTaxFault getFaultInfo() {
        return this.faultInfo;
    }
}
