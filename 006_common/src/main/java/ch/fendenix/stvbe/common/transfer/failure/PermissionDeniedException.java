/*
 * Unchecked exception for missing permissions, carrying a PermissionDeniedFault with a user
 * message and an optional technical message. The string constructors build the fault and delegate.
 * The fault constructors derive the message from the fault and reject a null fault.
 */
package ch.fendenix.stvbe.common.transfer.failure;

/**
 * Rechtefehler, Berechtigungsmangel
 * Java Exception für Fehler, die aufgrund fehlender Berechtigungen auftreten.
 */
public class PermissionDeniedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private PermissionDeniedFault faultInfo;

	/**
	 * Passes null as the technical message; use the two-string form to supply one.
	 */
	public PermissionDeniedException(String userMessage) {
		this(createFault(userMessage, null));
	}

	public PermissionDeniedException(String userMessage, String technicalMessage) {
		this(createFault(userMessage, technicalMessage));
	}

	public PermissionDeniedException(PermissionDeniedFault faultInfo) {
		super(extractMessage(faultInfo));
		this.faultInfo = faultInfo;
		// Runs after super because the constructor call must come first; extractMessage returns an
		// empty string for null.
		if (faultInfo == null) {
			throw new IllegalArgumentException("faultInfo may not be null");
		}
	}

	public PermissionDeniedException(PermissionDeniedFault faultInfo, Throwable cause) {
		super(extractMessage(faultInfo), cause);
		this.faultInfo = faultInfo;
		if (faultInfo == null) {
			throw new IllegalArgumentException("faultInfo may not be null");
		}
	}

	public PermissionDeniedFault getFaultInfo() {
		return faultInfo;
	}

	/**
	 * No error code is set on permission faults built here.
	 */
	private static PermissionDeniedFault createFault(String userMessage, String technicalMessage) {
		PermissionDeniedFault fault = new PermissionDeniedFault();
		fault.setUserMessage(userMessage);
		fault.setTechnicalMessage(technicalMessage);
		return fault;
	}

	private static String extractMessage(FaultBase faultInfo) {
		StringBuilder sb = new StringBuilder();
		if (faultInfo != null) {
			sb.append("Technical Message: ");
			sb.append(faultInfo.getTechnicalMessage());
			sb.append(" User Message: ");
			sb.append(faultInfo.getUserMessage());
		}
		return sb.toString();
	}
}
