/*
 * Root object of the statement: JAXB unmarshals the taxStatement element into it. Header data and
 * overall totals come from attributes, the repeated client elements become a list, and each list
 * element goes to its own class: Konten, Wertschriften, Spesen and Schulden. The institution
 * element goes into the nested package-private Institution class. Callers read its name, LEI and
 * UID through getOrganisationName, getLei and getUid, which return null when the statement has no
 * institution element. Section getters return null when their list element is missing, while
 * getClients never does.
 */
package ch.fendenix.dvbtax.esteuerauszugextractor.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * E-tax statement (eCH-0196 v2, root element taxStatement) of one institution for one client and tax period.
 * Unmarshalled with JAXB from the XML that ERFUtils takes out of the statement PDF; parts of the
 * statement that are not read here are passed over.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "steuerauszug")
@XmlRootElement(name = "taxStatement")
public class Steuerauszug {

	@XmlAttribute(name = "id")
	private String id;

	/**
	 * Unlike the period dates, this field has no date schema type, so JAXB applies its default
	 * mapping of Date to an XML dateTime value that carries a time of day.
	 */
	@XmlAttribute(name = "creationDate")
	private Date creationDate;

	/**
	 * Integer wrapper: null when the attribute is absent, so auto-unboxing it to int would throw.
	 */
	@XmlAttribute(name = "taxPeriod")
	private Integer taxPeriod;

	@XmlAttribute(name = "periodFrom")
	@XmlSchemaType(name = "date")
	private Date periodFrom;

	@XmlAttribute(name = "periodTo")
	@XmlSchemaType(name = "date")
	private Date periodTo;

	@XmlAttribute(name = "country")
	private String country;

	@XmlAttribute(name = "canton")
	private String canton;

	@XmlAttribute(name = "totalTaxValue")
	private BigDecimal totalTaxValue;

	/**
	 * The A and B totals, and their separate cantonal variants, are taken as the statement gives
	 * them; nothing here checks them against the sums of the sections.
	 */
	@XmlAttribute(name = "totalGrossRevenueA")
	private BigDecimal totalGrossRevenueA;

	@XmlAttribute(name = "totalGrossRevenueACanton")
	private BigDecimal totalGrossRevenueACanton;

	@XmlAttribute(name = "totalGrossRevenueB")
	private BigDecimal totalGrossRevenueB;

	@XmlAttribute(name = "totalGrossRevenueBCanton")
	private BigDecimal totalGrossRevenueBCanton;

	@XmlAttribute(name = "totalWithHoldingTaxClaim")
	private BigDecimal totalWithHoldingTaxClaim;

	@XmlElement(name = "client")
	private List<Client> clients;

	/**
	 * Holds the listOfBankAccounts element; it is null when the statement has none, so check it
	 * before calling getBankAccounts.
	 */
	@XmlElement(name = "listOfBankAccounts")
	private Konten konten;

	@XmlElement(name = "listOfSecurities")
	private Wertschriften wertschriften;

	@XmlElement(name = "listOfExpenses")
	private Spesen spesen;

	@XmlElement(name = "listOfLiabilities")
	private Schulden schulden;

	@XmlElement(name = "institution")
	private Institution institution;

	public String getId() {
		return id;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public Integer getTaxPeriod() {
		return taxPeriod;
	}

	public Date getPeriodFrom() {
		return periodFrom;
	}

	public Date getPeriodTo() {
		return periodTo;
	}

	public String getCountry() {
		return country;
	}

	public String getCanton() {
		return canton;
	}

	public BigDecimal getTotalTaxValue() {
		return totalTaxValue;
	}

	public BigDecimal getTotalGrossRevenueA() {
		return totalGrossRevenueA;
	}

	public BigDecimal getTotalGrossRevenueACanton() {
		return totalGrossRevenueACanton;
	}

	public BigDecimal getTotalGrossRevenueB() {
		return totalGrossRevenueB;
	}

	public BigDecimal getTotalGrossRevenueBCanton() {
		return totalGrossRevenueBCanton;
	}

	public BigDecimal getTotalWithHoldingTaxClaim() {
		return totalWithHoldingTaxClaim;
	}

	/**
	 * Never null; empty when the statement has none.
	 */
	public List<Client> getClients() {
		if (clients == null) {
			clients = new ArrayList<>();
		}
		return clients;
	}

	public Konten getKonten() {
		return konten;
	}

	public Wertschriften getWertschriften() {
		return wertschriften;
	}

	public Spesen getSpesen() {
		return spesen;
	}

	public Schulden getSchulden() {
		return schulden;
	}

	/**
	 * Flattened access to the nested institution; returns null when that element is missing or
	 * when it lacks a name attribute.
	 */
	public String getOrganisationName() {
		return institution == null ? null : institution.getName();
	}

	public String getLei() {
		return institution == null ? null : institution.getLei();
	}

	public String getUid() {
		return institution == null ? null : institution.getUid();
	}

	/**
	 * The institution (bank) that issued the statement.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "institution")
	static class Institution {

		@XmlAttribute(name = "name")
		private String name;

		@XmlAttribute(name = "lei")
		private String lei;

		@XmlAttribute(name = "uid")
		private String uid;

		String getName() {
			return name;
		}

		String getLei() {
			return lei;
		}

		String getUid() {
			return uid;
		}
	}
}
