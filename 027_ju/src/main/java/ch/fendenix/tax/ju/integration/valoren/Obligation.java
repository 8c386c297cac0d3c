/*
 * Bond-type valor with percentage tax value and interest, issue year and date, repayment and
 * interest dates, and a single-interest flag. The validator matches an instance of this class
 * against VALOR_TYPE_OBLIGATION and uses the flag to tell VALOR_TYPE_OBLIGATION_EINMALVERZINSUNG
 * apart from it. The other fields are nullable, start as null and are handled only by plain
 * accessors.
 */
package ch.fendenix.tax.ju.integration.valoren;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.checkerframework.checker.nullness.qual.Nullable;

public class Obligation extends Valor implements Serializable {

	private static final long serialVersionUID = 1L;

	private @Nullable BigDecimal steuerwertInProzent = null;

	private @Nullable BigDecimal zinsInProzent = null;

	private @Nullable Short emissionsJahr = null;

	private @Nullable Date datumRueckzahlung = null;

	private @Nullable Date issueDate = null;

	private @Nullable Date zinstermin = null;

	/**
	 * Primitive and false by default, so a bond whose flag was never set counts as a plain
	 * obligation in the type 2 and type 3 checks.
	 */
	private boolean einmalverzinsung = false;

	public
	@Nullable
	BigDecimal getSteuerwertInProzent() {
		return this.steuerwertInProzent;
	}

	public void setSteuerwertInProzent(@Nullable final BigDecimal value) {
		this.steuerwertInProzent = value;
	}

	public
	@Nullable
	BigDecimal getZinsInProzent() {
		return this.zinsInProzent;
	}

	public void setZinsInProzent(@Nullable final BigDecimal value) {
		this.zinsInProzent = value;
	}

	public
	@Nullable
	Short getEmissionsJahr() {
		return this.emissionsJahr;
	}

	public void setEmissionsJahr(@Nullable final Short value) {
		this.emissionsJahr = value;
	}

	public
	@Nullable
	Date getDatumRueckzahlung() {
		return this.datumRueckzahlung;
	}

	public void setDatumRueckzahlung(@Nullable final Date value) {
		this.datumRueckzahlung = value;
	}

	public
	@Nullable
	Date getIssueDate() {
		return this.issueDate;
	}

	public void setIssueDate(@Nullable final Date value) {
		this.issueDate = value;
	}

	public
	@Nullable
	Date getZinstermin() {
		return this.zinstermin;
	}

	public void setZinstermin(@Nullable final Date value) {
		this.zinstermin = value;
	}

	public boolean isEinmalverzinsung() {
		return this.einmalverzinsung;
	}

	public void setEinmalverzinsung(final boolean value) {
		this.einmalverzinsung = value;
	}
}
