/*
 * Groups the statement's security positions, held by depot, with the totals the statement gives
 * for them, all read by JAXB. Each depot element becomes a Depot whose afterUnmarshal callback
 * copies the depot number into every Security inside it. Once unmarshalling finishes, each
 * Security knows its depot, and getSecurities flattens the depots into one list.
 */
package ch.fendenix.dvbtax.esteuerauszugextractor.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The securities of the statement with their totals; the statement holds them by depot, getSecurities lists
 * the securities of all depots.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "wertschriften")
public class Wertschriften {

	@XmlAttribute(name = "totalTaxValue")
	private BigDecimal totalTaxValue;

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

	@XmlAttribute(name = "totalLumpSumTaxCredit")
	private BigDecimal totalLumpSumTaxCredit;

	@XmlAttribute(name = "totalNonRecoverableTax")
	private BigDecimal totalNonRecoverableTax;

	@XmlAttribute(name = "totalAdditionalWithHoldingTaxUSA")
	private BigDecimal totalAdditionalWithHoldingTaxUSA;

	@XmlAttribute(name = "totalGrossRevenueIUP")
	private BigDecimal totalGrossRevenueIUP;

	@XmlAttribute(name = "totalGrossRevenueConversion")
	private BigDecimal totalGrossRevenueConversion;

	/**
	 * Null when the element has no depot children; getSecurities handles that case.
	 */
	@XmlElement(name = "depot")
	private List<Depot> depots;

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

	public BigDecimal getTotalLumpSumTaxCredit() {
		return totalLumpSumTaxCredit;
	}

	public BigDecimal getTotalNonRecoverableTax() {
		return totalNonRecoverableTax;
	}

	public BigDecimal getTotalAdditionalWithHoldingTaxUSA() {
		return totalAdditionalWithHoldingTaxUSA;
	}

	public BigDecimal getTotalGrossRevenueIUP() {
		return totalGrossRevenueIUP;
	}

	public BigDecimal getTotalGrossRevenueConversion() {
		return totalGrossRevenueConversion;
	}

	/**
	 * The securities of all depots, in the order of the statement. Never null.
	 */
	public List<Security> getSecurities() {
		// Builds a new list on each call, so adding to or removing from it leaves the depots
		// unchanged, though it holds the same Security instances. Example: depots with 2 and 3
		// securities give a list of 5, with the first depot's two first.
		List<Security> securities = new ArrayList<>();
		if (depots != null) {
			for (Depot depot : depots) {
				securities.addAll(depot.securities);
			}
		}
		return securities;
	}

	/**
	 * A depot: its number is handed to each of its securities.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "depot")
	static class Depot {

		@XmlAttribute(name = "depotNumber")
		private String depotNumber;

		/**
		 * Initialised so that afterUnmarshal and getSecurities can iterate without a null check
		 * when a depot has no security children.
		 */
		@XmlElement(name = "security")
		private List<Security> securities = new ArrayList<>();

		/**
		 * JAXB calls a method with this name and signature on the object once the depot and its
		 * children are unmarshalled, so securities is already filled when the loop runs. A missing
		 * depotNumber attribute hands null to every security.
		 */
		@SuppressWarnings("unused") // called by JAXB
		private void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
			for (Security security : securities) {
				security.setDepotNumber(depotNumber);
			}
		}
	}
}
