/*
 * Checked exception that JAX-WS maps to the InfrastructureFault element of the ExceptionInfo
 * namespace, taking the SOAP fault detail from getFaultInfo.
 */
package ch.fendenix.stvbe.valoren.webservice;

import javax.xml.ws.WebFault;

@WebFault(name = "InfrastructureFault", targetNamespace = "http://sv.fin.be.ch/schemas/base/20070131/ExceptionInfo")
public class InfrastructureFault extends Exception {

    /**
     * Detail bean from the common failure package; it is null unless one of the two constructors
     * taking it was used.
     */
    private ch.fendenix.stvbe.common.transfer.failure.InfrastructureFault infrastructureFault;

    public InfrastructureFault() {
        super();
    }

    public InfrastructureFault(String message) {
        super(message);
    }

    public InfrastructureFault(String message, Throwable cause) {
        super(message, cause);
    }

    public InfrastructureFault(String message, ch.fendenix.stvbe.common.transfer.failure.InfrastructureFault infrastructureFault) {
        super(message);
        this.infrastructureFault = infrastructureFault;
    }

    public InfrastructureFault(String message, ch.fendenix.stvbe.common.transfer.failure.InfrastructureFault infrastructureFault, Throwable cause) {
        super(message, cause);
        this.infrastructureFault = infrastructureFault;
    }

    /**
     * May return null, so callers must check it before reading the detail.
     */
    public ch.fendenix.stvbe.common.transfer.failure.InfrastructureFault getFaultInfo() {
        return this.infrastructureFault;
    }
}
