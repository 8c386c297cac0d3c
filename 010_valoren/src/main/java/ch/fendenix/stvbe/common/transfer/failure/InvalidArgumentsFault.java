package ch.fendenix.stvbe.common.transfer.failure;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Extends FaultBase with the name of the rejected argument, written after the inherited elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InvalidArgumentsFault", propOrder = {
    "argumentName"
})
public class InvalidArgumentsFault extends FaultBase implements Serializable
{
	private static final long serialVersionUID = 1L;

	// Marked required in the schema, but it is set without validation.
	@XmlElement(name = "ArgumentName", required = true)
	protected String argumentName;

	/**
	 * Gets the value of the argumentName property.
	 *
	 * @return possible object is
	 *         {@link String }
	 *
	 */
	public String getArgumentName() {
		return argumentName;
	}

	/**
	 * Sets the value of the argumentName property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 *
	 */
	public void setArgumentName(String value) {
		this.argumentName = value;
	}
}
