/*
 * Unchecked exception for rejected parameters, carrying an InvalidArgumentsFault that names the
 * argument. The two-string constructor builds the fault and delegates. The fault constructors
 * derive the message from the fault's technical and user messages and reject a null fault.
 */
package ch.fendenix.stvbe.common.transfer.failure;

/**
 * Ungültige Paramtern
 * Java Exception für Fehler, die aufgrund von nicht erlaubten Parametern auftreten.
 */
public class InvalidArgumentsException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private InvalidArgumentsFault faultInfo;

	public InvalidArgumentsException(String argumentName, String userMessage) {
		// No technical message is set on the fault built here.
		this(createFault(argumentName, userMessage, null));
	}

	public InvalidArgumentsException(InvalidArgumentsFault faultInfo) {
		super(extractMessage(faultInfo));
		this.faultInfo = faultInfo;
		// Checked after super, because the constructor call must come first and the message
		// builder accepts null.
		if (faultInfo == null) {
			throw new IllegalArgumentException("faultInfo may not be null");
		}
	}

	public InvalidArgumentsException(InvalidArgumentsFault faultInfo, Throwable cause) {
		super(extractMessage(faultInfo), cause);
		this.faultInfo = faultInfo;
		if (faultInfo == null) {
			throw new IllegalArgumentException("faultInfo may not be null");
		}
	}

	public InvalidArgumentsFault getFaultInfo() {
		return faultInfo;
	}

	/**
	 * Its only caller passes a null error code, so the fault holds just the argument name and user
	 * message.
	 */
	private static InvalidArgumentsFault createFault(String argumentName, String userMessage, String errorCode) {
		InvalidArgumentsFault fault = new InvalidArgumentsFault();
		fault.setArgumentName(argumentName);
		fault.setUserMessage(userMessage);
		fault.setErrorCode(errorCode);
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
