/*
 * Checked exception raised when the Ping operation answers with a SOAP fault, carrying that
 * fault's detail as a type3 PingFault bean.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import ch.jura.acju.acju_juratax_uploadservice._dispatcher.type3.PingFault;

import javax.xml.ws.WebFault;

/**
 * The name and namespace identify the fault detail element, which lets the runtime pick this class
 * for that fault.
 */
@WebFault(name = "PingFault", targetNamespace = "Acju.JuraTax.JuraTaxServices.Dispatcher.PingFault")
public class DispatcherPingPingFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private PingFault faultInfo;

    public DispatcherPingPingFaultFaultMessage() {
        super();
    }

    public DispatcherPingPingFaultFaultMessage(String message) {
        super(message);
    }

    public DispatcherPingPingFaultFaultMessage(String message, Throwable cause) {
        super(message, cause);
    }

    public DispatcherPingPingFaultFaultMessage(String message, PingFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public DispatcherPingPingFaultFaultMessage(String message, PingFault faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: ch.jura.acju.acju_juratax_uploadservice._dispatcher.type3.PingFault
     */
    public PingFault getFaultInfo() {
        // Returns null when the exception was built by one of the first three constructors, which
        // never set faultInfo.
        return faultInfo;
    }

}
