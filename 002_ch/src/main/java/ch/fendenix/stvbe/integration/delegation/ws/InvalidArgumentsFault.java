/*
 * Checked exception for the InvalidArgumentsFault SOAP fault of the delegation service, holding
 * the failure-package InvalidArgumentsFault bean as its detail.
 */
package ch.fendenix.stvbe.integration.delegation.ws;

import javax.xml.ws.WebFault;

@WebFault(
		name = "InvalidArgumentsFault",
		targetNamespace = "http://sv.fin.be.ch/schemas/base/20070131/ExceptionInfo"
)
public class InvalidArgumentsFault extends Exception {

	public static final long serialVersionUID = 20120719151422L;

	/**
	 * Detail bean; it is left null by the constructors that take only a message and/or cause.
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
	 * Gives back the detail bean passed to the constructor, or null when none was given; JAX-WS
	 * uses this accessor for the fault detail.
	 */
	public ch.fendenix.stvbe.common.transfer.failure.InvalidArgumentsFault getFaultInfo() {
		return invalidArgumentsFault;
	}

}
