/*
 * Holds one row of ziffer and zelle data: identifying ints such as steuerjahr, zpvNummer, fallId,
 * dokument, lnDokument, ziffer and zelle, plus timestamps, codes, nummerisch, text and the
 * zeitraum dates. Every field is set through setters and there is only the default constructor, so
 * ints start at 0 and objects at null. The protected clone copies every field one by one, and the
 * two public clone overloads build on it to re-key a copy. equals and hashCode compare all 24
 * fields, while toString prints only 12 of them.
 */
package ch.fendenix.tax.be.np.transfer.dto;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * DB value object
 */

public class ZifferZelleDTO {

    /**
     * steuerjahr, zpvNummer, fallId and lnDokument are the fields the clone overloads can replace
     * on a copy; dokument is always copied unchanged.
     */
    private int steuerjahr;
    private int zpvNummer;
    private int fallId;
    private int dokument;
    private int lnDokument;

    private int lnDokumentAe;

    private int ziffer;
    private int zelle;

    private int lnZelle;

    /**
     * clone passes these Date references straight through the setters, so a copy and its source
     * share the same mutable java.util.Date instances; this holds for every Date field here.
     */
    private Date tsLoeschung;
    private Date tsErstellt;
    private int zifferSequenzP;
    private int zelleSequenzP;
    private String codeMM;
    private String codeAM;
    /**
     * EqualsBuilder compares this with BigDecimal.equals, which includes scale, so rows holding
     * 1.0 and 1.00 are unequal and may hash differently.
     */
    private BigDecimal nummerisch;
    private String weiche;
    private Date zeitstempel;
    private String codeDatentyp;
    private Date zeitraumVon;
    private Date zeitraumBis;
    private String text;
    private String uidErstellung;
    private String uidLoeschung;

    public int getSteuerjahr() {
        return steuerjahr;
    }

    public void setSteuerjahr(int steuerjahr) {
        this.steuerjahr = steuerjahr;
    }

    public int getZpvNummer() {
        return zpvNummer;
    }

    public void setZpvNummer(int zpvNummer) {
        this.zpvNummer = zpvNummer;
    }

    public int getFallId() {
        return fallId;
    }

    public void setFallId(int fallId) {
        this.fallId = fallId;
    }

    public int getDokument() {
        return dokument;
    }

    public void setDokument(int dokument) {
        this.dokument = dokument;
    }

    public int getLnDokument() {
        return lnDokument;
    }

    public void setLnDokument(int lnDokument) {
        this.lnDokument = lnDokument;
    }

    public int getLnDokumentAe() {
        return lnDokumentAe;
    }

    public void setLnDokumentAe(int lnDokumentAe) {
        this.lnDokumentAe = lnDokumentAe;
    }

    public int getZiffer() {
        return ziffer;
    }

    public void setZiffer(int ziffer) {
        this.ziffer = ziffer;
    }

    public int getZelle() {
        return zelle;
    }

    public void setZelle(int zelle) {
        this.zelle = zelle;
    }

    public int getLnZelle() {
        return lnZelle;
    }

    public void setLnZelle(int lnZelle) {
        this.lnZelle = lnZelle;
    }

    public Date getTsLoeschung() {
        return tsLoeschung;
    }

    public void setTsLoeschung(Date tsLoeschung) {
        this.tsLoeschung = tsLoeschung;
    }

    public Date getTsErstellt() {
        return tsErstellt;
    }

    public void setTsErstellt(Date tsErstellt) {
        this.tsErstellt = tsErstellt;
    }

    public int getZifferSequenzP() {
        return zifferSequenzP;
    }

    public void setZifferSequenzP(int zifferSequenzP) {
        this.zifferSequenzP = zifferSequenzP;
    }

    public int getZelleSequenzP() {
        return zelleSequenzP;
    }

    public void setZelleSequenzP(int zelleSequenzP) {
        this.zelleSequenzP = zelleSequenzP;
    }

    public String getCodeMM() {
        return codeMM;
    }

    public void setCodeMM(String codeMM) {
        this.codeMM = codeMM;
    }

    public String getCodeAM() {
        return codeAM;
    }

    public void setCodeAM(String codeAM) {
        this.codeAM = codeAM;
    }

    public BigDecimal getNummerisch() {
        return nummerisch;
    }

    public void setNummerisch(BigDecimal nummerisch) {
        this.nummerisch = nummerisch;
    }

    public String getWeiche() {
        return weiche;
    }

    public void setWeiche(String weiche) {
        this.weiche = weiche;
    }

    public Date getZeitstempel() {
        return zeitstempel;
    }

    public void setZeitstempel(Date zeitstempel) {
        this.zeitstempel = zeitstempel;
    }

    public String getCodeDatentyp() {
        return codeDatentyp;
    }

    public void setCodeDatentyp(String codeDatentyp) {
        this.codeDatentyp = codeDatentyp;
    }

    public Date getZeitraumVon() {
        return zeitraumVon;
    }

    public void setZeitraumVon(Date zeitraumVon) {
        this.zeitraumVon = zeitraumVon;
    }

    public Date getZeitraumBis() {
        return zeitraumBis;
    }

    public void setZeitraumBis(Date zeitraumBis) {
        this.zeitraumBis = zeitraumBis;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUidErstellung() {
        return uidErstellung;
    }

    public void setUidErstellung(String uidErstellung) {
        this.uidErstellung = uidErstellung;
    }

    public String getUidLoeschung() {
        return uidLoeschung;
    }

    public void setUidLoeschung(String uidLoeschung) {
        this.uidLoeschung = uidLoeschung;
    }

    @Override
    public String toString() {
        // Prints steuerjahr, zpvNummer, fallId, dokument, lnDokument, ziffer, zelle, codeDatentyp,
        // nummerisch, text, weiche and zeitstempel, each followed by "/" including the last, with
        // null objects shown as "null". A fresh object prints
        // "0/0/0/0/0/0/0/null/null/null/null/null/". The other 12 fields are left out, so two
        // unequal rows can print the same.
        StringBuffer sb = new StringBuffer();
        sb.append(steuerjahr).append("/");
        sb.append(zpvNummer).append("/");
        sb.append(fallId).append("/");
        sb.append(dokument).append("/");
        sb.append(lnDokument).append("/");
        sb.append(ziffer).append("/");
        sb.append(zelle).append("/");
        sb.append(codeDatentyp).append("/");
        sb.append(nummerisch).append("/");
        sb.append(text).append("/");
        sb.append(weiche).append("/");
        sb.append(zeitstempel).append("/");
        return sb.toString();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Creates a new instance and copies all 24 fields through the setters, so neither
        // super.clone() nor Cloneable is involved and nothing here throws
        // CloneNotSupportedException despite the throws clause. A field added to the class must
        // also be added here and in equals and hashCode.
        ZifferZelleDTO clone = new ZifferZelleDTO();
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
        clone.setUidErstellung(uidErstellung);
        clone.setUidLoeschung(uidLoeschung);
        return clone;
    }

    /**
     * Public way to copy a row: returns a full copy with only steuerjahr and fallId replaced. A
     * row with steuerjahr 1 and fallId 4, cloned with 2 and 5, keeps its zpvNummer, dokument,
     * ziffer, zelle and values.
     */
    public ZifferZelleDTO clone(int steuerjahr, int fallId) throws CloneNotSupportedException {
        ZifferZelleDTO clone = (ZifferZelleDTO) clone();
        clone.setSteuerjahr(steuerjahr);
        clone.setFallId(fallId);
        return clone;
    }

    /**
     * Like the two-argument overload, but also replaces zpvNummer and lnDokument; dokument,
     * ziffer, zelle and all value fields are kept, so the copy equals its source only if the new
     * keys match the old ones.
     */
    public ZifferZelleDTO clone(int steuerjahr, int zpvNummer, int fallId, int lnDokument)
        throws CloneNotSupportedException {
        ZifferZelleDTO clone = (ZifferZelleDTO) clone();
        clone.setSteuerjahr(steuerjahr);
        clone.setZpvNummer(zpvNummer);
        clone.setFallId(fallId);
        clone.setLnDokument(lnDokument);
        return clone;
    }

    @Override
    public int hashCode() {
        // Uses the same 24 fields as equals, so equal rows get equal hash codes. Changing any
        // field after the object is put in a HashSet, or used as a HashMap key, changes its hash,
        // and the entry can then no longer be found.
        return new HashCodeBuilder(17, 37)
            .append(this.codeAM)
            .append(this.codeDatentyp)
            .append(this.codeMM)
            .append(this.dokument)
            .append(this.fallId)
            .append(this.lnDokument)
            .append(this.lnDokumentAe)
            .append(this.lnZelle)
            .append(this.nummerisch)
            .append(this.steuerjahr)
            .append(this.text)
            .append(this.tsErstellt)
            .append(this.tsLoeschung)
            .append(this.uidErstellung)
            .append(this.uidLoeschung)
            .append(this.weiche)
            .append(this.zeitraumBis)
            .append(this.zeitraumVon)
            .append(this.zeitstempel)
            .append(this.zelle)
            .append(this.zelleSequenzP)
            .append(this.ziffer)
            .append(this.zifferSequenzP)
            .append(this.zpvNummer)
            .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The exact class is compared, so a subclass instance is never equal to a ZifferZelleDTO.
        if (obj.getClass() != getClass()) {
            return false;
        }
        ZifferZelleDTO rhs = (ZifferZelleDTO) obj;
        // Timestamps and uid fields count as well, so two rows that differ only in tsErstellt,
        // zeitstempel or uidErstellung are unequal; a copy re-keyed to another steuerjahr or
        // fallId is likewise unequal to its source.
        return new EqualsBuilder()
            .append(this.codeAM, rhs.codeAM)
            .append(this.codeDatentyp, rhs.codeDatentyp)
            .append(this.codeMM, rhs.codeMM)
            .append(this.dokument, rhs.dokument)
            .append(this.fallId, rhs.fallId)
            .append(this.lnDokument, rhs.lnDokument)
            .append(this.lnDokumentAe, rhs.lnDokumentAe)
            .append(this.lnZelle, rhs.lnZelle)
            .append(this.nummerisch, rhs.nummerisch)
            .append(this.steuerjahr, rhs.steuerjahr)
            .append(this.text, rhs.text)
            .append(this.tsErstellt, rhs.tsErstellt)
            .append(this.tsLoeschung, rhs.tsLoeschung)
            .append(this.uidErstellung, rhs.uidErstellung)
            .append(this.uidLoeschung, rhs.uidLoeschung)
            .append(this.weiche, rhs.weiche)
            .append(this.zeitraumBis, rhs.zeitraumBis)
            .append(this.zeitraumVon, rhs.zeitraumVon)
            .append(this.zeitstempel, rhs.zeitstempel)
            .append(this.zelle, rhs.zelle)
            .append(this.zelleSequenzP, rhs.zelleSequenzP)
            .append(this.ziffer, rhs.ziffer)
            .append(this.zifferSequenzP, rhs.zifferSequenzP)
            .append(this.zpvNummer, rhs.zpvNummer)
            .isEquals();
    }
}
