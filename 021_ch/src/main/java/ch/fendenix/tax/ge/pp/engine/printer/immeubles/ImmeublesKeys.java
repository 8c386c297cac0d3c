/*
 * Holds, for one kind of building table, the field name of each printed column. Its getters turn
 * these names into full data paths by adding the sub-module the field lives in: DonneesDeBase,
 * RevenuEtFortune, FraisEntretien or Exoneration. Each subclass assigns the protected fields in
 * its constructor and implements the abstract header getters, which return the label key for each
 * column title. A printer can therefore walk any building table the same way, asking the key
 * object for each path and each label. The fields have no setters.
 */
package ch.fendenix.tax.ge.pp.engine.printer.immeubles;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class ImmeublesKeys {

	/**
	 * Header label keys that do not depend on the subclass, unlike those returned by the abstract
	 * header getters.
	 */
	public static final String HEADER_COLUMN_EXPLOITATION = "titre.headerrow.2.exploitation";
	public static final String HEADER_COLUMN_POSSESSION_ANNEE_PRECEDENTE = "titre.headerrow.2.possessionAnneePrecedente";
	public static final String HEADER_COLUMN_RESIDENCE_PRINCIPALE = "titre.headerrow.2.residence.principale";
	public static final String HEADER_COLUMN_CODE_LIEU = "titre.headerrow.2.code.lieu";
	public static final String HEADER_COLUMN_COMMUNE_PARCELLE = "titre.headerrow.2.commune.parcelle";
	public static final String HEADER_COLUMN_PART_CONRIBUABLE = "titre.headerrow.2.part.contrib";
	public static final String HEADER_COLUMN_PART_CONJOINT = "titre.headerrow.2.part.conjoint";
	public static final String HEADER_COLUMN_CHARGES_FRAIS_ENTRETIEN = "titre.headerrow.2.charges.frais.entretien";
	public static final String LABEL_REDUCTION_VALEUR_LOCATIVE = "reduction.valeurLocativeSiTauxEffort";
	/**
	 * These start with a dot, so they append directly to a path such as tableName, giving for
	 * example Immeubles.ImmeublesPPE.ImmeublesPPE.Recapitulation.
	 */
	public static final String KEY_SUB_MODUL_RECAPITULATION = ".Recapitulation";
	public static final String KEY_SUB_MODUL_TRAVAUX = ".FraisSupplementaires.FraisTravauxEffectifs";
	public static final String KEY_SUB_MODUL_FRAIS_EFFECTIFS = ".FraisEffectifs";

	/**
	 * Each prefix ends with a dot so a getter can concatenate a bare field name: DonneesDeBase.
	 * plus SituationAdresse gives DonneesDeBase.SituationAdresse.
	 */
	private static final String SUB_MODUL_DONNEES_BASE = "DonneesDeBase.";
	private static final String SUB_MODUL_REVENU_FORTUNE = "RevenuEtFortune.";
	private static final String SUB_MODUL_FRAIS_ENTRETIEN = "FraisEntretien.";
	private static final String SUB_MODUL_EXONERATION = "Exoneration.";

	/**
	 * Difference between PPE & HLM ont exoneration table
	 */
	protected boolean printExoneration = true;

	/**
	 * Full dotted table path and code, returned without a prefix by getTableName and getCode.
	 */
	protected String tableName;
	protected String code;

	protected String keyExploitation;
	protected String keyPossessionAnneePrecedente;
	protected String keyCodeLieu;
	protected String keyParcelle;
	protected String keySituation;
	protected String keyResidencePrincipale;

	// Autre Fiscalité
	protected String keyIsOusideOfCH;
	/**
	 * Foreign-acquisition fields. ImmeublesLocatifsKeys and ImmeublesOccupesKeys set them together
	 * with keyIsOusideOfCH, while ImmeublesCommerciauxKeys, ImmeublesHLMKeys and ImmeublesPPEKeys
	 * leave them null.
	 */
	protected String keyEtrangerDate;
	protected String keyEtrangerDevise;
	protected String keyEtrangerTaux;
	protected String keyEtrangerMontant;

	/**
	 * Optional columns. The date and year getters, and the capital, abatement and capitalisation
	 * getters, return null while their field stays null, which lets a table leave out that column.
	 */
	protected String keyDate;
	protected String keyYear;
	protected String keyPartContribuable;
	protected String keyPartConjoint;
	protected String keyCapital;
	protected String keyAbattementTaux;
	protected String keyTauxCapitalisation;
	/**
	 * A resource code rather than a data path; its getter returns it without a prefix.
	 */
	protected String resourceKeyTauxCapitalisation;
	protected String keyFortuneICC;
	protected String keyRevenuIFD;
	protected String keyChargesFraisEntretienIFD;
	protected String keyRevenuICC;
	protected String keyChargesFraisEntretienICC;
	protected String keyStateFraisTravaux;
	protected String keyExonerationArt24;
	protected String keyExonerationArt78;
	protected String keyExoRevenuEtFortune;
	protected String keyExoPourcentageIIC;
	protected String keyValeurComptable;

	/**
	 * Complete data paths, returned as stored with no sub-module prefix. They are null where a
	 * subclass does not assign them.
	 */
	protected String keyTotalReduction;
	protected String codeSubvention;
	protected String keyTotalSubventionRevenuIFD;
	protected String keyTotalSubventionRevenuICC;

	@Nonnull
	public abstract String getTableTitleSubKey();

	@Nonnull
	public abstract String getHeaderColumnSituation();

	@Nonnull
	public abstract String getHeaderDate();

	@Nullable
	public abstract String getHeaderCapital();

	@Nullable
	public abstract String getHeaderAbattementTaux();

	@Nonnull
	public abstract String getHeaderFortuneICC();

	@Nonnull
	public abstract String getHeaderRevenuIFD();

	@Nonnull
	public abstract String getHeaderRevenuICC();

	@Nonnull
	public String getTableName() {
		return tableName;
	}

	@Nonnull
	public String getCode() {
		return code;
	}

	@Nullable
	public String getCodeSubvention() {
		return codeSubvention;
	}

	/**
	 * The getters from here on concatenate without a null check, so the subclass must set the
	 * field for the path to be usable.
	 */
	@Nonnull
	public String getKeyExploitation() {
		return SUB_MODUL_REVENU_FORTUNE + keyExploitation;
	}

	@Nonnull
	public String getKeyPossessionAnneePrecedente() {
		return SUB_MODUL_DONNEES_BASE + keyPossessionAnneePrecedente;
	}

	@Nonnull
	public String getKeyResidencePrincipale() {
		return SUB_MODUL_DONNEES_BASE + keyResidencePrincipale;
	}

	@Nonnull
	public String getKeyResidencePrincipaleLoues() {
		// Reads the same field as getKeyResidencePrincipale but under RevenuEtFortune, for example
		// RevenuEtFortune.ResidencePrincipaleBareCode for the occupied table.
		return SUB_MODUL_REVENU_FORTUNE + keyResidencePrincipale;
	}

	@Nullable
	public String getKeyIsOusideOfCH() {
		return SUB_MODUL_REVENU_FORTUNE + keyIsOusideOfCH;
	}

	@Nullable
	public String getKeyEtrangerDate() {
		return SUB_MODUL_REVENU_FORTUNE + keyEtrangerDate;
	}

	@Nullable
	public String getKeyEtrangerDevise() {
		return SUB_MODUL_REVENU_FORTUNE + keyEtrangerDevise;
	}

	@Nullable
	public String getKeyEtrangerTaux() {
		return SUB_MODUL_REVENU_FORTUNE + keyEtrangerTaux;
	}

	@Nullable
	public String getKeyEtrangerMontant() {
		return SUB_MODUL_REVENU_FORTUNE + keyEtrangerMontant;
	}

	@Nonnull
	public String getKeyCodeLieu() {
		return SUB_MODUL_DONNEES_BASE + keyCodeLieu;
	}

	@Nonnull
	public String getKeyParcelle() {
		return SUB_MODUL_DONNEES_BASE + keyParcelle;
	}

	@Nonnull
	public String getKeySituation() {
		return SUB_MODUL_DONNEES_BASE + keySituation;
	}

	@Nullable
	public String getKeyDate() {
		// Null-guarded: with keyDate unset the caller gets null, not a prefixed path. With
		// ImmeublesOccupesKeys the result is DonneesDeBase.DateDebutOccupation.
		return keyDate == null ? null : SUB_MODUL_DONNEES_BASE + keyDate;
	}

	@Nullable
	public String getKeyYear() {
		return keyYear == null ? null : SUB_MODUL_DONNEES_BASE + keyYear;
	}

	@Nonnull
	public String getKeyPartContribuable() {
		return SUB_MODUL_DONNEES_BASE + keyPartContribuable;
	}

	@Nonnull
	public String getKeyPartConjoint() {
		return SUB_MODUL_DONNEES_BASE + keyPartConjoint;
	}

	@Nullable
	public String getKeyCapital() {
		return keyCapital == null ? null : SUB_MODUL_REVENU_FORTUNE + keyCapital;
	}

	@Nullable
	public String getKeyAbattementTaux() {
		return keyAbattementTaux == null ? null : SUB_MODUL_REVENU_FORTUNE + keyAbattementTaux;
	}

	@Nullable
	public String getKeyTauxCapitalisation() {
		return keyTauxCapitalisation == null ? null : SUB_MODUL_REVENU_FORTUNE + keyTauxCapitalisation;
	}

	@Nullable
	public String getResourceKeyTauxCapitalisation() {
		// Returns the stored resource code as it is, or null when the subclass sets none.
		return resourceKeyTauxCapitalisation == null ? null : resourceKeyTauxCapitalisation;
	}

	@Nonnull
	public String getKeyFortuneICC() {
		return SUB_MODUL_REVENU_FORTUNE + keyFortuneICC;
	}

	@Nonnull
	public String getKeyRevenuIFD() {
		return SUB_MODUL_REVENU_FORTUNE + keyRevenuIFD;
	}

	@Nonnull
	public String getKeyChargesFraisEntretienIFD() {
		// Charges and the works state come from FraisEntretien rather than RevenuEtFortune.
		return SUB_MODUL_FRAIS_ENTRETIEN + keyChargesFraisEntretienIFD;
	}

	@Nonnull
	public String getKeyRevenuICC() {
		return SUB_MODUL_REVENU_FORTUNE + keyRevenuICC;
	}

	@Nonnull
	public String getKeyChargesFraisEntretienICC() {
		return SUB_MODUL_FRAIS_ENTRETIEN + keyChargesFraisEntretienICC;
	}

	@Nonnull
	public String getKeyStateFraisTravaux() {
		return SUB_MODUL_FRAIS_ENTRETIEN + keyStateFraisTravaux;
	}

	@Nonnull
	public String getKeyExonerationArt24() {
		// Exemption fields come from the Exoneration sub-module; isPrintExoneration decides
		// separately whether that part prints.
		return SUB_MODUL_EXONERATION + keyExonerationArt24;
	}

	@Nonnull
	public String getKeyExonerationArt78() {
		return SUB_MODUL_EXONERATION + keyExonerationArt78;
	}

	@Nonnull
	public String getKeyExoRevenuEtFortune() {
		return SUB_MODUL_EXONERATION + keyExoRevenuEtFortune;
	}

	@Nonnull
	public String getKeyExoPourcentageIIC() {
		return SUB_MODUL_EXONERATION + keyExoPourcentageIIC;
	}

	@Nonnull
	public String getKeyValeurComptable() {
		return SUB_MODUL_REVENU_FORTUNE + keyValeurComptable;
	}

	@Nullable
	public String getKeyTotalSubventionRevenuIFD() {
		return keyTotalSubventionRevenuIFD;
	}

	@Nullable
	public String getKeyTotalSubventionRevenuICC() {
		return keyTotalSubventionRevenuICC;
	}

	@Nullable
	public String getKeyTotalReduction() {
		return keyTotalReduction;
	}

	public boolean isPrintExoneration() {
		// True unless the subclass clears it, as ImmeublesHLMKeys and ImmeublesPPEKeys do.
		return printExoneration;
	}
}
