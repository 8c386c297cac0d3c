/*
 * Holds one client element of the statement; JAXB writes its attributes straight into the private
 * fields during unmarshalling, so the class needs no setters and its getters only read the values
 * back.
 */
package ch.fendenix.dvbtax.esteuerauszugextractor.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A client (account holder) named on the statement.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "client")
public class Client {

	/**
	 * Each attribute maps to a String field; an attribute missing from the element leaves its
	 * field, and so its getter, null.
	 */
	@XmlAttribute(name = "clientNumber")
	private String clientNumber;

	@XmlAttribute(name = "tin")
	private String tin;

	@XmlAttribute(name = "salutation")
	private String salutation;

	@XmlAttribute(name = "firstName")
	private String firstName;

	@XmlAttribute(name = "lastName")
	private String lastName;

	public String getClientNumber() {
		return clientNumber;
	}

	public String getTin() {
		return tin;
	}

	public String getSalutation() {
		return salutation;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
