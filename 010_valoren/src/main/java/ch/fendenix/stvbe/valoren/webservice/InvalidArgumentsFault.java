/*
 * Checked exception that JAX-WS maps to the InvalidArgumentsFault element of the ExceptionInfo
 * namespace; the fault detail travels in the wrapped bean returned by getFaultInfo.
 */
package ch.fendenix.stvbe.valoren.webservice;

import javax.xml.ws.WebFault;

@WebFault(name = "InvalidArgumentsFault", targetNamespace = "http://sv.fin.be.ch/schemas/base/20070131/ExceptionInfo")
public class InvalidArgumentsFault extends Exception {

    /**
     * Set only by the two constructors that take a detail bean; otherwise it stays null.
     */
    private ch.fendenix.stvbe.common.transfer.failure.InvalidArgumentsFault invalidArgumentsFault;

    public InvalidArgumentsFault() {
        super();
    }

    public InvalidArgumentsFault(String message) {
        super(message);
    }

    public InvalidArgumentsFault(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidArgumentsFault(String message, ch.fendenix.stvbe.common.transfer.failure.InvalidArgumentsFault invalidArgumentsFault) {
        super(message);
        this.invalidArgumentsFault = invalidArgumentsFault;
    }

    public InvalidArgumentsFault(String message, ch.fendenix.stvbe.common.transfer.failure.InvalidArgumentsFault invalidArgumentsFault, Throwable cause) {
        super(message, cause);
        this.invalidArgumentsFault = invalidArgumentsFault;
    }

    /**
     * Returns the wrapped detail bean, which is null when the exception was built from a message
     * or cause alone.
     */
    public ch.fendenix.stvbe.common.transfer.failure.InvalidArgumentsFault getFaultInfo() {
        return this.invalidArgumentsFault;
    }
}
