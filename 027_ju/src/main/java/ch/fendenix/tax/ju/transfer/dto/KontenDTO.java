/*
 * Represents one account for transfer as a plain value holder. It carries eStAId, iban, bank,
 * waehrung and waehrungskurs, the opening and closing dates, vstPflichtig, ertrag, kostenKonto,
 * steuerwertFW and steuerwertCHF, plus organisation name and first client number. Only eStAId is
 * required, and every other value may be null. All fields except kostenKonto are final. herkunft
 * holds the same fixed text for every instance and cannot be passed in.
 */
package ch.fendenix.tax.ju.transfer.dto;

import java.util.Date;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Repraesentiert ein Konto im Transfer.
 */
public class KontenDTO {

	/**
	 * Checked in the constructor, so passing null throws a NullPointerException immediately.
	 */
	private final @NonNull String eStAId;
	private final @Nullable String iban;
	private final @Nullable String bank;
	/**
	 * Initialised here rather than in the constructor, so no caller can set it and getHerkunft
	 * returns the same text for every instance.
	 */
	private final @NonNull String herkunft = "1";
	private final @Nullable String waehrung;
	private final @Nullable Double waehrungskurs;
	/**
	 * Date objects are stored and returned by reference, so a caller that mutates one changes the
	 * value seen through this DTO.
	 */
	private final @Nullable Date datumEroeffnung;
	private final @Nullable Date datumAufloesung;
	private final @Nullable Boolean vstPflichtig;
	private final @Nullable Double ertrag;
	/**
	 * Not final: this is the only field that can change after construction, through
	 * setKostenKonto.
	 */
	private @Nullable Double kostenKonto;
	private final @Nullable Double steuerwertFW;
	private final @Nullable Double steuerwertCHF;

	private final @Nullable String organisationName;

	private final @Nullable String firstClientNumber;

	/**
	 * Takes every value except herkunft. steuerwertFW and steuerwertCHF are stored independently,
	 * and nothing checks them against waehrungskurs.
	 */
	public KontenDTO(@NonNull String eStAId, @Nullable String iban, @Nullable String bank,
	                 @Nullable String waehrung, @Nullable Double waehrungskurs,
	                 @Nullable Date datumEroeffnung,
	                 @Nullable Date datumAufloesung,
	                 @Nullable Boolean vstPflichtig,
	                 @Nullable Double ertrag, @Nullable Double kostenKonto,
	                 @Nullable Double steuerwertFW, @Nullable Double steuerwertCHF,
	                 @Nullable String organisationName, @Nullable String firstClientNumber) {
		this.eStAId = Objects.requireNonNull(eStAId);
		this.iban = iban;
		this.bank = bank;
		this.waehrung = waehrung;
		this.waehrungskurs = waehrungskurs;
		this.datumEroeffnung = datumEroeffnung;
		this.datumAufloesung = datumAufloesung;
		this.vstPflichtig = vstPflichtig;
		this.ertrag = ertrag;
		this.kostenKonto = kostenKonto;
		this.steuerwertFW = steuerwertFW;
		this.steuerwertCHF = steuerwertCHF;
		this.organisationName = organisationName;
		this.firstClientNumber = firstClientNumber;
	}

	@NonNull
	public String getEStAId() {
		return eStAId;
	}

	@Nullable
	public String getIban() {
		return iban;
	}

	@Nullable
	public String getBank() {
		return bank;
	}

	@NonNull
	public String getHerkunft() {
		return herkunft;
	}

	@Nullable
	public String getWaehrung() {
		return waehrung;
	}

	@Nullable
	public Double getWaehrungskurs() {
		return waehrungskurs;
	}

	@Nullable
	public Date getDatumEroeffnung() {
		return datumEroeffnung;
	}

	@Nullable
	public Date getDatumAufloesung() { return datumAufloesung; }

	@Nullable
	public Boolean getVstPflichtig() { return vstPflichtig; }

	@Nullable
	public Double getErtrag() {
		return ertrag;
	}

	@Nullable
	public Double getKostenKonto() {
		return kostenKonto;
	}

	@Nullable
	public Double getSteuerwertFW() {
		return steuerwertFW;
	}

	@Nullable
	public Double getSteuerwertCHF() {
		return steuerwertCHF;
	}

	public @Nullable String getOrganisationName() {
		return organisationName;
	}

	public @Nullable String getFirstClientNumber() {
		return firstClientNumber;
	}

	// CHECKSTYLE:OFF
	public void setKostenKonto(Double kostneKonto) {
		this.kostenKonto = kostneKonto;
	}
	// CHECKSTYLE:ON
}
