/*
 * Checked exception that JAX-WS maps to the PermissionDeniedFault element of the ExceptionInfo
 * namespace; its SOAP fault detail is the bean returned by getFaultInfo.
 */
package ch.fendenix.stvbe.valoren.webservice;

import javax.xml.ws.WebFault;

@WebFault(name = "PermissionDeniedFault", targetNamespace = "http://sv.fin.be.ch/schemas/base/20070131/ExceptionInfo")
public class PermissionDeniedFault extends Exception {

    /**
     * Detail bean from the common failure package; it remains null for the no-argument, message
     * and message-with-cause constructors.
     */
    private ch.fendenix.stvbe.common.transfer.failure.PermissionDeniedFault permissionDeniedFault;

    public PermissionDeniedFault() {
        super();
    }

    public PermissionDeniedFault(String message) {
        super(message);
    }

    public PermissionDeniedFault(String message, Throwable cause) {
        super(message, cause);
    }

    public PermissionDeniedFault(String message, ch.fendenix.stvbe.common.transfer.failure.PermissionDeniedFault permissionDeniedFault) {
        super(message);
        this.permissionDeniedFault = permissionDeniedFault;
    }

    public PermissionDeniedFault(String message, ch.fendenix.stvbe.common.transfer.failure.PermissionDeniedFault permissionDeniedFault, Throwable cause) {
        super(message, cause);
        this.permissionDeniedFault = permissionDeniedFault;
    }

    /**
     * Returns the detail bean as given, or null when no bean was supplied.
     */
    public ch.fendenix.stvbe.common.transfer.failure.PermissionDeniedFault getFaultInfo() {
        return this.permissionDeniedFault;
    }
}
