/*
 * Holds one cell value as a mutable bean. It is keyed by int fields for year, person number, case,
 * document, line, digit and cell, and carries optional typed payloads (number, text, timestamp,
 * date range, switch value) plus creation and deletion audit fields. Setters for the fields marked
 * non-null pass through Objects.requireNonNull, so those fields stay non-null from construction
 * on. The clone methods build a fresh instance through the same setters, and the overloads then
 * overwrite selected keys to re-key the copy. Equality and hash code cover every field except
 * touched.
 */
package ch.fendenix.tax.be.common.ejb.dto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ZifferZelleDTO {

	private int steuerjahr;
	private int zpvNummer;
	private int fallId;
	private int dokument;
	private int lnDokument;
	private int lnDokumentAe;
	private int ziffer;
	private int zelle;
	private int lnZelle;

	@Nullable private Date tsLoeschung = null;
	/**
	 * Defaults to the moment the instance is constructed; the clone methods overwrite it with the
	 * source's value, so copies keep the source's creation time.
	 */
	@Nonnull private Date tsErstellt = new Date();

	private int zifferSequenzP;
	private int zelleSequenzP;

	/**
	 * Code strings start empty rather than null, matching the non-null rule their setters enforce.
	 */
	@Nonnull private String codeMM = "";
	@Nonnull private String codeAM = "";

	@Nullable private BigDecimal nummerisch = null;

	@Nullable private String weiche = null;

	@Nullable private Date zeitstempel = null;

	@Nonnull private String codeDatentyp = "";

	@Nullable private Date zeitraumVon = null;
	@Nullable private Date zeitraumBis = null;

	@Nullable private String text = null;

	/**
	 * Left out of equals and hashCode, so flagging an instance as touched never changes how it
	 * compares or hashes.
	 */
	private boolean touched;

	@Nonnull private String uidErstellung = "";
	@Nonnull private String uidLoeschung = "";

	public int getSteuerjahr() {
		return steuerjahr;
	}

	public void setSteuerjahr(final int steuerjahr) {
		this.steuerjahr = steuerjahr;
	}

	public int getZpvNummer() {
		return zpvNummer;
	}

	public void setZpvNummer(final int zpvNummer) {
		this.zpvNummer = zpvNummer;
	}

	public int getFallId() {
		return fallId;
	}

	public void setFallId(final int fallId) {
		this.fallId = fallId;
	}

	public int getDokument() {
		return dokument;
	}

	public void setDokument(final int dokument) {
		this.dokument = dokument;
	}

	public int getLnDokument() {
		return lnDokument;
	}

	public void setLnDokument(final int lnDokument) {
		this.lnDokument = lnDokument;
	}

	public int getLnDokumentAe() {
		return lnDokumentAe;
	}

	public void setLnDokumentAe(final int lnDokumentAe) {
		this.lnDokumentAe = lnDokumentAe;
	}

	public int getZiffer() {
		return ziffer;
	}

	public void setZiffer(final int ziffer) {
		this.ziffer = ziffer;
	}

	public int getZelle() {
		return zelle;
	}

	public void setZelle(final int zelle) {
		this.zelle = zelle;
	}

	public int getLnZelle() {
		return lnZelle;
	}

	public void setLnZelle(final int lnZelle) {
		this.lnZelle = lnZelle;
	}

	@Nullable
	public Date getTsLoeschung() {
		return tsLoeschung;
	}

	public void setTsLoeschung(@Nullable Date tsLoeschung) {
		this.tsLoeschung = tsLoeschung;
	}

	@Nonnull
	public Date getTsErstellt() {
		return tsErstellt;
	}

	public void setTsErstellt(@Nonnull Date tsErstellt) {
		// Throws NullPointerException on null, which keeps the non-null guarantee of
		// getTsErstellt.
		this.tsErstellt = Objects.requireNonNull(tsErstellt);
	}

	public int getZifferSequenzP() {
		return zifferSequenzP;
	}

	public void setZifferSequenzP(final int zifferSequenzP) {
		this.zifferSequenzP = zifferSequenzP;
	}

	public int getZelleSequenzP() {
		return zelleSequenzP;
	}

	public void setZelleSequenzP(final int zelleSequenzP) {
		this.zelleSequenzP = zelleSequenzP;
	}

	@Nonnull
	public String getCodeMM() {
		return codeMM;
	}

	public void setCodeMM(@Nonnull String codeMM) {
		this.codeMM = Objects.requireNonNull(codeMM);
	}

	@Nonnull
	public String getCodeAM() {
		return codeAM;
	}

	public void setCodeAM(@Nonnull String codeAM) {
		this.codeAM = Objects.requireNonNull(codeAM);
	}

	@Nullable
	public BigDecimal getNummerisch() {
		return nummerisch;
	}

	public void setNummerisch(@Nullable BigDecimal nummerisch) {
		this.nummerisch = nummerisch;
	}

	@Nullable
	public String getWeiche() {
		return weiche;
	}

	public void setWeiche(@Nullable String weiche) {
		this.weiche = weiche;
	}

	@Nullable
	public Date getZeitstempel() {
		return zeitstempel;
	}

	public void setZeitstempel(@Nullable Date zeitstempel) {
		this.zeitstempel = zeitstempel;
	}

	@Nonnull
	public String getCodeDatentyp() {
		return codeDatentyp;
	}

	public void setCodeDatentyp(@Nonnull String codeDatentyp) {
		this.codeDatentyp = Objects.requireNonNull(codeDatentyp);
	}

	@Nullable
	public Date getZeitraumVon() {
		return zeitraumVon;
	}

	public void setZeitraumVon(@Nullable Date zeitraumVon) {
		this.zeitraumVon = zeitraumVon;
	}

	@Nullable
	public Date getZeitraumBis() {
		return zeitraumBis;
	}

	public void setZeitraumBis(@Nullable Date zeitraumBis) {
		this.zeitraumBis = zeitraumBis;
	}

	@Nullable
	public String getText() {
		return text;
	}

	public void setText(@Nullable String text) {
		this.text = text;
	}

	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
	}

	@Nonnull
	public String getUidErstellung() {
		return uidErstellung;
	}

	public void setUidErstellung(@Nonnull String uidErstellung) {
		this.uidErstellung = Objects.requireNonNull(uidErstellung);
	}

	@Nonnull
	public String getUidLoeschung() {
		return uidLoeschung;
	}

	public void setUidLoeschung(@Nonnull String uidLoeschung) {
		this.uidLoeschung = Objects.requireNonNull(uidLoeschung);
	}

	@Override
	public String toString() {
		return String.valueOf(steuerjahr) + '/' +
			zpvNummer + '/' +
			fallId + '/' +
			dokument + '/' +
			lnDokument + '/' +
			ziffer + '/' +
			zelle + '/' +
			codeDatentyp + '/' +
			nummerisch + '/' +
			text + '/' +
			touched + '/' +
			weiche + '/' +
			zeitstempel + '/';
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Builds the copy with new and the setters instead of super.clone, so the class needs no
		// Cloneable and this body never throws CloneNotSupportedException. Date and BigDecimal
		// references are handed over as they are, so the copy shares the same Date objects with
		// this instance.
		final ZifferZelleDTO clone = new ZifferZelleDTO();
		clone.setSteuerjahr(steuerjahr);
		clone.setZpvNummer(zpvNummer);
		clone.setFallId(fallId);
		clone.setDokument(dokument);
		clone.setLnDokument(lnDokument);
		clone.setLnDokumentAe(lnDokumentAe);
		clone.setZiffer(ziffer);
		clone.setZelle(zelle);
		clone.setLnZelle(lnZelle);
		clone.setTsLoeschung(tsLoeschung);
		clone.setTsErstellt(tsErstellt);
		clone.setZifferSequenzP(zifferSequenzP);
		clone.setZelleSequenzP(zelleSequenzP);
		clone.setCodeMM(codeMM);
		clone.setCodeAM(codeAM);
		clone.setNummerisch(nummerisch);
		clone.setWeiche(weiche);
		clone.setZeitstempel(zeitstempel);
		clone.setCodeDatentyp(codeDatentyp);
		clone.setZeitraumVon(zeitraumVon);
		clone.setZeitraumBis(zeitraumBis);
		clone.setText(text);

		// touched is not copied, so the copy keeps its default false.
		clone.setUidErstellung(uidErstellung);
		clone.setUidLoeschung(uidLoeschung);
		return clone;
	}

	/**
	 * Copies everything via clone() and then replaces only the year and the case id; person number
	 * and document line stay those of the source.
	 */
	public ZifferZelleDTO clone(int otherSteuerjahr, int otherFallId)throws CloneNotSupportedException {
		final ZifferZelleDTO clone = (ZifferZelleDTO)this.clone();
		clone.setSteuerjahr(otherSteuerjahr);
		clone.setFallId(otherFallId);
		return clone;
	}

	/**
	 * Like the two-argument overload, but also replaces the person number and the document line;
	 * dokument, ziffer, zelle and the other line numbers are kept from the source.
	 */
	public ZifferZelleDTO clone(int newSteuerjahr, int newZpvNummer, int newFallId, int newLnDokument) throws CloneNotSupportedException {
		final ZifferZelleDTO clone = (ZifferZelleDTO)this.clone();
		clone.setSteuerjahr(newSteuerjahr);
		clone.setZpvNummer(newZpvNummer);
		clone.setFallId(newFallId);
		clone.setLnDokument(newLnDokument);
		return clone;
	}

	@Override
	public int hashCode() {
		// Appends exactly the fields that equals compares, so equal instances always get equal
		// hashes; 17 and 37 are the builder's initial value and multiplier.
		return new HashCodeBuilder(17, 37).
			append(codeAM).
			append(codeDatentyp).
			append(codeMM).
			append(dokument).
			append(fallId).
			append(lnDokument).
			append(lnDokumentAe).
			append(lnZelle).
			append(nummerisch).
			append(steuerjahr).
			append(text).
			append(tsErstellt).
			append(tsLoeschung).
			append(uidErstellung).
			append(uidLoeschung).
			append(weiche).
			append(zeitraumBis).
			append(zeitraumVon).
			append(zeitstempel).
			append(zelle).
			append(zelleSequenzP).
			append(ziffer).
			append(zifferSequenzP).
				append(zpvNummer).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Compares exact classes, so an instance of a subclass never equals a ZifferZelleDTO, even
		// with identical fields.
		if (obj.getClass() != getClass()) {
			return false;
		}
		ZifferZelleDTO rhs = (ZifferZelleDTO) obj;
		// Object fields are compared with equals, so BigDecimal values of different scale such as
		// 1.0 and 1.00 count as different, and Dates must match to the millisecond.
		return new EqualsBuilder()
			.append(codeAM, rhs.codeAM)
			.append(codeDatentyp, rhs.codeDatentyp)
			.append(codeMM, rhs.codeMM)
			.append(dokument, rhs.dokument)
			.append(fallId, rhs.fallId)
			.append(lnDokument, rhs.lnDokument)
			.append(lnDokumentAe, rhs.lnDokumentAe)
			.append(lnZelle, rhs.lnZelle)
			.append(nummerisch, rhs.nummerisch)
			.append(steuerjahr, rhs.steuerjahr)
			.append(text, rhs.text)
			.append(tsErstellt, rhs.tsErstellt)
			.append(tsLoeschung, rhs.tsLoeschung)
			.append(uidErstellung, rhs.uidErstellung)
			.append(uidLoeschung, rhs.uidLoeschung)
			.append(weiche, rhs.weiche)
			.append(zeitraumBis, rhs.zeitraumBis)
			.append(zeitraumVon, rhs.zeitraumVon)
			.append(zeitstempel, rhs.zeitstempel)
			.append(zelle, rhs.zelle)
			.append(zelleSequenzP, rhs.zelleSequenzP)
			.append(ziffer, rhs.ziffer)
			.append(zifferSequenzP, rhs.zifferSequenzP)
			.append(zpvNummer, rhs.zpvNummer)
			.isEquals();
	}
}
