/*
 * Holds the balance and exchange rate of one purchase or disposition entry, read by JAXB from the
 * element's attributes; a Payment uses this one type for both kinds of child, and either value is
 * null when its attribute is absent.
 */
package ch.fendenix.dvbtax.esteuerauszugextractor.dto;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Purchase or disposition (sale) belonging to a payment of a security.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "purchaseDisposition")
public class PurchaseDisposition {

	@XmlAttribute(name = "balance")
	private BigDecimal balance;

	@XmlAttribute(name = "exchangeRate")
	private BigDecimal exchangeRate;

	public BigDecimal getBalance() {
		return balance;
	}

	public BigDecimal getExchangeRate() {
		return exchangeRate;
	}
}
