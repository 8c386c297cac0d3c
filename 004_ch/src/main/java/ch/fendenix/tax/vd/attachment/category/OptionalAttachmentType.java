/*
 * Defines a fixed set of optional attachment kinds as an enum implementing AttachmentType. Each
 * constant binds an AttachmentCategory, a conjoint flag, a dotted state key, a flag for taking the
 * label from the model, a label key and any add-on keys. The constructor stores these once, and
 * the overriding getters return them as stored. No constant passes add-on keys or a true
 * label-source flag, so every constant has an empty add-on array and returns false from
 * isGetLabelFromModel.
 */
package ch.fendenix.tax.vd.attachment.category;

public enum OptionalAttachmentType implements AttachmentType {

	/**
	 * Arguments follow the constructor order: category, conjoint flag, state key, label-source
	 * flag, label key, then optional add-on keys.
	 */
	PENSIONS_ALIMENTAIRES_OBTENUES(AttachmentCategory.REVENU_INDEPENDENT,
		false,
		"Einkommen.PensionsAlimentaires.FlagPensionsAlimentairesObtenues",
		false,
		"attachment.text.pensions.alimentaires.obtenues"),

	PREVOYANCE_INDIVIDUELLE_LIEE_OPP3_CONTRIBUABLE(AttachmentCategory.DEDUCTIONS,
		false,
		"Abzuege.CotisationsPrevoyanceProfessionnelle.FlagPrevoyanceIndividuelleLieeOpp3Contribuable",
		false,
		"attachment.text.prevoyance.individuelle.opp3"),
	/**
	 * Differs from the constant above only in its conjoint flag and state key. Both share one
	 * label key, as do the RACHAT pair below.
	 */
	PREVOYANCE_INDIVIDUELLE_LIEE_OPP3_CONJOINT(AttachmentCategory.DEDUCTIONS,
		true,
		"Abzuege.CotisationsPrevoyanceProfessionnelle.FlagPrevoyanceIndividuelleLieeOpp3Conjoint",
		false,
		"attachment.text.prevoyance.individuelle.opp3"),

	RACHAT_ANNEES_ASSURANCE_CONTRIBUABLE(AttachmentCategory.DEDUCTIONS,
		false,
		"Abzuege.CotisationsPrevoyanceProfessionnelle.FlagRachatAnneesAssuranceContibuable",
		false,
		"attachment.text.rachat.annees.assurance"),
	RACHAT_ANNEES_ASSURANCE_CONJOINT(AttachmentCategory.DEDUCTIONS,
		true,
		"Abzuege.CotisationsPrevoyanceProfessionnelle.FlagRachatAnneesAssuranceConjoint",
		false,
		"attachment.text.rachat.annees.assurance"),

	FRAIS_ENTRETIEN_ADMINISTRATION_IMMEUBLES_PRIVES(AttachmentCategory.IMMEUBLE,
		false,
		"Immeuble.Immeuble.FlagFraisEntretienAdministrationImmeublesPrive",
		false,
		"attachment.text.immeubles.et.fraisEntretienAdministration"),

	/**
	 * The three DETTES constants share one label key, so the label alone does not tell which of
	 * them a value is; only the state key differs.
	 */
	DETTES_PRIVEES_GARANTIES_GAGE_IMMOBILIER(AttachmentCategory.DETTES,
		false,
		"Dette.PriveImmobilier.FlagDettesPriveesGarantiesGageImmobilier",
		false,
		"attachment.text.interets.dettes.prives"),
	AUTRES_DETTES_PRIVEES(AttachmentCategory.DETTES,
		false,
		"Dette.PriveAutre.FlagAutresDettesPrivees",
		false,
		"attachment.text.interets.dettes.prives"),
	RENDEMENT_NEGATIFS_PLACEMENTS_CAPITAUX_DETTES_PRIVEES(AttachmentCategory.DETTES,
		false,
		"Dette.PriveRendementsNegatifs.FlagRendementNegatifsInteret",
		false,
		"attachment.text.interets.dettes.prives"),

	/**
	 * Unlike the OPP3 and RACHAT pairs, this pair has distinct label keys as well as distinct
	 * state keys.
	 */
	FRAIS_PERFECTIONNEMENT_FORMATION_CONTRIBUABLE(AttachmentCategory.FRAIS_PROFESSIONNELS,
		false,
		"Berufskosten.PerfectionnementContribuable.FlagFraisPerfectionnementFormationContribuable",
		false,
		"attachment.text.frais.perfectionnement.formation.contribuable"),
	FRAIS_PERFECTIONNEMENT_FORMATION_CONJOINT(AttachmentCategory.FRAIS_PROFESSIONNELS,
		true,
		"Berufskosten.PerfectionnementConjoint.FlagFraisPerfectionnementFormationConjoint",
		false,
		"attachment.text.frais.perfectionnement.formation.conjoint"),

	VERSEMENTS_PARTIS_POLITIQUES(AttachmentCategory.DEDUCTIONS,
		false,
		"Abzuege.PartisPolitiques.FlagVersementsDesPartisPolitiques",
		false,
		"attachment.text.versements.partis.politiques"),

	PENSIONS_ALIMENTAIRES_VERSEES(AttachmentCategory.DEDUCTIONS,
		false,
		"Abzuege.PensionsAlimentaires.FlagPensionsAlimentairesVersees",
		false,
		"attachment.text.pensions.alimentaires.versees"),

	DEDUCTION_SOCIALE_POUR_LOGEMENT(AttachmentCategory.DEDUCTIONS,
		false,
		"Abzuege.DeductionsSpeciales.FlagDeductionSocialePourLogement",
		false,
		"attachment.text.deduction.sociale.logement"),
	DEDUCTION_POUR_FRAIS_DE_GARDE(AttachmentCategory.DEDUCTIONS,
		false,
		"Abzuege.DeductionsSpeciales.FlagDeductionsPourFraisDeGarde",
		false,
		"attachment.text.deduction.frais.de.garde"),
	FRAIS_MEDICAUS_DENTAIRES_FRAIS_LIES_HANDICAP(AttachmentCategory.DEDUCTIONS,
		false,
		"Abzuege.FlagFraisMedicauxDentairesEtFraisLiesHandicap",
		false,
		"attachment.text.frais.medicaux.dentaired.handicap"),
	DONS_INSTITUTIONS_UTILITE_PUBLIQUE(AttachmentCategory.DEDUCTIONS,
		false,
		"Abzuege.Dons.FlagDonsInstitutionsUtilitePublique",
		false,
		"attachment.text.dons.institutions.utilite.publique");

	private final AttachmentCategory attachmentCategory;
	private final boolean conjoint;
	private final String stateLmk;
	private final boolean getLabelFromModel;
	private final String label;
	/**
	 * Holds the trailing varargs and is never null once construction finishes.
	 */
	private final String[] addOnLmks;

	OptionalAttachmentType(
		AttachmentCategory attachmentCategory,
		boolean conjoint,
		String stateLmk,
		boolean getLabelFromModel,
		String label,
		String... addOnLmks) {
		// Checked only when the JVM runs with assertions enabled; otherwise a null would reach the
		// fields unchecked. Each constant here passes non-null values.
		assert attachmentCategory != null && stateLmk != null && label != null;
		this.attachmentCategory = attachmentCategory;
		this.conjoint = conjoint;
		this.stateLmk = stateLmk;
		this.getLabelFromModel = getLabelFromModel;
		this.label = label;
		// A constant written with no trailing arguments gets an empty array from the varargs call,
		// so the null branch runs only for an explicit null array. Either way, getAddOnLmks never
		// returns null.
		this.addOnLmks = (addOnLmks == null) ? new String[0] : addOnLmks;
	}

	@Override
	public AttachmentCategory getAttachmentCategory() {
		return attachmentCategory;
	}

	@Override
	public boolean isConjoint() {
		return conjoint;
	}

	@Override
	public String getStateLmk() {
		return stateLmk;
	}

	@Override
	public boolean isGetLabelFromModel() {
		return getLabelFromModel;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String[] getAddOnLmks() {
		return addOnLmks;
	}
}
