/*
 * Checked exception whose SOAP fault detail is an AuditOperationsFault bean. The @WebFault
 * annotation binds it to the AuditOperationsFault detail element, so the web-service runtime can
 * raise it from client calls. The bean is stored only by the two constructors that accept one.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.ws.WebFault;

@WebFault(name = "AuditOperationsFault", targetNamespace = "Acju.JuraTax.JuraTaxServices.SharedOperations")
public class DispatcherProcessUploadAuditOperationsFaultFaultMessage
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private AuditOperationsFault faultInfo;

    /**
     * Constructors without a fault bean leave faultInfo null, so getFaultInfo returns null for
     * exceptions built this way.
     */
    public DispatcherProcessUploadAuditOperationsFaultFaultMessage() {
        super();
    }

    /**
     * 
     * @param message
     */
    public DispatcherProcessUploadAuditOperationsFaultFaultMessage(String message) {
        super(message);
    }

    /**
     * 
     * @param message
     * @param cause
     */
    public DispatcherProcessUploadAuditOperationsFaultFaultMessage(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 
     * @param message
     * @param auditOperationsFault
     */
    public DispatcherProcessUploadAuditOperationsFaultFaultMessage(String message, AuditOperationsFault auditOperationsFault) {
        super(message);
        this.faultInfo = auditOperationsFault;
    }

    /**
     * 
     * @param message
     * @param auditOperationsFault
     * @param cause
     */
    public DispatcherProcessUploadAuditOperationsFaultFaultMessage(String message, AuditOperationsFault auditOperationsFault, Throwable cause) {
        super(message, cause);
        this.faultInfo = auditOperationsFault;
    }

    /**
     * 
     * @return
     *     returns fault bean: ch.jura.acju.acju_juratax_uploadservice._dispatcher.AuditOperationsFault
     */
    public AuditOperationsFault getFaultInfo() {
        // Returns the bean given at construction. It is null unless a constructor with an
        // AuditOperationsFault argument was used with a non-null value.
        return faultInfo;
    }

}
