/*
 * Checked exception for the PermissionDeniedFault SOAP fault of the delegation service, holding
 * the failure-package PermissionDeniedFault bean as its detail.
 */
package ch.fendenix.stvbe.integration.delegation.ws;

import javax.xml.ws.WebFault;

@WebFault(
		name = "PermissionDeniedFault",
		targetNamespace = "http://sv.fin.be.ch/schemas/base/20070131/ExceptionInfo"
)
public class PermissionDeniedFault extends Exception {

	public static final long serialVersionUID = 20120719151422L;

	/**
	 * Detail bean; it remains null when the instance is built without one, through the first three
	 * constructors.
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
	 * Returns the detail bean supplied at construction, or null if none was supplied; JAX-WS reads
	 * the fault detail from here.
	 */
	public ch.fendenix.stvbe.common.transfer.failure.PermissionDeniedFault getFaultInfo() {
		return permissionDeniedFault;
	}

}
