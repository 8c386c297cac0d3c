/*
 * Checked exception for business errors that carries a BusinessFault with user message, error code
 * and technical message. The string constructors build the fault and delegate to the fault
 * constructors, which derive the exception message from it. As an application exception with
 * rollback set, it marks the container transaction for rollback and reaches the client as thrown,
 * not wrapped.
 */
package ch.fendenix.stvbe.common.transfer.failure;

import javax.ejb.ApplicationException;

/**
 * Fachliche Ausnahme
 * Java Exception für fachliche Fehler.
 */
@ApplicationException(rollback = true)
public class BusinessException extends Exception {

	private static final long serialVersionUID = 1L;

	private BusinessFault faultInfo;

	public BusinessException(String userMessage, String errorCode, String technicalMessage, Throwable cause) {
		this(createFault(userMessage, errorCode, technicalMessage), cause);
	}

	public BusinessException(String userMessage, String errorCode, String technicalMessage) {
		this(createFault(userMessage, errorCode, technicalMessage));
	}

	public BusinessException(BusinessFault faultInfo) {
		super(extractMessage(faultInfo));
		this.faultInfo = faultInfo;
		// super must run first, so extractMessage tolerates null and this check rejects the null
		// fault afterwards.
		if (faultInfo == null) {
			throw new IllegalArgumentException("faultInfo may not be null");
		}
	}

	public BusinessException(BusinessFault faultInfo, Throwable cause) {
		super(extractMessage(faultInfo), cause);
		this.faultInfo = faultInfo;
		if (faultInfo == null) {
			throw new IllegalArgumentException("faultInfo may not be null");
		}
	}

	public BusinessFault getFaultInfo() {
		return faultInfo;
	}

	private static BusinessFault createFault(String userMessage, String errorCode, String technicalMessage) {
		BusinessFault fault = new BusinessFault();
		fault.setUserMessage(userMessage);
		fault.setErrorCode(errorCode);
		fault.setTechnicalMessage(technicalMessage);
		return fault;
	}

	/**
	 * Example: technical "db down" and user "try later" give "Technical Message: db down User
	 * Message: try later"; a null fault gives an empty string.
	 */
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
