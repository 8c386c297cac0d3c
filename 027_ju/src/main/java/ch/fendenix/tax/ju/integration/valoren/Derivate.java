/*
 * Derivate valor that adds percentage tax value and interest, issue year, repayment and interest
 * dates, and a single-interest flag to Valor. The validator matches it against VALOR_TYPE_DERIVATE
 * by class alone.
 */
package ch.fendenix.tax.ju.integration.valoren;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.checkerframework.checker.nullness.qual.Nullable;

public class Derivate extends Valor implements Serializable {

	private static final long serialVersionUID = 1L;

	private @Nullable BigDecimal steuerwertInProzent = null;

	private @Nullable BigDecimal zinsInProzent = null;

	private @Nullable Short emissionsJahr = null;

	private @Nullable Date datumRueckzahlung = null;

	private @Nullable Date zinstermin = null;

	/**
	 * A nullable Boolean, unlike the primitive flag in Obligation, so isEinmalverzinsung may
	 * return null and callers must check before unboxing.
	 */
	private @Nullable Boolean einmalverzinsung = null;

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
	Date getZinstermin() {
		return this.zinstermin;
	}

	public void setZinstermin(@Nullable final Date value) {
		this.zinstermin = value;
	}

	public
	@Nullable
	Boolean isEinmalverzinsung() {
		return this.einmalverzinsung;
	}

	public void setEinmalverzinsung(@Nullable final Boolean value) {
		this.einmalverzinsung = value;
	}
}
