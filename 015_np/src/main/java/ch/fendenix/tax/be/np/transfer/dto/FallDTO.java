package ch.fendenix.tax.be.np.transfer.dto;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Case record keyed by steuerjahr, zpvNummer and fallId, carrying tax periods, personal codes and
 * two sets of eight address lines.
 */
public class FallDTO {
	
	private int steuerjahr;
	private int zpvNummer;
	private int fallId;
	/**
	 * The Date fields are mutable objects shared by reference with whoever sets them; changing one
	 * outside changes this object and any clone.
	 */
	private Date fallDatum;
	private Date steuerKantonAb;
	private Date steuerKantonBis;
	private Date steuerBundAb;
	private Date steuerBundBis;
	/**
	 * Held as plain text and included in equals, hashCode and clone like every other field.
	 */
	private String passwort;
	private Date datumErfasst;
	private Date datumGeburt;
	private String codeSprache;
	private String codeZivilstand;
	private String codeKonfession;
	private String codeKonfessionPartner;
	/**
	 * Primitive int, so an absent value reads as 0; FallInfo holds the same value as a nullable
	 * Long.
	 */
	private int gemeindeNummer;
	private String stammNummer;
	/**
	 * Primitive int; 0 cannot be told apart from "no partner" in this class.
	 */
	private int zpvNummerPartner;
	private String dossiertraeger;
	private String partner;
	private String adresse1;
	private String adresse2;
	private String adresse3;
	private String adresse4;
	private String adresse5;
	private String adresse6;
	private String adresse7;
	private String adresse8;
	private String adresseVersand1;
	private String adresseVersand2;
	private String adresseVersand3;
	private String adresseVersand4;
	private String adresseVersand5;
	private String adresseVersand6;
	private String adresseVersand7;
	private String adresseVersand8;
	/**
	 * Set apart from fallDatum but handled like every other field in equals, hashCode and clone.
	 */
	private Date fallDatumBis;
	private String codeRolleFall;
	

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
	/**
	 * @return Returns the fallDatum.
	 */
	public Date getFallDatum() {
		return fallDatum;
	}
	/**
	 * @param fallDatum The fallDatum to set.
	 */
	public void setFallDatum(Date fallDatum) {
		this.fallDatum = fallDatum;
	}
	/**
	 * @return Returns the steuerKantonAb.
	 */
	public Date getSteuerKantonAb() {
		return steuerKantonAb;
	}
	/**
	 * @param steuerKantonAb The steuerKantonAb to set.
	 */
	public void setSteuerKantonAb(Date steuerKantonAb) {
		this.steuerKantonAb = steuerKantonAb;
	}
	/**
	 * @return Returns the steuerKantonBis.
	 */
	public Date getSteuerKantonBis() {
		return steuerKantonBis;
	}
	/**
	 * @param steuerKantonBis The steuerKantonBis to set.
	 */
	public void setSteuerKantonBis(Date steuerKantonBis) {
		this.steuerKantonBis = steuerKantonBis;
	}
	/**
	 * @return Returns the steuerBundAb.
	 */
	public Date getSteuerBundAb() {
		return steuerBundAb;
	}
	/**
	 * @param steuerBundAb The steuerBundAb to set.
	 */
	public void setSteuerBundAb(Date steuerBundAb) {
		this.steuerBundAb = steuerBundAb;
	}
	/**
	 * @return Returns the steuerBundBis.
	 */
	public Date getSteuerBundBis() {
		return steuerBundBis;
	}
	/**
	 * @param steuerBundBis The steuerBundBis to set.
	 */
	public void setSteuerBundBis(Date steuerBundBis) {
		this.steuerBundBis = steuerBundBis;
	}
	/**
	 * @return Returns the passwort.
	 */
	public String getPasswort() {
		return passwort;
	}
	/**
	 * @param passwort The passwort to set.
	 */
	public void setPasswort(String passwort) {
		this.passwort = passwort;
	}
	/**
	 * @return Returns the datumErfasst.
	 */
	public Date getDatumErfasst() {
		return datumErfasst;
	}
	/**
	 * @param datumErfasst The datumErfasst to set.
	 */
	public void setDatumErfasst(Date datumErfasst) {
		this.datumErfasst = datumErfasst;
	}
	/**
	 * @return Returns the datumGeburt.
	 */
	public Date getDatumGeburt() {
		return datumGeburt;
	}
	/**
	 * @param datumGeburt The datumGeburt to set.
	 */
	public void setDatumGeburt(Date datumGeburt) {
		this.datumGeburt = datumGeburt;
	}
	/**
	 * @return Returns the codeSprache.
	 */
	public String getCodeSprache() {
		return codeSprache;
	}
	/**
	 * @param codeSprache The codeSprache to set.
	 */
	public void setCodeSprache(String codeSprache) {
		this.codeSprache = codeSprache;
	}
	/**
	 * @return Returns the codeZivilstand.
	 */
	public String getCodeZivilstand() {
		return codeZivilstand;
	}
	/**
	 * @param codeZivilstand The codeZivilstand to set.
	 */
	public void setCodeZivilstand(String codeZivilstand) {
		this.codeZivilstand = codeZivilstand;
	}
	/**
	 * @return Returns the codeKonfession.
	 */
	public String getCodeKonfession() {
		return codeKonfession;
	}
	/**
	 * @param codeKonfession The codeKonfession to set.
	 */
	public void setCodeKonfession(String codeKonfession) {
		this.codeKonfession = codeKonfession;
	}
	/**
	 * @return Returns the codeKonfessionPartner.
	 */
	public String getCodeKonfessionPartner() {
		return codeKonfessionPartner;
	}
	/**
	 * @param codeKonfessionPartner The codeKonfessionPartner to set.
	 */
	public void setCodeKonfessionPartner(String codeKonfessionPartner) {
		this.codeKonfessionPartner = codeKonfessionPartner;
	}
	/**
	 * @return Returns the gemeindeNummer.
	 */
	public int getGemeindeNummer() {
		return gemeindeNummer;
	}
	/**
	 * @param gemeindeNummer The gemeindeNummer to set.
	 */
	public void setGemeindeNummer(int gemeindeNummer) {
		this.gemeindeNummer = gemeindeNummer;
	}
	/**
	 * @return Returns the stammNummer.
	 */
	public String getStammNummer() {
		return stammNummer;
	}
	/**
	 * @param stammNummer The stammNummer to set.
	 */
	public void setStammNummer(String stammNummer) {
		this.stammNummer = stammNummer;
	}
	/**
	 * @return Returns the zpvNummerPartner.
	 */
	public int getZpvNummerPartner() {
		return zpvNummerPartner;
	}
	/**
	 * @param zpvNummerPartner The zpvNummerPartner to set.
	 */
	public void setZpvNummerPartner(int zpvNummerPartner) {
		this.zpvNummerPartner = zpvNummerPartner;
	}
	/**
	 * @return Returns the dossiertraeger.
	 */
	public String getDossiertraeger() {
		return dossiertraeger;
	}
	/**
	 * @param dossiertraeger The dossiertraeger to set.
	 */
	public void setDossiertraeger(String dossiertraeger) {
		this.dossiertraeger = dossiertraeger;
	}
	/**
	 * @return Returns the partner.
	 */
	public String getPartner() {
		return partner;
	}
	/**
	 * @param partner The partner to set.
	 */
	public void setPartner(String partner) {
		this.partner = partner;
	}
	/**
	 * @return Returns the adresse1.
	 */
	public String getAdresse1() {
		return adresse1;
	}
	/**
	 * @param adresse1 The adresse1 to set.
	 */
	public void setAdresse1(String adresse1) {
		this.adresse1 = adresse1;
	}
	/**
	 * @return Returns the adresse2.
	 */
	public String getAdresse2() {
		return adresse2;
	}
	/**
	 * @param adresse2 The adresse2 to set.
	 */
	public void setAdresse2(String adresse2) {
		this.adresse2 = adresse2;
	}
	/**
	 * @return Returns the adresse3.
	 */
	public String getAdresse3() {
		return adresse3;
	}
	/**
	 * @param adresse3 The adresse3 to set.
	 */
	public void setAdresse3(String adresse3) {
		this.adresse3 = adresse3;
	}
	/**
	 * @return Returns the adresse4.
	 */
	public String getAdresse4() {
		return adresse4;
	}
	/**
	 * @param adresse4 The adresse4 to set.
	 */
	public void setAdresse4(String adresse4) {
		this.adresse4 = adresse4;
	}
	/**
	 * @return Returns the adresse5.
	 */
	public String getAdresse5() {
		return adresse5;
	}
	/**
	 * @param adresse5 The adresse5 to set.
	 */
	public void setAdresse5(String adresse5) {
		this.adresse5 = adresse5;
	}
	/**
	 * @return Returns the adresse6.
	 */
	public String getAdresse6() {
		return adresse6;
	}
	/**
	 * @param adresse6 The adresse6 to set.
	 */
	public void setAdresse6(String adresse6) {
		this.adresse6 = adresse6;
	}
	/**
	 * @return Returns the adresse7.
	 */
	public String getAdresse7() {
		return adresse7;
	}
	/**
	 * @param adresse7 The adresse7 to set.
	 */
	public void setAdresse7(String adresse7) {
		this.adresse7 = adresse7;
	}
	/**
	 * @return Returns the adresse8.
	 */
	public String getAdresse8() {
		return adresse8;
	}
	/**
	 * @param adresse8 The adresse8 to set.
	 */
	public void setAdresse8(String adresse8) {
		this.adresse8 = adresse8;
	}
	/**
	 * @return Returns the adresseVersand1.
	 */
	public String getAdresseVersand1() {
		return adresseVersand1;
	}
	/**
	 * @param adresseVersand1 The adresseVersand1 to set.
	 */
	public void setAdresseVersand1(String adresseVersand1) {
		this.adresseVersand1 = adresseVersand1;
	}
	/**
	 * @return Returns the adresseVersand2.
	 */
	public String getAdresseVersand2() {
		return adresseVersand2;
	}
	/**
	 * @param adresseVersand2 The adresseVersand2 to set.
	 */
	public void setAdresseVersand2(String adresseVersand2) {
		this.adresseVersand2 = adresseVersand2;
	}
	/**
	 * @return Returns the adresseVersand3.
	 */
	public String getAdresseVersand3() {
		return adresseVersand3;
	}
	/**
	 * @param adresseVersand3 The adresseVersand3 to set.
	 */
	public void setAdresseVersand3(String adresseVersand3) {
		this.adresseVersand3 = adresseVersand3;
	}
	/**
	 * @return Returns the adresseVersand4.
	 */
	public String getAdresseVersand4() {
		return adresseVersand4;
	}
	/**
	 * @param adresseVersand4 The adresseVersand4 to set.
	 */
	public void setAdresseVersand4(String adresseVersand4) {
		this.adresseVersand4 = adresseVersand4;
	}
	/**
	 * @return Returns the adresseVersand5.
	 */
	public String getAdresseVersand5() {
		return adresseVersand5;
	}
	/**
	 * @param adresseVersand5 The adresseVersand5 to set.
	 */
	public void setAdresseVersand5(String adresseVersand5) {
		this.adresseVersand5 = adresseVersand5;
	}
	/**
	 * @return Returns the adresseVersand6.
	 */
	public String getAdresseVersand6() {
		return adresseVersand6;
	}
	/**
	 * @param adresseVersand6 The adresseVersand6 to set.
	 */
	public void setAdresseVersand6(String adresseVersand6) {
		this.adresseVersand6 = adresseVersand6;
	}
	/**
	 * @return Returns the adresseVersand7.
	 */
	public String getAdresseVersand7() {
		return adresseVersand7;
	}
	/**
	 * @param adresseVersand7 The adresseVersand7 to set.
	 */
	public void setAdresseVersand7(String adresseVersand7) {
		this.adresseVersand7 = adresseVersand7;
	}
	/**
	 * @return Returns the adresseVersand8.
	 */
	public String getAdresseVersand8() {
		return adresseVersand8;
	}
	/**
	 * @param adresseVersand8 The adresseVersand8 to set.
	 */
	public void setAdresseVersand8(String adresseVersand8) {
		this.adresseVersand8 = adresseVersand8;
	}
	/**
	 * @return Returns the fallDatumBis.
	 */
	public Date getFallDatumBis() {
		return fallDatumBis;
	}
	/**
	 * @param fallDatumBis The fallDatumBis to set.
	 */
	public void setFallDatumBis(Date fallDatumBis) {
		this.fallDatumBis = fallDatumBis;
	}
	/**
	 * @return Returns the codeRolleFall.
	 */
	public String getCodeRolleFall() {
		return codeRolleFall;
	}
	/**
	 * @param codeRolleFall The codeRolleFall to set.
	 */
	public void setCodeRolleFall(String codeRolleFall) {
		this.codeRolleFall = codeRolleFall;
	}
	
	/*
	 * HashCodeBuilder based hashCode over all properties
	 */
	public int hashCode() {
	   // Covers all 38 fields in alphabetical order, the same set that equals compares; keep the
	   // two lists in step when fields change.
	   return new HashCodeBuilder(17, 37).append(adresse1).append(adresse2).append(adresse3).append(adresse4).append(adresse5).append(adresse6).append(adresse7).append(adresse8).append(adresseVersand1).append(adresseVersand2).
		  		append(adresseVersand3).append(adresseVersand4).append(adresseVersand5).append(adresseVersand6).append(adresseVersand7).append(adresseVersand8).append(codeKonfession).append(codeKonfessionPartner).append(codeRolleFall).
		  		append(codeSprache).append(codeZivilstand).append(datumErfasst).append(datumGeburt).append(dossiertraeger).append(fallDatum).append(fallDatumBis).append(fallId).append(gemeindeNummer).append(partner).append(passwort).
		  		append(stammNummer).append(steuerBundAb).append(steuerBundBis).append(steuerKantonAb).append(steuerKantonBis).append(steuerjahr).append(zpvNummer).append(zpvNummerPartner).toHashCode();
	} /* hashCode() */

	/*
	 * EqualsBuilder based equals over all properties
	 */
	public boolean equals(Object obj) {
	   if (obj == null) 
	   		return false;
	   if (obj == this)
	      	return true;
	   // Exact class match keeps equals symmetric if a subclass ever adds fields.
	   if (obj.getClass() != getClass()) {
	      	return false;
	   }

	   FallDTO rhs = (FallDTO) obj;
	   // Date fields are compared with Date.equals, so two dates differing by one millisecond make
	   // the objects unequal.
	   return new EqualsBuilder().append(adresse1, rhs.adresse1).append(adresse2, rhs.adresse2).append(adresse3, rhs.adresse3).append(adresse4, rhs.adresse4).append(adresse5, rhs.adresse5).append(adresse6, rhs.adresse6).
	  	  		append(adresse7, rhs.adresse7).append(adresse8, rhs.adresse8).append(adresseVersand1, rhs.adresseVersand1).append(adresseVersand2, rhs.adresseVersand2).append(adresseVersand3, rhs.adresseVersand3).append(adresseVersand4, rhs.adresseVersand4).
	  	  		append(adresseVersand5, rhs.adresseVersand5).append(adresseVersand6, rhs.adresseVersand6).append(adresseVersand7, rhs.adresseVersand7).append(adresseVersand8, rhs.adresseVersand8).append(codeKonfession, rhs.codeKonfession).append(codeKonfessionPartner, rhs.codeKonfessionPartner).
	  	  		append(codeRolleFall, rhs.codeRolleFall).append(codeSprache, rhs.codeSprache).append(codeZivilstand, rhs.codeZivilstand).append(datumErfasst, rhs.datumErfasst).append(datumGeburt, rhs.datumGeburt).append(dossiertraeger, rhs.dossiertraeger).
	  	  		append(fallDatum, rhs.fallDatum).append(fallDatumBis, rhs.fallDatumBis).append(fallId, rhs.fallId).append(gemeindeNummer, rhs.gemeindeNummer).append(partner, rhs.partner).append(passwort, rhs.passwort).append(stammNummer, rhs.stammNummer).
	  	  		append(steuerBundAb, rhs.steuerBundAb).append(steuerBundBis, rhs.steuerBundBis).append(steuerKantonAb, rhs.steuerKantonAb).append(steuerKantonBis, rhs.steuerKantonBis).append(steuerjahr, rhs.steuerjahr).append(zpvNummer, rhs.zpvNummer).
	  	  		append(zpvNummerPartner, rhs.zpvNummerPartner).isEquals();
	} /* equals(Object obj) */

	
	/*
	 * Create shallow copy of own object
	 * 
	 * @return FallDTO - shallow copy of object
	 * @throws CloneNotSupportedException
	 */
	protected Object clone() throws CloneNotSupportedException {
		
		// create shallow copy
		FallDTO clone = new FallDTO();
		
		// copy all properties by reference
		clone.setSteuerjahr(this.steuerjahr);
		// Copies every field by reference, so strings stay shared and the Date instances are the
		// same objects as in the source; mutating a date on the clone mutates the original.
		clone.setZpvNummer(this.zpvNummer);
		clone.setFallId(this.fallId);
		clone.setFallDatum(this.fallDatum);
		clone.setSteuerKantonAb(this.steuerKantonAb);
		clone.setSteuerKantonBis(this.steuerKantonBis);
		clone.setSteuerBundAb(this.steuerBundAb);
		clone.setSteuerBundBis(this.steuerBundBis);
		// The password is carried into the copy unchanged.
		clone.setPasswort(this.passwort);
		clone.setDatumErfasst(this.datumErfasst);
		clone.setDatumGeburt(this.datumGeburt);
		clone.setCodeSprache(this.codeSprache);
		clone.setCodeZivilstand(this.codeZivilstand);
		clone.setCodeKonfession(this.codeKonfession);
		clone.setCodeKonfessionPartner(this.codeKonfessionPartner);
		clone.setGemeindeNummer(this.gemeindeNummer);
		clone.setStammNummer(this.stammNummer);
		clone.setZpvNummerPartner(this.zpvNummerPartner);
		clone.setDossiertraeger(this.dossiertraeger);
		clone.setPartner(this.partner);
		clone.setAdresse1(this.adresse1);
		clone.setAdresse2(this.adresse2);
		clone.setAdresse3(this.adresse3);
		clone.setAdresse4(this.adresse4);
		clone.setAdresse5(this.adresse5);
		clone.setAdresse6(this.adresse6);
		clone.setAdresse7(this.adresse7);
		clone.setAdresse8(this.adresse8);
		clone.setAdresseVersand1(this.adresseVersand1);
		clone.setAdresseVersand2(this.adresseVersand2);
		clone.setAdresseVersand3(this.adresseVersand3);
		clone.setAdresseVersand4(this.adresseVersand4);
		clone.setAdresseVersand5(this.adresseVersand5);
		clone.setAdresseVersand6(this.adresseVersand6);
		clone.setAdresseVersand7(this.adresseVersand7);
		clone.setAdresseVersand8(this.adresseVersand8);
		clone.setFallDatumBis(this.fallDatumBis);
		// Every one of the 38 fields must be listed here; a new field left out of this list
		// silently comes back as null or 0 in the copy.
		clone.setCodeRolleFall(this.codeRolleFall);
		
		// return shallow cloned object
		return clone;
 
	} /* clone() */

	/*
	 * Create copy of this object with the given key values
	 * 
	 * @param steuerjahrZ
	 * @param zpvNummerZ
	 * @param fallIdZ 
	 * @return FallDTO
	 * @throws CloneNotSupportedException
	 */
	public FallDTO clone(int steuerjahrZ, int zpvNummerZ, int fallIdZ) throws CloneNotSupportedException {
		
		// shallow copy
		FallDTO clone = (FallDTO) this.clone();
		// override key properties
		clone.setSteuerjahr(steuerjahrZ);
		// Only the key fields are replaced; dates, codes and addresses stay shared with the source
		// object.
		clone.setZpvNummer(zpvNummerZ);				
		clone.setFallId(fallIdZ);
		
		// The result never equals the source unless the new key values match the old ones, because
		// equals includes the key fields.
		return clone;
		
	} /* clone(int, int, int) */
	
}
