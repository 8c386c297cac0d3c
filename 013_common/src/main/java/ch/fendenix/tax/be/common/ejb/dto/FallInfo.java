/*
 * Holds descriptive data about one case as plain mutable properties: the Zivilstand and Konfession
 * codes for the person and the partner, gemeindeNummer, stammNummer, zpvNummerPartner, the
 * dossiertraeger and ehepartner strings, three dates and up to eight address lines. Every field
 * starts as null, and each setter stores its argument unchanged without any check. Callers
 * therefore fill in only what they know, and readers must expect null for anything that was never
 * set.
 */
package ch.fendenix.tax.be.common.ejb.dto;

import java.util.Date;

/**
 * Transfer object for information about a case.
 */
public class FallInfo {
    /**
     * No field is required, and no setter rejects null or empty values.
     */
    private String codeZivilstand = null;
    private String codeKonfession = null;
    private String codeKonfessionPartner = null;
    /**
     * Long rather than long, so an unknown municipality number stays null instead of becoming 0.
     */
    private Long gemeindeNummer = null;
    private String stammNummer = null;
    /**
     * Boxed like gemeindeNummer, so null means the partner number was never set, while 0 is a real
     * stored value.
     */
    private Long zpvNummerPartner = null;
    private String dossiertraeger = null;
    private String ehepartner = null;
    /**
     * The three Date fields keep the caller's object by reference, and the getters return that
     * same instance, so mutating it later also changes this object's state. Nothing checks that
     * dateSteuernKantonAb lies before dateSteuernKantonBis, or that either one is set.
     */
    private Date dateSteuernKantonAb = null;
    private Date dateSteuernKantonBis = null;
    private Date dateFallDatumBis = null;
    /**
     * These are eight separate fields rather than a list, and nothing requires them to be filled
     * in order. A gap is possible, for example adresse3 null while adresse4 is set, so consumers
     * must handle missing lines anywhere in the sequence.
     */
    private String adresse1 = null;
    private String adresse2 = null;
    private String adresse3 = null;
    private String adresse4 = null;
    private String adresse5 = null;
    private String adresse6 = null;
    private String adresse7 = null;
    private String adresse8 = null;

    public String getCodeZivilstand() {
        return codeZivilstand;
    }

    public void setCodeZivilstand(String codeZivilstand) {
        this.codeZivilstand = codeZivilstand;
    }

    public String getCodeKonfession() {
        return codeKonfession;
    }

    public void setCodeKonfession(String codeKonfession) {
        this.codeKonfession = codeKonfession;
    }

    public String getCodeKonfessionPartner() {
        return codeKonfessionPartner;
    }

    public void setCodeKonfessionPartner(String codeKonfessionPartner) {
        this.codeKonfessionPartner = codeKonfessionPartner;
    }

    public Long getGemeindeNummer() {
        return gemeindeNummer;
    }

    public void setGemeindeNummer(Long gemeindeNummer) {
        this.gemeindeNummer = gemeindeNummer;
    }

    public String getStammNummer() {
        return stammNummer;
    }

    public void setStammNummer(String stammNummer) {
        this.stammNummer = stammNummer;
    }

    public Long getZpvNummerPartner() {
        return zpvNummerPartner;
    }

    public void setZpvNummerPartner(Long zpvNummerPartner) {
        this.zpvNummerPartner = zpvNummerPartner;
    }

    public String getDossiertraeger() {
        return dossiertraeger;
    }

    public void setDossiertraeger(String dossiertraeger) {
        this.dossiertraeger = dossiertraeger;
    }

    public String getEhepartner() {
        return ehepartner;
    }

    public void setEhepartner(String ehepartner) {
        this.ehepartner = ehepartner;
    }

    public Date getDateSteuernKantonAb() {
        return dateSteuernKantonAb;
    }

    public void setDateSteuernKantonAb(Date dateSteuernKantonAb) {
        this.dateSteuernKantonAb = dateSteuernKantonAb;
    }

    public Date getDateSteuernKantonBis() {
        return dateSteuernKantonBis;
    }

    public void setDateSteuernKantonBis(Date dateSteuernKantonBis) {
        this.dateSteuernKantonBis = dateSteuernKantonBis;
    }

    public Date getDateFallDatumBis() {
        return dateFallDatumBis;
    }

    public void setDateFallDatumBis(Date dateFallDatumBis) {
        this.dateFallDatumBis = dateFallDatumBis;
    }

    public String getAdresse1() {
        return adresse1;
    }

    public void setAdresse1(String adresse1) {
        this.adresse1 = adresse1;
    }

    public String getAdresse2() {
        return adresse2;
    }

    public void setAdresse2(String adresse2) {
        this.adresse2 = adresse2;
    }

    public String getAdresse3() {
        return adresse3;
    }

    public void setAdresse3(String adresse3) {
        this.adresse3 = adresse3;
    }

    public String getAdresse4() {
        return adresse4;
    }

    public void setAdresse4(String adresse4) {
        this.adresse4 = adresse4;
    }

    public String getAdresse5() {
        return adresse5;
    }

    public void setAdresse5(String adresse5) {
        this.adresse5 = adresse5;
    }

    public String getAdresse6() {
        return adresse6;
    }

    public void setAdresse6(String adresse6) {
        this.adresse6 = adresse6;
    }

    public String getAdresse7() {
        return adresse7;
    }

    public void setAdresse7(String adresse7) {
        this.adresse7 = adresse7;
    }

    public String getAdresse8() {
        return adresse8;
    }

    public void setAdresse8(String adresse8) {
        this.adresse8 = adresse8;
    }
}
