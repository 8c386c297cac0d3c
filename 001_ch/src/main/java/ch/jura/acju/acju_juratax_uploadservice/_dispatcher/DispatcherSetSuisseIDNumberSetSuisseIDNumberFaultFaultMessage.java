/*
 * Checked exception whose SOAP fault detail is a SetSuisseIDNumberFault bean from the type8
 * subpackage. @WebFault binds it to the SetSuisseIDNumberFault element so the web-service runtime
 * can raise it from client calls. Code catching it reads the detail through getFaultInfo, which
 * holds a value only when a constructor taking the bean was used.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import ch.jura.acju.acju_juratax_uploadservice._dispatcher.type8.SetSuisseIDNumberFault;

import javax.xml.ws.WebFault;

@WebFault(name = "SetSuisseIDNumberFault", targetNamespace = "Acju.JuraTax.JuraTaxServices.Dispatcher.SetSuisseIDNumberFault")
public class DispatcherSetSuisseIDNumberSetSuisseIDNumberFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private SetSuisseIDNumberFault faultInfo;

    /**
     * No message, cause or bean is set, so getMessage and getFaultInfo both return null.
     */
    public DispatcherSetSuisseIDNumberSetSuisseIDNumberFaultFaultMessage() {
        super();
    }

    /**
     * 
     * @param message
     */
    public DispatcherSetSuisseIDNumberSetSuisseIDNumberFaultFaultMessage(String message) {
        super(message);
    }

    /**
     * 
     * @param message
     * @param cause
     */
    public DispatcherSetSuisseIDNumberSetSuisseIDNumberFaultFaultMessage(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 
     * @param message
     * @param setSuisseIDNumberFault
     */
    public DispatcherSetSuisseIDNumberSetSuisseIDNumberFaultFaultMessage(String message, SetSuisseIDNumberFault setSuisseIDNumberFault) {
        super(message);
        this.faultInfo = setSuisseIDNumberFault;
    }

    /**
     * 
     * @param message
     * @param setSuisseIDNumberFault
     * @param cause
     */
    public DispatcherSetSuisseIDNumberSetSuisseIDNumberFaultFaultMessage(String message, SetSuisseIDNumberFault setSuisseIDNumberFault, Throwable cause) {
        // Passing the cause keeps the underlying exception available through getCause alongside
        // the fault bean.
        super(message, cause);
        this.faultInfo = setSuisseIDNumberFault;
    }

    /**
     * 
     * @return
     *     returns fault bean: ch.jura.acju.acju_juratax_uploadservice._dispatcher.type8.SetSuisseIDNumberFault
     */
    public SetSuisseIDNumberFault getFaultInfo() {
        // Returns the same instance that was passed in, or null if none or null was given.
        return faultInfo;
    }

}
