/*
 * Checked exception for the InfrastructureFault SOAP fault of the delegation service, carrying the
 * failure-package InfrastructureFault bean as its detail.
 */
package ch.fendenix.stvbe.integration.delegation.ws;

import javax.xml.ws.WebFault;

@WebFault(
		name = "InfrastructureFault",
		targetNamespace = "http://sv.fin.be.ch/schemas/base/20070131/ExceptionInfo"
)
public class InfrastructureFault extends Exception {

	public static final long serialVersionUID = 20120719151422L;

	/**
	 * Detail bean; it stays null when one of the first three constructors is used.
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
	 * Returns the detail bean given at construction, or null if none was passed; JAX-WS reads
	 * fault detail through this accessor.
	 */
	public ch.fendenix.stvbe.common.transfer.failure.InfrastructureFault getFaultInfo() {
		return infrastructureFault;
	}

}
