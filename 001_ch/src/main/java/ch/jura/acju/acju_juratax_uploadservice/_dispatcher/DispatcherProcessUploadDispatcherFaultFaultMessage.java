/*
 * Checked exception whose SOAP fault detail is a DispatcherFault bean. @WebFault binds it to the
 * DispatcherFault element so the web-service runtime can raise it from client calls. faultInfo is
 * set only through the constructors that take a DispatcherFault.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.ws.WebFault;

@WebFault(name = "DispatcherFault", targetNamespace = "Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault")
public class DispatcherProcessUploadDispatcherFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private DispatcherFault faultInfo;

    /**
     * Leaves faultInfo null, so callers reading getFaultInfo must handle that.
     */
    public DispatcherProcessUploadDispatcherFaultFaultMessage() {
        super();
    }

    /**
     * 
     * @param message
     */
    public DispatcherProcessUploadDispatcherFaultFaultMessage(String message) {
        super(message);
    }

    /**
     * 
     * @param message
     * @param cause
     */
    public DispatcherProcessUploadDispatcherFaultFaultMessage(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 
     * @param message
     * @param dispatcherFault
     */
    public DispatcherProcessUploadDispatcherFaultFaultMessage(String message, DispatcherFault dispatcherFault) {
        // The message goes to Exception, while the bean is kept separately and returned unchanged
        // by getFaultInfo.
        super(message);
        this.faultInfo = dispatcherFault;
    }

    /**
     * 
     * @param message
     * @param dispatcherFault
     * @param cause
     */
    public DispatcherProcessUploadDispatcherFaultFaultMessage(String message, DispatcherFault dispatcherFault, Throwable cause) {
        super(message, cause);
        this.faultInfo = dispatcherFault;
    }

    /**
     * 
     * @return
     *     returns fault bean: ch.jura.acju.acju_juratax_uploadservice._dispatcher.DispatcherFault
     */
    public DispatcherFault getFaultInfo() {
        // Null when the exception was built by a constructor without a DispatcherFault argument.
        return faultInfo;
    }

}
