/*
 * Defines a fixed catalogue of supporting-document entries. Each entry ties together a Category, a
 * spouse flag, a model key (stateLmk) whose state decides whether the entry is shown, a label, and
 * optional extra model keys whose values are appended to that label. The constructor only stores
 * its arguments and the getters return them unchanged, so deciding visibility and building the
 * final text is left to whoever calls the getters. Every constant passes false for
 * getLabelFromModel, so under the constructor's documented contract each label is a resource key.
 * Entries are grouped by category in declaration order, which is also the order values() returns
 * them.
 */
package ch.fendenix.tax.ge.pp.justificatifs;

import javax.annotation.Nonnull;

/**
 * Les différents libellés repris dans la liste des justificatifs.
 */
public enum Justificatif {
	/**
	 * Argument order for every constant is category, spouse flag, stateLmk, getLabelFromModel,
	 * label key, then zero or more add-on keys. TITRES passes no add-ons, so its add-on array is
	 * the empty array that the varargs call builds.
	 */
	TITRES(Category.TITRES,	false, "Titres.Divers.DiversTable.Titres.FlagJustificatif", false, "label.justificatifs.titres"),
	/**
	 * RSI and IFI each append a single Titres.Divers key, not the DiversTable designation that
	 * LOTERIE and the PARTICIPATION_* entries append.
	 */
	RSI(Category.TITRES, false, "Titres.Divers.DiversTable.Titres.FlagJustificatifRSI", false, "label.justificatifs.titres.rsi", "Titres.Divers.JustificatifsRSI"),
	IFI(Category.TITRES, false, "Titres.Divers.DiversTable.Titres.FlagJustificatifIFI", false, "label.justificatifs.titres.ifi", "Titres.Divers.JustificatifsIFI"),
	/**
	 * LOTERIE carries two add-ons, so getAddOnLmks returns the designation at index 0 and
	 * PeriodeTaxation at index 1.
	 */
	LOTERIE(Category.TITRES, false, "Titres.Divers.DiversTable.Titres.FlagJustificatifLoterie", false, "label.justificatifs.titres.loterie", "Titres.Divers.DiversTable.Titres.Designation", "Stammdaten.Declaration.PeriodeTaxation"),
	/**
	 * The state key and the single add-on key are the same designation path. That one field
	 * therefore both governs whether the entry is shown and supplies the text appended to its
	 * label.
	 */
	RELEVE_FISCAL(Category.TITRES, false, "Titres.Divers.DiversTable.RelevesFiscaux.Designation", false, "label.justificatifs.titres.relevesFiscaux", "Titres.Divers.DiversTable.RelevesFiscaux.Designation"),

	/**
	 * The three PARTICIPATION_* constants differ only in their state flag and label key, and all
	 * append the same designation.
	 */
	PARTICIPATION_RENDEMENT(Category.TITRES, false, "Titres.Divers.DiversTable.Titres.FlagJustificatifParticipationRendement", false,  "label.justificatifs.titres.pq.rendement", "Titres.Divers.DiversTable.Titres.Designation"),
	PARTICIPATION_BOUGHT(Category.TITRES, false, "Titres.Divers.DiversTable.Titres.FlagJustificatifParticipationBought", false, "label.justificatifs.titres.pq.bought", "Titres.Divers.DiversTable.Titres.Designation"),
	PARTICIPATION_SOLD(Category.TITRES, false, "Titres.Divers.DiversTable.Titres.FlagJustificatifParticipationSold", false, "label.justificatifs.titres.pq.sold", "Titres.Divers.DiversTable.Titres.Designation"),

	/**
	 * No add-ons, so the label key alone describes the document asked for.
	 */
	OPTION_COLLABORATEUR(Category.TITRES, false, "Titres.Divers.DiversTable.Titres.ConventionVenteTitreJustificatif", false, "label.justificatifs.category.optionCollaborateur.venteTitre"),

	/**
	 * The INDEPENDANT block lists five taxpayer items (CTR, conjoint false) followed by the same
	 * five for the spouse (CJT, conjoint true). The two halves differ only in that flag, the
	 * Contribuable/Conjoint segment of the state key, and the label key.
	 */
	ACTIVITE_INDEPENDANTE_CTR(Category.INDEPENDANT, false, "Revenu.ActiviteIndependante.ActiviteIndependanteContribuableStateItem", false, "label.justificatifs.activiteIndependanteContribuable"),
	COTISATIONS_AVS_INDEP_CTR(Category.INDEPENDANT, false, "Revenu.ActiviteIndependante.CotisationsAVSContribuableStateItem", false, "label.justificatifs.activiteIndependanteContribuableCotisationsAVS"),
	PREVOYANCE_2E_PILIER_CTR(Category.INDEPENDANT, false, "Revenu.ActiviteIndependante.Prevoyance2emePilierContribuableStateItem", false, "label.justificatifs.activiteIndependanteContribuablePrevoyance2emePilier"),
	RACHAT_PREVOYANCE_INDEP_CTR(Category.INDEPENDANT, false, "Revenu.ActiviteIndependante.RachatPrevoyanceContribuableStateItem", false, "label.justificatifs.activiteIndependanteContribuableRachatPrevoyance"),
	COTISATIONS_3A_INDEP_CTR(Category.INDEPENDANT, false, "Revenu.ActiviteIndependante.Cotisations3emePilierContribuableStateItem", false, "label.justificatifs.activiteIndependanteContribuableCotisations3emePilier"),
	/**
	 * First constant with conjoint true; every constant from here through COTISATIONS_3A_INDEP_CJT
	 * is flagged as the spouse's.
	 */
	ACTIVITE_INDEPENDANTE_CJT(Category.INDEPENDANT, true, "Revenu.ActiviteIndependante.ActiviteIndependanteConjointStateItem", false, "label.justificatifs.activiteIndependanteConjoint"),
	COTISATIONS_AVS_INDEP_CJT(Category.INDEPENDANT, true, "Revenu.ActiviteIndependante.CotisationsAVSConjointStateItem", false, "label.justificatifs.activiteIndependanteConjointCotisationsAVS"),
	PREVOYANCE_2E_PILIER_CJT(Category.INDEPENDANT, true, "Revenu.ActiviteIndependante.Prevoyance2emePilierConjointStateItem", false, "label.justificatifs.activiteIndependanteConjointPrevoyance2emePilier"),
	RACHAT_PREVOYANCE_INDEP_CJT(Category.INDEPENDANT, true, "Revenu.ActiviteIndependante.RachatPrevoyanceConjointStateItem", false, "label.justificatifs.activiteIndependanteConjointRachatPrevoyance"),
	COTISATIONS_3A_INDEP_CJT(Category.INDEPENDANT, true, "Revenu.ActiviteIndependante.Cotisations3emePilierConjointStateItem", false, "label.justificatifs.activiteIndependanteConjointCotisations3emePilier"),

	/**
	 * The four IMMEUBLES_OCCUPES_* entries share one add-on, TexteJustificatif, and are told apart
	 * only by the FlagJustificatif* key each one watches.
	 */
	IMMEUBLES_OCCUPES_FRANCE(Category.IMMOBILIER, false, "Immeubles.ImmeublesOccupes.ImmeublesOccupes.DonneesDeBase.FlagJustificatifFrance", false, "label.justificatifs.immeublesFrance", "Immeubles.ImmeublesOccupes.ImmeublesOccupes.DonneesDeBase.TexteJustificatif"),
	/**
	 * This label key is reused by the HORS_GENEVE entries for the Loues, Commerciaux, PPE and HLM
	 * groups, so five constants resolve to the same base text. Their state keys and add-ons are
	 * what distinguish them.
	 */
	IMMEUBLES_OCCUPES_ACHAT_HORS_GENEVE(Category.IMMOBILIER, false, "Immeubles.ImmeublesOccupes.ImmeublesOccupes.DonneesDeBase.FlagJustificatifAchatHorsGeneve", false, "label.justificatifs.immeublesAchatHorsGeneve", "Immeubles.ImmeublesOccupes.ImmeublesOccupes.DonneesDeBase.TexteJustificatif"),
	IMMEUBLES_OCCUPES_ACHAT_HORS_SUISSE(Category.IMMOBILIER, false, "Immeubles.ImmeublesOccupes.ImmeublesOccupes.DonneesDeBase.FlagJustificatifAchatHorsSuisse", false, "label.justificatifs.immeublesAchatHorsSuisse", "Immeubles.ImmeublesOccupes.ImmeublesOccupes.DonneesDeBase.TexteJustificatif"),
	IMMEUBLES_OCCUPES_NOUVELLE_OCCUPATION_OU_ACHAT_GENEVE(Category.IMMOBILIER, false, "Immeubles.ImmeublesOccupes.ImmeublesOccupes.DonneesDeBase.FlagJustificatifNouvelleOccupationOuAchatGeneve", false, "label.justificatifs.immeublesNouvelleOccupationOuAchatGeneve", "Immeubles.ImmeublesOccupes.ImmeublesOccupes.DonneesDeBase.TexteJustificatif"),
	IMMEUBLES_LOUES_LOYER(Category.IMMOBILIER, false, "Immeubles.ImmeublesHLM.FlagJustificatifHLM", false, "label.justificatifs.immeublesHLM"),
	/**
	 * Watches the ImmeublesLoues RevenuEtFortune FlagJustificatifLoyers key and appends two keys
	 * in order: SituationAdresse, then PrintCommuneCadastraleEtParcelle.
	 */
	IMMEUBLES_HLM(Category.IMMOBILIER, false, "Immeubles.ImmeublesLoues.ImmeublesLoues.RevenuEtFortune.FlagJustificatifLoyers", false, "label.justificatifs.immeublesLoues.loyers", "Immeubles.ImmeublesLoues.ImmeublesLoues.DonneesDeBase.SituationAdresse", "Immeubles.ImmeublesLoues.ImmeublesLoues.DonneesDeBase.PrintCommuneCadastraleEtParcelle"),
	/**
	 * Uses the same two add-ons in the same order as the constant above, with a different state
	 * flag and label key.
	 */
	IMMEUBLES_LOUES_FRAIS_EFFECTIFS(Category.IMMOBILIER, false, "Immeubles.ImmeublesLoues.ImmeublesLoues.RevenuEtFortune.FlagJustificatifFraisEffectifs", false, "label.justificatifs.immeubles.fraisEffectifs", "Immeubles.ImmeublesLoues.ImmeublesLoues.DonneesDeBase.SituationAdresse", "Immeubles.ImmeublesLoues.ImmeublesLoues.DonneesDeBase.PrintCommuneCadastraleEtParcelle"),
	/**
	 * Each following pair (Loues, Commerciaux, PPE, HLM) repeats the HORS_GENEVE / HORS_SUISSE
	 * pattern. Each pair uses the TexteJustificatif add-on taken from its own DonneesDeBase path.
	 */
	IMMEUBLES_LOUES_FRANCE_HORS_GENEVE(Category.IMMOBILIER, false, "Immeubles.ImmeublesLoues.ImmeublesLoues.DonneesDeBase.FlagJustificatifAchatHorsGeneve", false, "label.justificatifs.immeublesAchatHorsGeneve", "Immeubles.ImmeublesLoues.ImmeublesLoues.DonneesDeBase.TexteJustificatif"),
	IMMEUBLES_LOUES_FRANCE_HORS_SUISSE(Category.IMMOBILIER, false, "Immeubles.ImmeublesLoues.ImmeublesLoues.DonneesDeBase.FlagJustificatifAchatHorsSuisse", false, "label.justificatifs.immeublesAchatHorsSuisse", "Immeubles.ImmeublesLoues.ImmeublesLoues.DonneesDeBase.TexteJustificatif"),
	IMMEUBLES_COMMERCIAUX_FRANCE_HORS_GENEVE(Category.IMMOBILIER, false, "Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux.DonneesDeBase.FlagJustificatifAchatHorsGeneve", false, "label.justificatifs.immeublesAchatHorsGeneve", "Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux.DonneesDeBase.TexteJustificatif"),
	IMMEUBLES_COMMERCIAUX_FRANCE_HORS_SUISSE(Category.IMMOBILIER, false, "Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux.DonneesDeBase.FlagJustificatifAchatHorsSuisse", false, "label.justificatifs.immeublesAchatHorsSuisse", "Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux.DonneesDeBase.TexteJustificatif"),
	IMMEUBLES_PPE_FRANCE_HORS_GENEVE(Category.IMMOBILIER, false, "Immeubles.ImmeublesPPE.ImmeublesPPE.DonneesDeBase.FlagJustificatifAchatHorsGeneve", false, "label.justificatifs.immeublesAchatHorsGeneve", "Immeubles.ImmeublesPPE.ImmeublesPPE.DonneesDeBase.TexteJustificatif"),
	IMMEUBLES_PPE_FRANCE_HORS_SUISSE(Category.IMMOBILIER, false, "Immeubles.ImmeublesPPE.ImmeublesPPE.DonneesDeBase.FlagJustificatifAchatHorsSuisse", false, "label.justificatifs.immeublesAchatHorsSuisse", "Immeubles.ImmeublesPPE.ImmeublesPPE.DonneesDeBase.TexteJustificatif"),
	IMMEUBLES_HLM_FRANCE_HORS_GENEVE(Category.IMMOBILIER, false, "Immeubles.ImmeublesHLM.ImmeublesHLM.DonneesDeBase.FlagJustificatifAchatHorsGeneve", false, "label.justificatifs.immeublesAchatHorsGeneve", "Immeubles.ImmeublesHLM.ImmeublesHLM.DonneesDeBase.TexteJustificatif"),
	IMMEUBLES_HLM_FRANCE_HORS_SUISSE(Category.IMMOBILIER, false, "Immeubles.ImmeublesHLM.ImmeublesHLM.DonneesDeBase.FlagJustificatifAchatHorsSuisse", false, "label.justificatifs.immeublesAchatHorsSuisse", "Immeubles.ImmeublesHLM.ImmeublesHLM.DonneesDeBase.TexteJustificatif"),

	// -- Revenu --
	ACTIVITE_DEPENDANTE_CTR(Category.REVENU_DEPENDANT, false, "Revenu.ActiviteDependantContribuable.ActiviteDependantContribuableStateItem", false, "label.justificatifs.contribuableRevenuBrut", "Revenu.ActiviteDependantContribuable.Employeur"),
	/**
	 * Shares its label key with ACTIVITE_DEPENDANTE_CTR but watches the nested
	 * ActiviteDependantContribuable.Employeur key, which is also its only add-on. The two
	 * constants yield the same base label, each with its own Employeur key appended.
	 */
	ACTIVITE_DEPENDANTE_2_CTR(Category.REVENU_DEPENDANT, false, "Revenu.ActiviteDependantContribuable.ActiviteDependantContribuable.Employeur", false, "label.justificatifs.contribuableRevenuBrut", "Revenu.ActiviteDependantContribuable.ActiviteDependantContribuable.Employeur"),
	/**
	 * Entries without add-ons, like this one, rely on the label key alone.
	 */
	COTISATIONS_AVS_CTR(Category.REVENU_DEPENDANT, false, "Revenu.ActiviteDependantContribuable.CotisationsAvsStateItem", false, "label.justificatifs.contribuableCotisationsAvs"),
	PERTE_DE_SALAIRE_CTR(Category.REVENU_DEPENDANT, false, "Revenu.AllocationRemplacantRevenuContribuable.PerteDeSalaireStateItem", false, "label.justificatifs.contribuablePerteDeSalaire"),
	RACHATS_PREVOYANCE_CTR(Category.REVENU_DEPENDANT, false, "Revenu.ActiviteDependantContribuable.RachatsStateItem", false, "label.justificatifs.contribuableRachatsPrevoyProf"),
	COTISATIONS_3A_CTR(Category.REVENU_DEPENDANT, false, "Revenu.DeductionsSocialesContribuable.Cotisations3emePilierStateItem", false, "label.justificatifs.contribuableCotisations3emePilier"),
	AUTRE_FRAIS_PROF_CTR(Category.REVENU_DEPENDANT, false, "Revenu.DeductionsFraisProfContribuable.AutresFraisProfIccEtIfdStateItem", false, "label.justificatifs.contribuableAutresFraisProfIccEtIfd"),
	/**
	 * Spouse counterpart of the taxpayer revenue block: conjoint is true for the seven constants
	 * from ACTIVITE_DEPENDANTE_CJT through AUTRE_FRAIS_PROF_CJT.
	 */
	ACTIVITE_DEPENDANTE_CJT(Category.REVENU_DEPENDANT, true, "Revenu.ActiviteDependantConjoint.ActiviteDependantConjointStateItem", false, "label.justificatifs.conjointRevenuBrut", "Revenu.ActiviteDependantConjoint.Employeur"),
	ACTIVITE_DEPENDANTE_2_CJT(Category.REVENU_DEPENDANT, true, "Revenu.ActiviteDependantConjoint.ActiviteDependantConjoint.Employeur", false, "label.justificatifs.conjointRevenuBrut", "Revenu.ActiviteDependantConjoint.ActiviteDependantConjoint.Employeur"),
	/**
	 * PERTE_DE_SALAIRE_CJT comes before COTISATIONS_AVS_CJT, while the taxpayer block lists them
	 * the other way round. values() keeps this declaration order.
	 */
	PERTE_DE_SALAIRE_CJT(Category.REVENU_DEPENDANT, true, "Revenu.AllocationRemplacantRevenuConjoint.PerteDeSalaireStateItem", false, "label.justificatifs.conjointPerteDeSalaire"),
	COTISATIONS_AVS_CJT(Category.REVENU_DEPENDANT, true, "Revenu.ActiviteDependantConjoint.CotisationsAvsStateItem", false, "label.justificatifs.conjointCotisationsAvs"),
	RACHATS_PREVOYANCE_CJT(Category.REVENU_DEPENDANT, true, "Revenu.ActiviteDependantConjoint.RachatsStateItem", false, "label.justificatifs.conjointRachatsPrevoyProf"),
	COTISATIONS_3A_CJT(Category.REVENU_DEPENDANT, true, "Revenu.DeductionsSocialesConjoint.Cotisations3emePilierStateItem", false, "label.justificatifs.conjointCotisations3emePilier"),
	AUTRE_FRAIS_PROF_CJT(Category.REVENU_DEPENDANT, true, "Revenu.DeductionsFraisProfConjoint.AutresFraisProfIccEtIfdStateItem", false, "label.justificatifs.conjointAutresFraisProfIccEtIfd"),
	/**
	 * Appends the taxation period key; RENTES_VIAGERES, PENSIONS and RENTES_VIAGERES_PAYEES in
	 * this block do the same.
	 */
	PENSIONS_ALIMENTAIRES(Category.AUTRES_REVENUS_FORTUNES, false, "Revenu.RentesPensions.PensionsAlimentairesStateItem", false, "label.justificatifs.pensionsAlimentaires", "Stammdaten.Declaration.PeriodeTaxation"),
	RENTES_PREVOYANCE_PROF(Category.AUTRES_REVENUS_FORTUNES, false, "Revenu.RentesPensions.RentesPrevoyanceProfStateItem", false, "label.justificatifs.rentesPrevoyanceProf"),
	PRESTATIONS_MILITAIRES(Category.AUTRES_REVENUS_FORTUNES, false, "Revenu.RentesPensions.PrestationsMilitairesStateItem", false, "label.justificatifs.prestationsMilitaires"),
	AUTRES_RENTES(Category.AUTRES_REVENUS_FORTUNES, false, "Revenu.RentesPensions.AutreRenteStateItem", false, "label.justificatifs.autreRente"),
	RENTES_VIAGERES(Category.AUTRES_REVENUS_FORTUNES, false, "Revenu.RentesViageres.RentesViageresStateItem", false, "label.justificatifs.rentesViageres", "Stammdaten.Declaration.PeriodeTaxation"),
	/**
	 * State keys move from Revenu paths to AutreRevenuEtFortune paths, back to Revenu, and then to
	 * Deductions paths, yet the category stays AUTRES_REVENUS_FORTUNES throughout.
	 */
	SOUS_LOCATION(Category.AUTRES_REVENUS_FORTUNES, false, "AutreRevenuEtFortune.Produits.SousLocationStateItem", false, "label.justificatifs.sousLocation"),
	GAINS_ACCESSOIRES(Category.AUTRES_REVENUS_FORTUNES, false, "AutreRevenuEtFortune.Produits.GainsAccessoiresStateItem", false, "label.justificatifs.gainsAccessoires"),
	SUCCESSION_NON_PARTAGEE(Category.AUTRES_REVENUS_FORTUNES, false, "AutreRevenuEtFortune.SuccessionsNonPartages.SuccessionNonPartageeStateItem", false, "label.justificatifs.successionNonPartagee"),
	SUCCESSIONS(Category.AUTRES_REVENUS_FORTUNES, false, "AutreRevenuEtFortune.Successions.SuccessionStateItem", false, "label.justificatifs.successions"),
	RENTES_AVS_AI(Category.AUTRES_REVENUS_FORTUNES, false, "Revenu.PrestationsSociales.RentesAvsAiStateItem", false, "label.justificatifs.rentesAvsAi"),
	RENTES_AUTRES_PRESTATIONS_SOCIALES(Category.AUTRES_REVENUS_FORTUNES, false, "Revenu.PrestationsSociales.RentesAutresPrestationsSocialesStateItem", false, "label.justificatifs.rentesAutresPrestationsSociales"),
	ASSURANCES_VIE(Category.AUTRES_REVENUS_FORTUNES, false, "Deductions.AssurancesVie.AssurancesVieStateItem", false, "label.justificatifs.assurancesVie"),
	PENSIONS(Category.AUTRES_REVENUS_FORTUNES, false, "Deductions.Pensions.PensionsStateItem", false, "label.justificatifs.pensions", "Stammdaten.Declaration.PeriodeTaxation"),
	RENTES_VIAGERES_PAYEES(Category.AUTRES_REVENUS_FORTUNES, false, "Deductions.RentesViageres.RentesViageresPayeesStateItem", false, "label.justificatifs.rentesViageresPayees", "Stammdaten.Declaration.PeriodeTaxation"),
	AUTRES_DEDUCTIONS_REVENU(Category.AUTRES_REVENUS_FORTUNES, false, "Deductions.AutresDeductionsSurRevenu.AutresDeductionsSurRevenuStateItem", false, "label.justificatifs.autresDeductionsSurRevenu"),
	/**
	 * This entry and the four that follow watch item keys under
	 * Deductions.AutresDeductionsSurRevenu other than its StateItem, and none of them has add-ons.
	 */
	COTISATIONS_AVS_SANS_ACTIVITE(Category.AUTRES_REVENUS_FORTUNES, false, "Deductions.AutresDeductionsSurRevenu.MontantCotiAVSSansActiviteItem", false, "label.justificatifs.cotiAVSSansActivite"),
	AUTRES_DEDUCTIONS_MAINTIEN_COTISATIONS(Category.AUTRES_REVENUS_FORTUNES, false, "Deductions.AutresDeductionsSurRevenu.MontantMaintienCotisationJustif", false, "label.justificatifs.montant.cotisations"),
	AUTRES_DEDUCTIONS_MAINTIEN_RACHAT(Category.AUTRES_REVENUS_FORTUNES, false, "Deductions.AutresDeductionsSurRevenu.MontantMaintienRachatJustif", false, "label.justificatifs.montant.rachat"),
	/**
	 * The ICC and IFD gain entries are separate constants with separate label keys, so each is
	 * shown or hidden by its own total item.
	 */
	GAINS_ACCESSOIRES_ICC(Category.AUTRES_REVENUS_FORTUNES, false, "Deductions.AutresDeductionsSurRevenu.MontantGainsAccessoiresICCTotalItem", false, "label.justificatifs.gainsAccessoiresICC"),
	GAINS_ACCESSOIRES_IFD(Category.AUTRES_REVENUS_FORTUNES, false, "Deductions.AutresDeductionsSurRevenu.MontantGainsAccessoiresIFDTotalItem", false, "label.justificatifs.gainsAccessoiresIFD"),

	// -- Dettes --
	DETTES_CHIROGRAPHAIRES(Category.INTERES_DETTES, false, "Dettes.DettesChirographaires.DettesChirographairesStateItem", false, "label.justificatifs.dettesChirographaires", "Stammdaten.Declaration.PeriodeTaxation"),
	/**
	 * Both debt entries append the taxation period key after the label.
	 */
	DETTES_HYPOTHECAIRES(Category.INTERES_DETTES, false, "Dettes.DettesHypothecaires.DettesHypothecairesStateItem", false, "label.justificatifs.dettesHypothecaires", "Stammdaten.Declaration.PeriodeTaxation"),

	// -- Autres --
	FRAIS_DE_GARDE(Category.AUTRES, false, "Deductions.AutresDeductions.FraisDeGardeStateItem", false, "label.justificatifs.fraisDeGarde"),
	/**
	 * FRAIS_MEDICAUX and DONS watch flags under Recapitulation.Deductions rather than a StateItem
	 * key.
	 */
	FRAIS_MEDICAUX(Category.AUTRES, false, "Recapitulation.Deductions.FlagJustificatifFraisMedicaux", false, "label.justificatifs.fraisMedicaux"),
	DONS(Category.AUTRES, false, "Recapitulation.Deductions.FlagJustificatifDons", false, "label.justificatifs.dons"),

	/**
	 * Two add-ons, the Prenom key then the Nom key. Anything joining them to the label sees Prenom
	 * at index 0 and Nom at index 1.
	 */
	PERS_CHARGE_RESPONSABILITE(Category.AUTRES, false, "Stammdaten.AutresPersonnesACharge.AutresPersonnesACharge.FlagResponsabilite", false, "label.stammdaten.autresPersonnesACharge.responsabilite.justificatif", "Stammdaten.AutresPersonnesACharge.AutresPersonnesACharge.Prenom", "Stammdaten.AutresPersonnesACharge.AutresPersonnesACharge.Nom"),
	/**
	 * Uses the same Prenom/Nom add-ons as the entry above, with a different state flag and label
	 * key.
	 */
	PERS_CHARGE_PRESTATION(Category.AUTRES, false, "Stammdaten.AutresPersonnesACharge.AutresPersonnesACharge.FlagPrestationVerseeVisAvec", false, "label.stammdaten.autresPersonnesACharge.prestationVerseeVisAvec.justificatif", "Stammdaten.AutresPersonnesACharge.AutresPersonnesACharge.Prenom", "Stammdaten.AutresPersonnesACharge.AutresPersonnesACharge.Nom"),

	/**
	 * The remaining entries watch keys under Renseignements.RenseignementsComplementaires and
	 * carry no add-ons.
	 */
	VERSEMENT_ASSURANCES_CAPITAUX_PRIVES(Category.AUTRES, false, "Renseignements.RenseignementsComplementaires.VersementsAssurancesCapitauxPrivStateItem", false, "label.justificatifs.versementsAssurancesCapitauxPriv"),
	SUBSIDES_FONDS(Category.AUTRES, false, "Renseignements.RenseignementsComplementaires.SubsidesFondsStateItem", false, "label.justificatifs.subsidesFonds"),
	PRESTATIONS_ASSURANCE_MILITAIRE(Category.AUTRES, false, "Renseignements.RenseignementsComplementaires.PrestationsAssuranceMilitaireStateItem", false, "label.justificatifs.prestationsAssuranceMilitaire"),
	VERSEMENTS_POUR_REPARATION(Category.AUTRES, false, "Renseignements.RenseignementsComplementaires.VersementsTitreReparationStateItem", false, "label.justificatifs.versementsTitreReparation"),
	INMENITES_EN_CAPITAL(Category.AUTRES, false, "Renseignements.RenseignementsComplementaires.IndemnitesEnCapitalImposeesSeparementItem", false, "label.justificatifs.indemnitesEnCapitalImposeesSeparement"),
	SECOURS_INSTITUION(Category.AUTRES, false, "Renseignements.RenseignementsComplementaires.SecoursInstitutionStateItem", false, "label.justificatifs.secoursInstitution"),
	/**
	 * The semicolon ends the constant list, so a new constant must go before it. Reordering
	 * constants changes the order values() yields and each ordinal.
	 */
	GAIN_JEUX_HASARD(Category.AUTRES, false, "Renseignements.RenseignementsComplementaires.GainsProvenantDesJeuxDeHasardItem", false, "label.justificatifs.gainsProvenantDesJeuxDeHasard");

	/**
	 * Never null when assertions are enabled, per the constructor check.
	 */
	private final Category category;
	/**
	 * True only for the *_CJT constants of the INDEPENDANT and REVENU_DEPENDANT blocks.
	 */
	private final boolean conjoint;
	/**
	 * Distinct constants watch distinct keys here even when they share a label key.
	 */
	private final String stateLmk;
	/**
	 * False for every constant declared above.
	 */
	private final boolean getLabelFromModel;
	/**
	 * A resource key for every constant here, since none sets getLabelFromModel. Keys are not
	 * unique across constants.
	 */
	private final String label;
	/**
	 * Extra model keys kept in declaration order; after construction this is never null, and it is
	 * empty for constants that pass none.
	 */
	private final String[] addOnLmks;

	/**
	 * @param category         la catégorie du libellé
	 * @param conjoint         {@code true} si conjoint
	 * @param stateLmk         le LMK dont l'état nous renseigne si le libellé doit être affiché ou non
	 * @param getLabelFromModel flag pour indiquer qu'il faut récupérer la valeur du label dans le model
	 * @param label            le label (clé de ressource lorsque <code>getLabelFromModel</code> est <code>false</code>)
	 * @param addOnLmks        LMK supplémentaires à ajouter au label, afin de préciser sur quoi porte le justificatif demandé
	 */
	Justificatif(
		Category category, boolean conjoint, String stateLmk, boolean getLabelFromModel, String label,
		String ... addOnLmks
	) {
		// This check runs only when the JVM has assertions enabled. Without them a null is stored
		// as is, and the @Nonnull getters would pass it on.
		assert category != null && stateLmk != null && label != null;
		this.category = category;
		this.conjoint = conjoint;
		this.stateLmk = stateLmk;
		this.getLabelFromModel = getLabelFromModel;
		this.label = label;
		// A varargs call with no extra arguments already yields an empty array. The null branch
		// only matters when null is passed explicitly as the array, and it turns that into an
		// empty array so callers can iterate without a null check.
		this.addOnLmks = addOnLmks == null ? new String[]{} : addOnLmks;
	}

	/**
	 * @return la catégorie du libellé
	 */
	@Nonnull
	public Category getCategory() {
		return category;
	}

	/**
	 * @return {@code true} si conjoint
	 */
	public boolean isConjoint() {
		return conjoint;
	}

	/**
	 * @return le LMK dont l'état nous renseigne si le libellé doit être affiché ou non
	 */
	@Nonnull
	public String getStateLmk() {
		// For RELEVE_FISCAL and both ACTIVITE_DEPENDANTE_2_* constants, this value equals their
		// single add-on key.
		return stateLmk;
	}

	/**
	 * @return flag pour indiquer qu'il faut récupérer la valeur du label dans le model
	 */
	public boolean isGetLabelFromModel() {
		// Always false for the constants declared here, so treating getLabel as a resource key
		// holds for every entry.
		return getLabelFromModel;
	}

	/**
	 * @return le label (clé de ressource lorsque <code>getLabelFromModel</code> est <code>false</code>)
	 */
	@Nonnull
	public String getLabel() {
		// The same key can come back for different constants; for example,
		// immeublesAchatHorsGeneve is returned for five property entries.
		return label;
	}

	/**
	 * @return LMK supplémentaires à ajouter au label, afin de préciser sur quoi porte le justificatif demandé
	 */
	@Nonnull
	public String[] getAddOnLmks() {
		// Returns the stored array itself, not a copy, so every call sees the same instance. Treat
		// it as read-only, since a write would change this constant for the rest of the program.
		return addOnLmks;
	}
}
