/*
 * Mutable record for a case keyed by steuerjahr, zpvNummer and fallId, holding a required
 * fallDatum plus the steuerKanton and steuerBund Ab/Bis dates, code strings, partner values and
 * two blocks of eight address lines. Only fallDatum is enforced non-null, in both the constructor
 * and its setter; every other reference field starts null and the int fields start at 0. equals,
 * hashCode and clone each cover all 38 fields, and cloneInto builds on clone to copy a case under
 * a different key.
 */
package ch.fendenix.tax.be.common.ejb.dto;

import java.util.Date;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Any field added here must also be added to hashCode, equals and clone, or clones will lose it
 * and instances differing only in it will compare equal.
 */
public class FallDTO {

	private int steuerjahr;
	private int zpvNummer;
	private int fallId;

	/**
	 * Required: the constructor and setFallDatum both pass it through Objects.requireNonNull,
	 * which throws NullPointerException on null, so getFallDatum can promise a non-null result.
	 */
	@Nonnull
	private Date fallDatum;
	/**
	 * The setters accept each of these four dates independently, including null; no check orders
	 * an Ab date against its Bis date.
	 */
	@Nullable
	private Date steuerKantonAb = null;
	@Nullable
	private Date steuerKantonBis = null;
	@Nullable
	private Date steuerBundAb = null;
	@Nullable
	private Date steuerBundBis = null;
	/**
	 * Stored as given and included in equals and hashCode like every other field, so two cases
	 * differing only in passwort are unequal.
	 */
	@Nullable
	private String passwort = null;
	@Nullable
	private Date datumErfasst = null;
	@Nullable
	private Date datumGeburt = null;
	@Nullable
	private String codeSprache = null;
	@Nullable
	private String codeZivilstand = null;
	@Nullable
	private String codeKonfession = null;
	@Nullable
	private String codeKonfessionPartner = null;
	/**
	 * Primitive int, so an unset value reads as 0 rather than null and cannot be told apart from
	 * an explicit 0.
	 */
	private int gemeindeNummer;
	@Nullable
	private String stammNummer = null;
	/**
	 * Also a primitive int defaulting to 0, so a case whose partner number was never set reports
	 * 0.
	 */
	private int zpvNummerPartner;
	@Nullable
	private String dossiertraeger = null;
	@Nullable
	private String partner = null;
	/**
	 * adresse1 through adresse8 are eight independent nullable lines; nothing shifts or compacts
	 * them, so a null line may sit between filled ones.
	 */
	@Nullable
	private String adresse1 = null;
	@Nullable
	private String adresse2 = null;
	@Nullable
	private String adresse3 = null;
	@Nullable
	private String adresse4 = null;
	@Nullable
	private String adresse5 = null;
	@Nullable
	private String adresse6 = null;
	@Nullable
	private String adresse7 = null;
	@Nullable
	private String adresse8 = null;
	/**
	 * adresseVersand1 through adresseVersand8 form a second, separate block of eight lines,
	 * handled the same way and copied, compared and hashed alongside the first.
	 */
	@Nullable
	private String adresseVersand1 = null;
	@Nullable
	private String adresseVersand2 = null;
	@Nullable
	private String adresseVersand3 = null;
	@Nullable
	private String adresseVersand4 = null;
	@Nullable
	private String adresseVersand5 = null;
	@Nullable
	private String adresseVersand6 = null;
	@Nullable
	private String adresseVersand7 = null;
	@Nullable
	private String adresseVersand8 = null;
	@Nullable
	private Date fallDatumBis = null;
	@Nullable
	private String codeRolleFall = null;

	/**
	 * Takes the three key ints and fallDatum, the only values the object cannot do without; all
	 * other fields are set afterwards through setters. A null fallDatum fails here with
	 * NullPointerException before the object can be used.
	 */
	public FallDTO(int steuerjahr, int zpvNummer, int fallId, @Nonnull Date fallDatum) {
		this.steuerjahr = steuerjahr;
		this.zpvNummer = zpvNummer;
		this.fallId = fallId;
		this.fallDatum = Objects.requireNonNull(fallDatum);
	}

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
		// Changing steuerjahr, zpvNummer or fallId changes equals and hashCode, so an instance
		// must not be altered this way while it is a HashMap key or sits in a HashSet.
		this.fallId = fallId;
	}

	@Nonnull
	public Date getFallDatum() {
		return fallDatum;
	}

	public void setFallDatum(@Nonnull Date fallDatum) {
		// Same null guard as the constructor, so the non-null rule still holds after construction;
		// the Date is kept by reference, not copied.
		this.fallDatum = Objects.requireNonNull(fallDatum);
	}

	@Nullable
	public Date getSteuerKantonAb() {
		return steuerKantonAb;
	}

	public void setSteuerKantonAb(@Nullable Date steuerKantonAb) {
		// Like every Date setter here, the reference is stored as is, so later changes to the
		// passed Date object appear through the getter and in equals and hashCode.
		this.steuerKantonAb = steuerKantonAb;
	}

	@Nullable
	public Date getSteuerKantonBis() {
		return steuerKantonBis;
	}

	public void setSteuerKantonBis(@Nullable Date steuerKantonBis) {
		this.steuerKantonBis = steuerKantonBis;
	}

	@Nullable
	public Date getSteuerBundAb() {
		return steuerBundAb;
	}

	public void setSteuerBundAb(@Nullable Date steuerBundAb) {
		this.steuerBundAb = steuerBundAb;
	}

	@Nullable
	public Date getSteuerBundBis() {
		return steuerBundBis;
	}

	public void setSteuerBundBis(@Nullable Date steuerBundBis) {
		this.steuerBundBis = steuerBundBis;
	}

	@Nullable
	public String getPasswort() {
		return passwort;
	}

	public void setPasswort(@Nullable String passwort) {
		this.passwort = passwort;
	}

	@Nullable
	public Date getDatumErfasst() {
		return datumErfasst;
	}

	public void setDatumErfasst(@Nullable Date datumErfasst) {
		this.datumErfasst = datumErfasst;
	}

	@Nullable
	public Date getDatumGeburt() {
		return datumGeburt;
	}

	public void setDatumGeburt(@Nullable Date datumGeburt) {
		this.datumGeburt = datumGeburt;
	}

	@Nullable
	public String getCodeSprache() {
		return codeSprache;
	}

	public void setCodeSprache(@Nullable String codeSprache) {
		this.codeSprache = codeSprache;
	}

	@Nullable
	public String getCodeZivilstand() {
		return codeZivilstand;
	}

	public void setCodeZivilstand(@Nullable String codeZivilstand) {
		this.codeZivilstand = codeZivilstand;
	}

	@Nullable
	public String getCodeKonfession() {
		return codeKonfession;
	}

	public void setCodeKonfession(@Nullable String codeKonfession) {
		this.codeKonfession = codeKonfession;
	}

	@Nullable
	public String getCodeKonfessionPartner() {
		return codeKonfessionPartner;
	}

	public void setCodeKonfessionPartner(@Nullable String codeKonfessionPartner) {
		this.codeKonfessionPartner = codeKonfessionPartner;
	}

	public int getGemeindeNummer() {
		return gemeindeNummer;
	}

	public void setGemeindeNummer(int gemeindeNummer) {
		this.gemeindeNummer = gemeindeNummer;
	}

	@Nullable
	public String getStammNummer() {
		return stammNummer;
	}

	public void setStammNummer(@Nullable String stammNummer) {
		this.stammNummer = stammNummer;
	}

	public int getZpvNummerPartner() {
		return zpvNummerPartner;
	}

	public void setZpvNummerPartner(int zpvNummerPartner) {
		this.zpvNummerPartner = zpvNummerPartner;
	}

	@Nullable
	public String getDossiertraeger() {
		return dossiertraeger;
	}

	public void setDossiertraeger(@Nullable String dossiertraeger) {
		this.dossiertraeger = dossiertraeger;
	}

	@Nullable
	public String getPartner() {
		return partner;
	}

	public void setPartner(@Nullable String partner) {
		this.partner = partner;
	}

	@Nullable
	public String getAdresse1() {
		return adresse1;
	}

	public void setAdresse1(@Nullable String adresse1) {
		this.adresse1 = adresse1;
	}

	@Nullable
	public String getAdresse2() {
		return adresse2;
	}

	public void setAdresse2(@Nullable String adresse2) {
		this.adresse2 = adresse2;
	}

	@Nullable
	public String getAdresse3() {
		return adresse3;
	}

	public void setAdresse3(@Nullable String adresse3) {
		this.adresse3 = adresse3;
	}

	@Nullable
	public String getAdresse4() {
		return adresse4;
	}

	public void setAdresse4(@Nullable String adresse4) {
		this.adresse4 = adresse4;
	}

	@Nullable
	public String getAdresse5() {
		return adresse5;
	}

	public void setAdresse5(@Nullable String adresse5) {
		this.adresse5 = adresse5;
	}

	@Nullable
	public String getAdresse6() {
		return adresse6;
	}

	public void setAdresse6(@Nullable String adresse6) {
		this.adresse6 = adresse6;
	}

	@Nullable
	public String getAdresse7() {
		return adresse7;
	}

	public void setAdresse7(@Nullable String adresse7) {
		this.adresse7 = adresse7;
	}

	@Nullable
	public String getAdresse8() {
		return adresse8;
	}

	public void setAdresse8(@Nullable String adresse8) {
		this.adresse8 = adresse8;
	}

	@Nullable
	public String getAdresseVersand1() {
		return adresseVersand1;
	}

	public void setAdresseVersand1(@Nullable String adresseVersand1) {
		this.adresseVersand1 = adresseVersand1;
	}

	@Nullable
	public String getAdresseVersand2() {
		return adresseVersand2;
	}

	public void setAdresseVersand2(@Nullable String adresseVersand2) {
		this.adresseVersand2 = adresseVersand2;
	}

	@Nullable
	public String getAdresseVersand3() {
		return adresseVersand3;
	}

	public void setAdresseVersand3(@Nullable String adresseVersand3) {
		this.adresseVersand3 = adresseVersand3;
	}

	@Nullable
	public String getAdresseVersand4() {
		return adresseVersand4;
	}

	public void setAdresseVersand4(@Nullable String adresseVersand4) {
		this.adresseVersand4 = adresseVersand4;
	}

	@Nullable
	public String getAdresseVersand5() {
		return adresseVersand5;
	}

	public void setAdresseVersand5(@Nullable String adresseVersand5) {
		this.adresseVersand5 = adresseVersand5;
	}

	@Nullable
	public String getAdresseVersand6() {
		return adresseVersand6;
	}

	public void setAdresseVersand6(@Nullable String adresseVersand6) {
		this.adresseVersand6 = adresseVersand6;
	}

	@Nullable
	public String getAdresseVersand7() {
		return adresseVersand7;
	}

	public void setAdresseVersand7(@Nullable String adresseVersand7) {
		this.adresseVersand7 = adresseVersand7;
	}

	@Nullable
	public String getAdresseVersand8() {
		return adresseVersand8;
	}

	public void setAdresseVersand8(@Nullable String adresseVersand8) {
		this.adresseVersand8 = adresseVersand8;
	}

	@Nullable
	public Date getFallDatumBis() {
		return fallDatumBis;
	}

	public void setFallDatumBis(@Nullable Date fallDatumBis) {
		this.fallDatumBis = fallDatumBis;
	}

	@Nullable
	public String getCodeRolleFall() {
		return codeRolleFall;
	}

	public void setCodeRolleFall(@Nullable String codeRolleFall) {
		this.codeRolleFall = codeRolleFall;
	}

	@Override
	public int hashCode() {
		// Starts at 17 and, for each append in turn, multiplies by 37 and adds the field's hash,
		// with a null reference adding 0; for example, with adresse1 null the first step gives 17
		// * 37 + 0 = 629. Dates contribute Date.hashCode, so mutating a held Date changes this
		// value.
		return new HashCodeBuilder(17, 37).
			append(adresse1).
			append(adresse2).
			append(adresse3).
			append(adresse4).
			append(adresse5).
			append(adresse6).
			append(adresse7).
			append(adresse8).
			append(adresseVersand1).
			append(adresseVersand2).
			append(adresseVersand3).
			append(adresseVersand4).
			append(adresseVersand5).
			append(adresseVersand6).
			append(adresseVersand7).
			append(adresseVersand8).
			append(codeKonfession).
			append(codeKonfessionPartner).
			append(codeRolleFall).
			append(codeSprache).
			append(codeZivilstand).
			append(datumErfasst).
			append(datumGeburt).
			append(dossiertraeger).
			append(fallDatum).
			append(fallDatumBis).
			append(fallId).
			append(gemeindeNummer).
			append(partner).
			append(passwort).
			append(stammNummer).
			append(steuerBundAb).
			append(steuerBundBis).
			append(steuerKantonAb).
			append(steuerKantonBis).
			append(steuerjahr).
			append(zpvNummer).
			append(zpvNummerPartner).
			toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Exact class comparison, so a subclass instance never equals a FallDTO and equals stays
		// symmetric across subclasses.
		if (obj.getClass() != getClass()) {
			return false;
		}
		FallDTO rhs = (FallDTO)obj;
		// Compares the same 38 fields as hashCode, so equal objects hash alike; String and Date
		// fields use their equals methods, two nulls count as equal, and null against a non-null
		// value makes the result false.
		return new EqualsBuilder()
			.append(adresse1, rhs.adresse1)
			.append(adresse2, rhs.adresse2)
			.append(adresse3, rhs.adresse3)
			.append(adresse4, rhs.adresse4)
			.append(adresse5, rhs.adresse5)
			.append(adresse6, rhs.adresse6)
			.append(adresse7, rhs.adresse7)
			.append(adresse8, rhs.adresse8)
			.append(adresseVersand1, rhs.adresseVersand1)
			.append(adresseVersand2, rhs.adresseVersand2)
			.append(adresseVersand3, rhs.adresseVersand3)
			.append(adresseVersand4, rhs.adresseVersand4)
			.append(adresseVersand5, rhs.adresseVersand5)
			.append(adresseVersand6, rhs.adresseVersand6)
			.append(adresseVersand7, rhs.adresseVersand7)
			.append(adresseVersand8, rhs.adresseVersand8)
			.append(codeKonfession, rhs.codeKonfession)
			.append(codeKonfessionPartner, rhs.codeKonfessionPartner)
			.append(codeRolleFall, rhs.codeRolleFall)
			.append(codeSprache, rhs.codeSprache)
			.append(codeZivilstand, rhs.codeZivilstand)
			.append(datumErfasst, rhs.datumErfasst)
			.append(datumGeburt, rhs.datumGeburt)
			.append(dossiertraeger, rhs.dossiertraeger)
			.append(fallDatum, rhs.fallDatum)
			.append(fallDatumBis, rhs.fallDatumBis)
			.append(fallId, rhs.fallId)
			.append(gemeindeNummer, rhs.gemeindeNummer)
			.append(partner, rhs.partner)
			.append(passwort, rhs.passwort)
			.append(stammNummer, rhs.stammNummer)
			.append(steuerBundAb, rhs.steuerBundAb)
			.append(steuerBundBis, rhs.steuerBundBis)
			.append(steuerKantonAb, rhs.steuerKantonAb)
			.append(steuerKantonBis, rhs.steuerKantonBis)
			.append(steuerjahr, rhs.steuerjahr)
			.append(zpvNummer, rhs.zpvNummer)
			.append(zpvNummerPartner, rhs.zpvNummerPartner)
			.isEquals();
	}

	/**
	 * Copies all fields into a new instance instead of using Object.clone().
	 *
	 * @return a new clone of this object
	 */
	@SuppressWarnings("OverriddenMethodCallDuringObjectConstruction")
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Passes the key fields and fallDatum through the constructor, which reruns the non-null
		// check, then copies the other 34 fields with setters. The copy is shallow: both objects
		// end up holding the same Date instances.
		FallDTO clone = new FallDTO(steuerjahr, zpvNummer, fallId, fallDatum);

		clone.setSteuerKantonAb(steuerKantonAb);
		clone.setSteuerKantonBis(steuerKantonBis);
		clone.setSteuerBundAb(steuerBundAb);
		clone.setSteuerBundBis(steuerBundBis);
		clone.setPasswort(passwort);
		clone.setDatumErfasst(datumErfasst);
		clone.setDatumGeburt(datumGeburt);
		clone.setCodeSprache(codeSprache);
		clone.setCodeZivilstand(codeZivilstand);
		clone.setCodeKonfession(codeKonfession);
		clone.setCodeKonfessionPartner(codeKonfessionPartner);
		clone.setGemeindeNummer(gemeindeNummer);
		clone.setStammNummer(stammNummer);
		clone.setZpvNummerPartner(zpvNummerPartner);
		clone.setDossiertraeger(dossiertraeger);
		clone.setPartner(partner);
		clone.setAdresse1(adresse1);
		clone.setAdresse2(adresse2);
		clone.setAdresse3(adresse3);
		clone.setAdresse4(adresse4);
		clone.setAdresse5(adresse5);
		clone.setAdresse6(adresse6);
		clone.setAdresse7(adresse7);
		clone.setAdresse8(adresse8);
		clone.setAdresseVersand1(adresseVersand1);
		clone.setAdresseVersand2(adresseVersand2);
		clone.setAdresseVersand3(adresseVersand3);
		clone.setAdresseVersand4(adresseVersand4);
		clone.setAdresseVersand5(adresseVersand5);
		clone.setAdresseVersand6(adresseVersand6);
		clone.setAdresseVersand7(adresseVersand7);
		clone.setAdresseVersand8(adresseVersand8);
		clone.setFallDatumBis(fallDatumBis);
		clone.setCodeRolleFall(codeRolleFall);

		return clone;
	}

	/**
	 * Clones this object and sets the given key fields on the clone.
	 *
	 * @return a new clone of this object
	 */
	public FallDTO cloneInto(int otherSteuerjahr, int otherZpvNummer, int otherFallId) {
		// clone() declares a checked CloneNotSupportedException that its body never throws;
		// wrapping it here lets callers use cloneInto without a throws clause.
		final FallDTO clone;
		try {
			clone = (FallDTO) clone();
		} catch (CloneNotSupportedException e) {
			// Reached only if a subclass override of clone() throws; the original exception is
			// kept as the cause.
			throw new IllegalStateException("Should not see me", e);
		}

		// Overwrites the copied key fields after cloning, so the result keeps every other value of
		// this case; for example cloneInto(5, 42, 7) on a case with gemeindeNummer 300 returns a
		// case keyed 5, 42, 7 whose gemeindeNummer is still 300.
		clone.setSteuerjahr(otherSteuerjahr);
		clone.setZpvNummer(otherZpvNummer);
		clone.setFallId(otherFallId);

		return clone;
	}
}
