/*
 * Holds the details shared by the SOAP fault types: error code, user message and technical
 * message. JAXB binds them directly on the fields and writes them as elements in that order.
 */
package ch.fendenix.stvbe.common.transfer.failure;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Gemeinsame Angaben aller Fehler (FaultInfo der SOAP Faults): Fehlercode, Meldung fuer den
 * Benutzer und technische Meldung.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultBase", propOrder = {
    "errorCode",
    "userMessage",
    "technicalMessage"
})
public class FaultBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	// The fields are protected so that the fault subclasses inherit them. Each maps to a
	// capitalized element and is null when that element is absent.
	@XmlElement(name = "ErrorCode")
	protected String errorCode;
	@XmlElement(name = "UserMessage")
	protected String userMessage;
	@XmlElement(name = "TechnicalMessage")
	protected String technicalMessage;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String value) {
		this.errorCode = value;
	}

	public String getUserMessage() {
		return userMessage;
	}

	public void setUserMessage(String value) {
		this.userMessage = value;
	}

	public String getTechnicalMessage() {
		return technicalMessage;
	}

	public void setTechnicalMessage(String value) {
		this.technicalMessage = value;
	}
}
