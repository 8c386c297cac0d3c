/*
 * Holds one debt entry: two identifiers, a label, the amount, interest and interest rate, each
 * optional. Every value is set once in the constructor and then only read through getters.
 */
package ch.fendenix.tax.ju.transfer.dto;

import java.io.Serializable;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * DTO, welches Schulden eines Steuerpflichtigen enthält.
 */
public class SchuldenDTO implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable as long as the field layout is compatible;
	 * changing it breaks reading older data.
	 */
	private static final long serialVersionUID = -312784570886556584L;

	@Nullable
	private final String eStaID;
	@Nullable
	private final String kontoNR;
	@Nullable
	private final String bezeichnung;
	@Nullable
	private final Double schuldbetrag;
	@Nullable
	private final Double zinsen;
	@Nullable
	private final Double zinfuss;

	public SchuldenDTO(
		@Nullable String eStaID,
		@Nullable String kontoNR,
		@Nullable String bezeichnung,
		@Nullable Double schuldbetrag,
		@Nullable Double zinsen,
		@Nullable Double zinsfuss
	) {
		this.eStaID = eStaID;
		this.kontoNR = kontoNR;
		this.bezeichnung = bezeichnung;
		this.schuldbetrag = schuldbetrag;
		this.zinsen = zinsen;
		// The constructor parameter zinsfuss is stored in the field zinfuss and returned by
		// getZinfuss.
		this.zinfuss = zinsfuss;
	}

	@Nullable
	public String getEStaId() {
		return eStaID;
	}

	@Nullable
	public String getKontoNR() {
		return kontoNR;
	}

	@Nullable
	public String getBezeichnung() {
		return bezeichnung;
	}

	@Nullable
	public Double getSchuldbetrag() {
		return schuldbetrag;
	}

	@Nullable
	public Double getZinsen() {
		return zinsen;
	}

	@Nullable
	public Double getZinfuss() {
		return zinfuss;
	}
}
