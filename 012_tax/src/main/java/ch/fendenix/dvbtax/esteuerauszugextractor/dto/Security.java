/*
 * Holds one security position as read by JAXB: identification, issuer location, currency, bond
 * terms and flags come from attributes. The nested taxValue, payment and stock elements become a
 * TaxValue, a list of Payment and a list of Stock. The statement nests securities inside depot
 * elements, so the depot number is not an attribute of the security. It is kept in a transient
 * field that the enclosing depot fills in after unmarshalling, and getDepotNumber returns null for
 * any Security that no depot has filled in.
 */
package ch.fendenix.dvbtax.esteuerauszugextractor.dto;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * One security position, with the number of the depot that holds it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security")
public class Security {

	/**
	 * BigInteger has no size limit and Long holds 64 bits; both stay null when their attribute is
	 * missing.
	 */
	@XmlAttribute(name = "positionId")
	private BigInteger positionId;

	@XmlAttribute(name = "valorNumber")
	private Long valorNumber;

	@XmlAttribute(name = "isin")
	private String isin;

	@XmlAttribute(name = "country")
	private String country;

	@XmlAttribute(name = "city")
	private String city;

	@XmlAttribute(name = "currency")
	private String currency;

	@XmlAttribute(name = "quotationType")
	private String quotationType;

	@XmlAttribute(name = "nominalValue")
	private BigDecimal nominalValue;

	@XmlAttribute(name = "securityCategory")
	private String securityCategory;

	/**
	 * Converted through SecurityType's XML enum values, so the statement's dotted value, e.g.
	 * BOND.CONVERTIBLE, arrives as BOND_CONVERTIBLE.
	 */
	@XmlAttribute(name = "securityType")
	private SecurityType securityType;

	@XmlAttribute(name = "securityName")
	private String securityName;

	@XmlAttribute(name = "issueDate")
	@XmlSchemaType(name = "date")
	private Date issueDate;

	@XmlAttribute(name = "redemptionDate")
	@XmlSchemaType(name = "date")
	private Date redemptionDate;

	@XmlAttribute(name = "redemptionDateEarly")
	@XmlSchemaType(name = "date")
	private Date redemptionDateEarly;

	@XmlAttribute(name = "issuePrice")
	private BigDecimal issuePrice;

	@XmlAttribute(name = "redemptionPrice")
	private BigDecimal redemptionPrice;

	@XmlAttribute(name = "redemptionPriceEarly")
	private BigDecimal redemptionPriceEarly;

	@XmlAttribute(name = "interestRate")
	private BigDecimal interestRate;

	/**
	 * Boolean wrappers, not primitives, so an absent flag is null; unboxing it in an if condition
	 * would throw a NullPointerException.
	 */
	@XmlAttribute(name = "variableInterest")
	private Boolean variableInterest;

	@XmlAttribute(name = "iup")
	private Boolean iup;

	@XmlAttribute(name = "bfp")
	private Boolean bfp;

	/**
	 * A single taxValue child; null when the position has none.
	 */
	@XmlElement(name = "taxValue")
	private TaxValue taxValue;

	@XmlElement(name = "payment")
	private List<Payment> payments;

	@XmlElement(name = "stock")
	private List<Stock> stocks;

	/** Set from the enclosing depot after unmarshalling. */
	@XmlTransient
	private String depotNumber;

	public BigInteger getPositionId() {
		return positionId;
	}

	public Long getValorNumber() {
		return valorNumber;
	}

	public String getIsin() {
		return isin;
	}

	public String getCountry() {
		return country;
	}

	public String getCity() {
		return city;
	}

	public String getCurrency() {
		return currency;
	}

	public String getQuotationType() {
		return quotationType;
	}

	public BigDecimal getNominalValue() {
		return nominalValue;
	}

	public String getSecurityCategory() {
		return securityCategory;
	}

	public SecurityType getSecurityType() {
		return securityType;
	}

	public String getSecurityName() {
		return securityName;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public Date getRedemptionDate() {
		return redemptionDate;
	}

	public Date getRedemptionDateEarly() {
		return redemptionDateEarly;
	}

	public BigDecimal getIssuePrice() {
		return issuePrice;
	}

	public BigDecimal getRedemptionPrice() {
		return redemptionPrice;
	}

	public BigDecimal getRedemptionPriceEarly() {
		return redemptionPriceEarly;
	}

	public BigDecimal getInterestRate() {
		return interestRate;
	}

	public Boolean getVariableInterest() {
		return variableInterest;
	}

	public Boolean getIup() {
		return iup;
	}

	public Boolean getBfp() {
		return bfp;
	}

	public TaxValue getTaxValue() {
		return taxValue;
	}

	/**
	 * Never null; empty when the statement has none.
	 */
	public List<Payment> getPayments() {
		// JAXB leaves the field null without payment children; the getter stores an empty list in
		// its place, and getStocks does the same for stocks.
		if (payments == null) {
			payments = new ArrayList<>();
		}
		return payments;
	}

	/**
	 * Never null; empty when the statement has none.
	 */
	public List<Stock> getStocks() {
		if (stocks == null) {
			stocks = new ArrayList<>();
		}
		return stocks;
	}

	public String getDepotNumber() {
		return depotNumber;
	}

	/**
	 * Package-private, so only classes of this package, such as the depot's unmarshal callback,
	 * can set the number; each call overwrites any earlier value.
	 */
	void setDepotNumber(String depotNumber) {
		this.depotNumber = depotNumber;
	}
}
