/*
 * Exception raised for the PingFault SOAP fault, pairing the message and cause kept by
 * FaultBaseException with a PingFault detail bean.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09;

import ch.jura.acju.acju_juratax_uploadservice.FaultBaseException;

import javax.xml.ws.WebFault;

import org.datacontract.schemas._2004._07.acju_juratax.PingFault;

/**
 * The name and namespace here must match the fault element in the service's WSDL for JAX-WS to
 * select this class.
 */
@WebFault(name = "PingFault", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
public class UploadServicePingPingFaultFaultMessage extends FaultBaseException {

    private PingFault faultInfo;

    public UploadServicePingPingFaultFaultMessage() {
        super();
    }

    public UploadServicePingPingFaultFaultMessage(String message) {
        super(message);
    }

    public UploadServicePingPingFaultFaultMessage(String message, Throwable cause) {
        super(message, cause);
    }

    public UploadServicePingPingFaultFaultMessage(String message, PingFault pingFault) {
        super(message);
        this.faultInfo = pingFault;
    }

    public UploadServicePingPingFaultFaultMessage(String message, PingFault pingFault, Throwable cause) {
        super(message, cause);
        this.faultInfo = pingFault;
    }

    /**
     * Null when the exception was made without a PingFault.
     */
    public PingFault getFaultInfo() {
        return this.faultInfo;
    }
}
