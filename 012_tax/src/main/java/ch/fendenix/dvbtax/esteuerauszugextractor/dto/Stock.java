/*
 * Holds one stock entry of a security, read by JAXB from its attributes: a reference date, a
 * quantity, and a flag that separates a mutation from a position.
 */
package ch.fendenix.dvbtax.esteuerauszugextractor.dto;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * A stock position of a security, or a mutation (purchase: positive quantity, sale: negative quantity).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stock")
public class Stock {

	@XmlAttribute(name = "referenceDate")
	@XmlSchemaType(name = "date")
	private Date referenceDate;

	@XmlAttribute(name = "mutation")
	private Boolean mutation;

	@XmlAttribute(name = "quantity")
	private BigDecimal quantity;

	public Date getReferenceDate() {
		return referenceDate;
	}

	/**
	 * Returns the Boolean wrapper, which is null when the attribute is absent, so test it with
	 * Boolean.TRUE.equals rather than unboxing it.
	 */
	public Boolean isMutation() {
		return mutation;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}
}
