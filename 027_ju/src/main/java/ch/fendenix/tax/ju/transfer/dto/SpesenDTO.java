/*
 * Holds expense data for one identifier: securities fees, the deductible and total expenses, an
 * IBAN and name, an amount, other expenses and a depot number. The full constructor takes every
 * value; the short one takes only the first four amounts and the IBAN and fills the rest with
 * defaults. All fields are final and only read through getters or displayAsString.
 */
package ch.fendenix.tax.ju.transfer.dto;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class SpesenDTO {

	/**
	 * The full constructor expects this identifier to be non-null, while the short constructor
	 * sets it to an empty string.
	 */
	private final String eStAId;
	@Nullable private final Double gebuehrenWertschriften;
	@Nullable private final Double expensesDeductible;
	@Nullable private final Double expenses;
	@Nullable private final String iban;
	@Nullable private final String name;
	@Nullable private final Double amount;
	@Nullable private final Double uebrigeExpenses;
	@Nullable private final String depotNumber;

	public SpesenDTO(@NonNull String eStAId, @Nullable Double gebuehrenWertschriften,
			@Nullable Double expensesDeductible, @Nullable Double expenses, @Nullable String iban,
			@Nullable String name, @Nullable Double amount, @Nullable Double uebrigeExpenses,
			@Nullable String depotNumber) {
		this.eStAId = eStAId;
		this.gebuehrenWertschriften = gebuehrenWertschriften;
		this.expensesDeductible = expensesDeductible;
		this.expenses = expenses;
		this.iban = iban;
		this.name = name;
		this.amount = amount;
		this.uebrigeExpenses = uebrigeExpenses;
		this.depotNumber = depotNumber;
	}

	public SpesenDTO(@Nullable Double gebuehrenWertschriften, @Nullable Double expensesDeductible,
			@Nullable Double expenses, @Nullable String iban) {
		// The short form sets identifier, name and depot number to empty strings and amount and
		// other expenses to 0.0 instead of null. Getters for those fields therefore never return
		// null on objects built this way.
		this.eStAId = "";
		this.gebuehrenWertschriften = gebuehrenWertschriften;
		this.expensesDeductible = expensesDeductible;
		this.expenses = expenses;
		this.iban = iban;
		this.name = "";
		this.amount = 0.00;
		this.uebrigeExpenses = 0.00;
		this.depotNumber = "";
	}

	public String geteStAId() {
		return eStAId;
	}

	@Nullable
	public Double getGebuehrenWertschriften() {
		return gebuehrenWertschriften;
	}

	@Nullable
	public Double getExpensesDeductible() {
		return expensesDeductible;
	}

	@Nullable
	public String getIban() {
		return iban;
	}

	public String getName() {
		return name;
	}

	@Nullable
	public Double getExpenses() {
		return expenses;
	}

	public Double getAmount() {
		return amount;
	}

	public Double getUebrigeExpenses() {
		return uebrigeExpenses;
	}

	public String getDepotNumber() {
		return depotNumber;
	}

	/**
	 * String concatenation prints any null field as the text null, so the output is never null
	 * itself.
	 */
	public String displayAsString() {
		return "SpesenDTO{" +
			"eStAId='" + eStAId + '\'' +
			", gebuehrenWertschriften=" + gebuehrenWertschriften +
			", expensesDeductible=" + expensesDeductible +
			", expenses=" + expenses +
			", iban='" + iban + '\'' +
			", amount=" + amount +
			", uebrigeExpenses=" + uebrigeExpenses +
			", depotNumber='" + depotNumber + '\'' + '}';
	}
}
