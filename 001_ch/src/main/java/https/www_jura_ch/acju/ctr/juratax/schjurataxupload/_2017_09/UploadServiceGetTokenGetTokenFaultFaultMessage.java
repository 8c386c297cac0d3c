/*
 * Exception form of the GetTokenFault SOAP fault: the JAX-WS runtime maps a fault with the element
 * name and namespace given on the annotation to this class, and carries the fault's detail as a
 * GetTokenFault bean next to the message and optional cause held by FaultBaseException.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09;

import ch.jura.acju.acju_juratax_uploadservice.FaultBaseException;

import javax.xml.ws.WebFault;

import org.datacontract.schemas._2004._07.acju_juratax.GetTokenFault;

@WebFault(name = "GetTokenFault", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
public class UploadServiceGetTokenGetTokenFaultFaultMessage extends FaultBaseException {

    /**
     * Fault detail bean; it stays null when the exception is built by one of the three
     * constructors that take no GetTokenFault.
     */
    private GetTokenFault faultInfo;

    public UploadServiceGetTokenGetTokenFaultFaultMessage() {
        super();
    }

    public UploadServiceGetTokenGetTokenFaultFaultMessage(String message) {
        super(message);
    }

    public UploadServiceGetTokenGetTokenFaultFaultMessage(String message, Throwable cause) {
        super(message, cause);
    }

    public UploadServiceGetTokenGetTokenFaultFaultMessage(String message, GetTokenFault getTokenFault) {
        super(message);
        this.faultInfo = getTokenFault;
    }

    public UploadServiceGetTokenGetTokenFaultFaultMessage(String message, GetTokenFault getTokenFault, Throwable cause) {
        super(message, cause);
        this.faultInfo = getTokenFault;
    }

    /**
     * Gives the caller the fault detail, or null if none was supplied at construction.
     */
    public GetTokenFault getFaultInfo() {
        return this.faultInfo;
    }
}
