/*
 * Groups the expense entries of the statement with the total expenses and the general and cantonal
 * deductible totals as the statement states them. JAXB fills the list from expense children and
 * the totals from attributes.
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
 * The expenses (bank charges) of the statement with their totals.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "spesen")
public class Spesen {

	@XmlElement(name = "expense")
	private List<Expense> expenses;

	@XmlAttribute(name = "totalExpenses")
	private BigDecimal totalExpenses;

	@XmlAttribute(name = "totalExpensesDeductible")
	private BigDecimal totalExpensesDeductible;

	@XmlAttribute(name = "totalExpensesDeductibleCanton")
	private BigDecimal totalExpensesDeductibleCanton;

	/**
	 * Never null; empty when the statement has none.
	 */
	public List<Expense> getExpenses() {
		// A null left by JAXB when there are no expense children is replaced by an empty list kept
		// in the field, so callers can loop without a null check.
		if (expenses == null) {
			expenses = new ArrayList<>();
		}
		return expenses;
	}

	public BigDecimal getTotalExpenses() {
		return totalExpenses;
	}

	public BigDecimal getTotalExpensesDeductible() {
		return totalExpensesDeductible;
	}

	public BigDecimal getTotalExpensesDeductibleCanton() {
		return totalExpensesDeductibleCanton;
	}
}
