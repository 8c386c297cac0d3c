/*
 * Checked exception that carries a business fault across SOAP: JAX-WS maps it to the BusinessFault
 * element of the ExceptionInfo namespace and reads its detail through getFaultInfo.
 */
package ch.fendenix.stvbe.valoren.webservice;

import javax.xml.ws.WebFault;

@WebFault(name = "BusinessFault", targetNamespace = "http://sv.fin.be.ch/schemas/base/20070131/ExceptionInfo")
public class BusinessFault extends Exception {

    /**
     * Fault detail bean; it stays null when one of the first three constructors is used.
     */
    private ch.fendenix.stvbe.common.transfer.failure.BusinessFault businessFault;

    public BusinessFault() {
        super();
    }

    public BusinessFault(String message) {
        super(message);
    }

    public BusinessFault(String message, Throwable cause) {
        super(message, cause);
    }

    public BusinessFault(String message, ch.fendenix.stvbe.common.transfer.failure.BusinessFault businessFault) {
        super(message);
        this.businessFault = businessFault;
    }

    public BusinessFault(String message, ch.fendenix.stvbe.common.transfer.failure.BusinessFault businessFault, Throwable cause) {
        super(message, cause);
        this.businessFault = businessFault;
    }

    /**
     * Returns the detail bean, or null if none was passed in.
     */
    public ch.fendenix.stvbe.common.transfer.failure.BusinessFault getFaultInfo() {
        return this.businessFault;
    }
}
