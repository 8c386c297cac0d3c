/*
 * Groups the liability accounts of the statement with the totals the statement states for them.
 * JAXB fills the list from liabilityAccount children and the totals from attributes, which are
 * taken as given rather than summed here.
 */
package ch.fendenix.dvbtax.esteuerauszugextractor.dto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The liability accounts of the statement with their totals.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "schulden")
public class Schulden {

	@XmlElement(name = "liabilityAccount")
	private List<LiabilityAccount> liabilityAccounts;

	@XmlAttribute(name = "totalTaxValue")
	private BigDecimal totalTaxValue;

	@XmlAttribute(name = "totalGrossRevenueB")
	private BigDecimal totalGrossRevenueB;

	/**
	 * Never null; empty when the statement has none.
	 */
	public List<LiabilityAccount> getLiabilityAccounts() {
		// Replaces the null JAXB leaves when there is no liabilityAccount child with an empty list
		// stored in the field.
		if (liabilityAccounts == null) {
			liabilityAccounts = new ArrayList<>();
		}
		return liabilityAccounts;
	}

	public BigDecimal getTotalTaxValue() {
		return totalTaxValue;
	}

	public BigDecimal getTotalGrossRevenueB() {
		return totalGrossRevenueB;
	}
}
