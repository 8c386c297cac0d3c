/*
 * Exception for the WriteToBinaryLogFault SOAP fault; a caller catches it and reads the
 * WriteToBinaryLogFault detail through getFaultInfo.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09;

import ch.jura.acju.acju_juratax_uploadservice.FaultBaseException;

import javax.xml.ws.WebFault;

import org.datacontract.schemas._2004._07.acju_juratax.WriteToBinaryLogFault;

@WebFault(name = "WriteToBinaryLogFault", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
public class UploadServiceWriteToBinaryLogWriteToBinaryLogFaultFaultMessage extends FaultBaseException {

    /**
     * Fault detail; null for the first three constructors, which only pass message and cause to
     * FaultBaseException.
     */
    private WriteToBinaryLogFault faultInfo;

    public UploadServiceWriteToBinaryLogWriteToBinaryLogFaultFaultMessage() {
        super();
    }

    public UploadServiceWriteToBinaryLogWriteToBinaryLogFaultFaultMessage(String message) {
        super(message);
    }

    public UploadServiceWriteToBinaryLogWriteToBinaryLogFaultFaultMessage(String message, Throwable cause) {
        super(message, cause);
    }

    public UploadServiceWriteToBinaryLogWriteToBinaryLogFaultFaultMessage(String message, WriteToBinaryLogFault writeToBinaryLogFault) {
        // super(message) has to run first, as Java requires, and only then is the detail stored.
        super(message);
        this.faultInfo = writeToBinaryLogFault;
    }

    /**
     * Same as the two-argument bean form, but also hands the cause to FaultBaseException.
     */
    public UploadServiceWriteToBinaryLogWriteToBinaryLogFaultFaultMessage(String message, WriteToBinaryLogFault writeToBinaryLogFault, Throwable cause) {
        super(message, cause);
        this.faultInfo = writeToBinaryLogFault;
    }

    public WriteToBinaryLogFault getFaultInfo() {
        return this.faultInfo;
    }
}
