/*
 * Exception for the ValidateWithCodeDIFault SOAP fault; like HasAlreadySubmittedFault, its detail
 * type lives in the acju_juratax_uploadservice data-contract package.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09;

import ch.jura.acju.acju_juratax_uploadservice.FaultBaseException;

import javax.xml.ws.WebFault;

import org.datacontract.schemas._2004._07.acju_juratax_uploadservice.ValidateWithCodeDIFault;

/**
 * JAX-WS uses this name and namespace to map an incoming fault element to this exception and to
 * unmarshal its detail into the bean held below.
 */
@WebFault(name = "ValidateWithCodeDIFault", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
public class UploadServiceValidateWithCodeDIValidateWithCodeDIFaultFaultMessage extends FaultBaseException {

    private ValidateWithCodeDIFault faultInfo;

    public UploadServiceValidateWithCodeDIValidateWithCodeDIFaultFaultMessage() {
        super();
    }

    public UploadServiceValidateWithCodeDIValidateWithCodeDIFaultFaultMessage(String message) {
        super(message);
    }

    public UploadServiceValidateWithCodeDIValidateWithCodeDIFaultFaultMessage(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Stores the given detail bean as is, after the base class has taken the message.
     */
    public UploadServiceValidateWithCodeDIValidateWithCodeDIFaultFaultMessage(String message, ValidateWithCodeDIFault validateWithCodeDIFault) {
        super(message);
        this.faultInfo = validateWithCodeDIFault;
    }

    public UploadServiceValidateWithCodeDIValidateWithCodeDIFaultFaultMessage(String message, ValidateWithCodeDIFault validateWithCodeDIFault, Throwable cause) {
        super(message, cause);
        this.faultInfo = validateWithCodeDIFault;
    }

    /**
     * Null unless one of the constructors taking a ValidateWithCodeDIFault was used.
     */
    public ValidateWithCodeDIFault getFaultInfo() {
        return this.faultInfo;
    }
}
