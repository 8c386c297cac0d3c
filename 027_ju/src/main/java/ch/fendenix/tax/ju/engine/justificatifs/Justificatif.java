/*
 * Declares a fixed catalogue of justificatif entries. Each constant pairs a numeric id, a
 * Category, a conjoint flag, a dotted state key, a flag saying where its label comes from, a label
 * key, and optional add-on keys. The private constructor builds the constants first, in
 * declaration order. The static block then runs once over values() to group them by category and
 * to index them by id. getCategoryMap and forId expose those two lookups, and the remaining
 * accessors read per-constant fields that no method here modifies after class initialisation.
 */
package ch.fendenix.tax.ju.engine.justificatifs;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The suppression only silences IDE spell checking of the mixed French and German identifiers and
 * keys; it has no runtime effect.
 */
@SuppressWarnings("SpellCheckingInspection")
public enum Justificatif {
    /**
     * Constructor arguments follow the order id, category, conjoint flag, state key,
     * label-from-model flag, label key, then any add-on keys. This first entry passes no add-on
     * keys, so its addOnLmks becomes an empty array.
     */
    ARRIVE_CANTON(0, Category.GENERAL, false,
        "Stammdaten.FlagJustificatifNouveauCanton", false,
        "label.justificatifs.tous"
    ),

    /**
     * Most entries come in _CTR and _CJT pairs that share a category and label key but read from
     * separate Homme and Femme branches of the model. The flag passed third is what isConjoint
     * reports; the name suffix plays no part at runtime.
     */
    CERT_TRAVAIL_CTR(1, Category.REVENU, false,
        "Einkommen.ActivitesDependantesHomme.Table.FlagJustificatifCert", false,
        "label.justificatifs.revenu.cert", "Einkommen.ActivitesDependantesHomme.Table.Employeur"
    ),
    CERT_TRAVAIL_CJT(2, Category.REVENU, true,
        "Einkommen.ActivitesDependantesFemme.Table.FlagJustificatifCert", false,
        "label.justificatifs.revenu.cert", "Einkommen.ActivitesDependantesFemme.Table.Employeur"
    ),
    INDEMNITE_AI_CTR(3, Category.REVENU, false,
        "Einkommen.ActivitesDependantesHomme.Table.FlagJustificatifIndemniteAI", false,
        "label.justificatifs.revenu.indemnite_ai"
    ),
    INDEMNITE_AI_CJT(4, Category.REVENU, true,
        "Einkommen.ActivitesDependantesFemme.Table.FlagJustificatifIndemniteAI", false,
        "label.justificatifs.revenu.indemnite_ai"
    ),
    AUTRES_REVENUS_CTR(5, Category.REVENU, false,
        "Einkommen.AutresRevenusHomme.Table.FlagJustificatifNature", false,
        "label.justificatifs.revenu.autre", "Einkommen.AutresRevenusHomme.Table.Nature"
    ),
    AUTRES_REVENUS_CJT(6, Category.REVENU, true,
        "Einkommen.AutresRevenusFemme.Table.FlagJustificatifNature", false,
        "label.justificatifs.revenu.autre", "Einkommen.AutresRevenusFemme.Table.Nature"
    ),

    /**
     * The INDEPENDANT and AGRICULTEUR entries are not split into _CTR and _CJT and all pass false
     * for the conjoint flag. Within each category, the two entries differ only in the Compta
     * versus ComptaNon state key and the matching label.
     */
    INDEPENDANT_COMPTA(7, Category.INDEPENDANT, false,
        "Einkommen.IndependantSNC.IndependantSNC.DonneesRef.FlagJustificatifCompta", false,
        "label.justificatifs.independant.compta"
    ),
    INDEPENDANT_COMPTA_NON(8, Category.INDEPENDANT, false,
        "Einkommen.IndependantSNC.IndependantSNC.DonneesRef.FlagJustificatifComptaNon", false,
        "label.justificatifs.independant.compta.non"
    ),
    AGRICULTEUR_COMPTA(9, Category.AGRICULTEUR, false,
        "Einkommen.AgricoleHomme.Table.DonneesRef.FlagJustificatifCompta", false,
        "label.justificatifs.agriculteur.compta"
    ),
    AGRICULTEUR_COMPTA_NON(10, Category.AGRICULTEUR, false,
        "Einkommen.AgricoleHomme.Table.DonneesRef.FlagJustificatifComptaNon", false,
        "label.justificatifs.agriculteur.compta.non"
    ),
    GAIN_LIQUIDATION_CTR(11, Category.GAIN_LIQUIDATION, false,
        "Uebersicht.FlagJustificatifDI188", false,
        "label.justificatifs.independant.calculGainLiquidation"
    ),
    GAIN_LIQUIDATION_CJT(12, Category.GAIN_LIQUIDATION, true,
        "Uebersicht.FlagJustificatifDI188C", false,
        "label.justificatifs.independant.calculGainLiquidation"
    ),

    /**
     * This entry passes true for getLabelFromModel, and its label argument is a model path ending
     * in LabelJustificatif rather than a label.justificatifs key. TITRE_ACTION and TITRE_DIVIDENDE
     * follow the same pattern.
     */
    RENTE_CTR(13, Category.RENTE, false,
        "Einkommen.RentesEtPensionsHomme.Table.FlagJustificatif", true,
        "Einkommen.RentesEtPensionsHomme.Table.LabelJustificatif"
    ),
    RENTE_CJT(14, Category.RENTE, true,
        "Einkommen.RentesEtPensionsFemme.Table.FlagJustificatif", true,
        "Einkommen.RentesEtPensionsFemme.Table.LabelJustificatif"
    ),

    /**
     * Strings after the label land in addOnLmks through the varargs parameter; here a single
     * add-on key is stored, giving an array of length one.
     */
    RENTE_VIAGERE_NOUVELLE_CTR(15, Category.RENTE, false,
        "Einkommen.RentesViageresHomme.Table.FlagJustificatifRenteViagereNouvelle", false,
        "label.justificatifs.rentes.renteViagere.nouvelle",
        "Einkommen.RentesViageresHomme.Table.PrintNomPrenomRentesViageresHomme"
    ),
    RENTE_VIAGERE_NOUVELLE_CJT(16, Category.RENTE, true,
        "Einkommen.RentesViageresFemme.Table.FlagJustificatifRenteViagereNouvelle", false,
        "label.justificatifs.rentes.renteViagere.nouvelle",
        "Einkommen.RentesViageresFemme.Table.PrintNomPrenomRentesViageresFemme"
    ),

    SOUS_LOCATION_CTR(17, Category.RENTE, false,
        "Einkommen.RentesViageresHomme.Table.FlagJustificatifSousLocation", false,
        "label.justificatifs.rentes.sousLocation"
    ),
    SOUS_LOCATION_CJT(18, Category.RENTE, true,
        "Einkommen.RentesViageresFemme.Table.FlagJustificatifSousLocation", false,
        "label.justificatifs.rentes.sousLocation"
    ),

    /**
     * Two add-on keys are passed here, so addOnLmks holds them in the order given, Nom before
     * Prenom.
     */
    PENSIONS_ALIMENTAIRES_CTR(19, Category.PENSION_ALIM, false,
        "Einkommen.PensionAlimentaireHomme.Table.FlagJustificatif", false,
        "label.justificatifs.pension_alim.detail",
        "Einkommen.PensionAlimentaireHomme.Table.Nom",
        "Einkommen.PensionAlimentaireHomme.Table.Prenom"
    ),
    PENSIONS_ALIMENTAIRES_CJT(20, Category.PENSION_ALIM, true,
        "Einkommen.PensionAlimentaireFemme.Table.FlagJustificatif", false,
        "label.justificatifs.pension_alim.detail",
        "Einkommen.PensionAlimentaireFemme.Table.Nom",
        "Einkommen.PensionAlimentaireFemme.Table.Prenom"
    ),

    FRAIS_PERFECTIONNEMENT_CTR(21, Category.FRAIS_PERFECTIONNEMENT, false,
        "Abzuege.FraisPerfectionnementHomme.FlagJustificatif", false,
        "label.justificatifs.frais_perfectionnement.detail"
    ),
    FRAIS_PERFECTIONNEMENT_CJT(22, Category.FRAIS_PERFECTIONNEMENT, true,
        "Abzuege.FraisPerfectionnementFemme.FlagJustificatif", false,
        "label.justificatifs.frais_perfectionnement.detail"
    ),

    COTISATIONS_SYNDICALES_CTR(23, Category.FRAIS_PROFESSIONNELS, false,
        "Berufskosten.AutresFraisHomme.FlagJustificatifCotisationsSyndicales", false,
        "label.justificatifs.frais_perfectionnement.cotisationsSyndicales"
    ),
    COTISATIONS_SYNDICALES_CJT(24, Category.FRAIS_PROFESSIONNELS, true,
        "Berufskosten.AutresFraisFemme.FlagJustificatifCotisationsSyndicales", false,
        "label.justificatifs.frais_perfectionnement.cotisationsSyndicales"
    ),

    IMMEUBLE_FRAIS_EXPLOITATION_ASSURANCE(25, Category.IMMEUBLE, false,
        "Liegenschaft.Immeubles.TableImmeubles.FraisExploitation.FlagJustificatifAssurance", false,
        "label.justificatifs.immeuble.fraisExploitation.assurance"
    ),
    IMMEUBLE_FRAIS_EXPLOITATION_RESPONSABILITE_CIVILE(26, Category.IMMEUBLE, false,
        "Liegenschaft.Immeubles.TableImmeubles.FraisExploitation.FlagJustificatifResponsabiliteCivile", false,
        "label.justificatifs.immeuble.fraisExploitation.responsabiliteCivile"
    ),
    IMMEUBLE_FRAIS_EXPLOITATION_RAMONAGE(27, Category.IMMEUBLE, false,
        "Liegenschaft.Immeubles.TableImmeubles.FraisExploitation.FlagJustificatifRamonage", false,
        "label.justificatifs.immeuble.fraisExploitation.ramonage"
    ),
    IMMEUBLE_FRAIS_EXPLOITATION_ORDURE_MENAGERE(28, Category.IMMEUBLE, false,
        "Liegenschaft.Immeubles.TableImmeubles.FraisExploitation.FlagJustificatifOrdureMenageres", false,
        "label.justificatifs.immeuble.fraisExploitation.orduresMenageres"
    ),
    IMMEUBLE_FRAIS_EXPLOITATION_AUTRES_CONTRIBUTIONS(29, Category.IMMEUBLE, false,
        "Liegenschaft.Immeubles.TableImmeubles.FraisExploitation.FlagJustificatifAutresContributions", false,
        "label.justificatifs.immeuble.fraisExploitation.autresContributions"
    ),


    /**
     * With three add-on keys, addOnLmks has length three and keeps the order DateFacture,
     * Entreprise, MontantFraisEntretien as written.
     */
    IMMEUBLE_FRAIS_ENTRETIEN(30, Category.IMMEUBLE, false,
        "Liegenschaft.Immeubles.TableImmeubles.FraisEntretien.TableFraisEntretien.FlagJustificatif", false,
        "label.justificatifs.immeuble.frais_entretien",
        "Liegenschaft.Immeubles.TableImmeubles.FraisEntretien.TableFraisEntretien.DateFacture",
        "Liegenschaft.Immeubles.TableImmeubles.FraisEntretien.TableFraisEntretien.Entreprise",
        "Liegenschaft.Immeubles.TableImmeubles.FraisEntretien.TableFraisEntretien.MontantFraisEntretien"
    ),
    IMMEUBLE_PHOTOVOLTAIQUE(31, Category.IMMEUBLE, false,
        "Liegenschaft.Immeubles.TableImmeubles.DonneesRef.FlagJustificatifPhotovoltaique", false,
        "label.justificatifs.immeuble.photovoltaique"
    ),
    IMMEUBLE_RETRIBUTION_UNIQUE(32, Category.IMMEUBLE, false,
        "Liegenschaft.Immeubles.TableImmeubles.ProductionPhotovoltaique.FlagJustificatifRetributionUnique", false,
        "label.justificatifs.immeuble.photovoltaique.retributionUnique"
    ),
    IMMEUBLE_RENDEMENT(33, Category.IMMEUBLE, false,
        "Liegenschaft.Immeubles.TableImmeubles.FlagJustificatifRendement", false,
        "label.justificatifs.immeuble.rendement"
    ),
    /**
     * Ids need not follow declaration order: this entry takes 83 while its neighbours use 33 and
     * 34, and 84 and 85 follow it. Lookups go through forId, so only uniqueness matters, and the
     * static block enforces that.
     */
    IMMEUBLE_VALEUR_OFFICIELLE(83, Category.IMMEUBLE, false,
        "Liegenschaft.Immeubles.TableImmeubles.DonneesRef.FlagJustificatifValeurOfficielleImmeuble", false,
        "label.justificatifs.immeuble.donneesReference.valeurOfficielle"
    ),
    IMMEUBLE_VALEUR_OFFICIELLE_VALEUR_LOCATIVE(84, Category.IMMEUBLE, false,
        "Liegenschaft.Immeubles.TableImmeubles.DonneesRef.FlagJustificatifValeurOfficielleEtLocativeImmeuble", false,
        "label.justificatifs.immeuble.donneesReference.valeurOfficielleEtLocative"
    ),
    IMMEUBLE_ACTE_VENTE(85, Category.IMMEUBLE, false,
        "Liegenschaft.Immeubles.TableImmeubles.DonneesRef.FlagJustificatifActeVenteImmeuble", false,
        "label.justificatifs.immeuble.donneesReference.acteVente"
    ),

    /**
     * Like RENTE_CTR, this entry reads its label from the model. It also carries two add-on keys,
     * Bezeichnung and WaehrungLabel, in that order.
     */
    TITRE_ACTION(34, Category.TITRE, false,
        "Wertschriften.Aktien.Aktien.FlagJustificatif", true,
        "Wertschriften.Aktien.Aktien.LabelJustificatif",
        "Wertschriften.Aktien.Aktien.Bezeichnung",
        "Wertschriften.Aktien.Aktien.WaehrungLabel"
    ),
    TITRE_COMPTE(35, Category.TITRE, false,
        "Wertschriften.Konti.Konti.FlagJustificatifDatumEroeffnung", false,
        "label.justificatifs,titre.compte.ouverture",
        "Wertschriften.Konti.Konti.Kontonummer"
    ),
    TITRE_DIVIDENDE(36, Category.TITRE, false,
        "Wertschriften.Dividendes.Dividendes.FlagJustificatif", true,
        "Wertschriften.Dividendes.Dividendes.LabelJustificatif",
        "Wertschriften.Dividendes.Dividendes.Bezeichnung",
        "Wertschriften.Dividendes.Dividendes.WaehrungLabel"
    ),
    TITRE_OBLIGATION_ACHAT(37, Category.TITRE, false,
        "Wertschriften.Obligationen.Obligationen.FlagJustificatifAchat", false,
        "label.justificatifs.titre.obligation.achat",
        "Wertschriften.Obligationen.Obligationen.Bezeichnung"
    ),
    TITRE_OBLIGATION_VENTE(38, Category.TITRE, false,
        "Wertschriften.Obligationen.Obligationen.FlagJustificatifVente", false,
        "label.justificatifs.titre.obligation.vente",
        "Wertschriften.Obligationen.Obligationen.Bezeichnung"
    ),
    TITRE_PRET(39, Category.TITRE, false,
        "Wertschriften.Darlehen.Darlehen.FlagJustificatif", false,
        "label.justificatifs.titre.pret",
        "Wertschriften.Darlehen.Darlehen.Bezeichnung"
    ),
    TITRE_BANQUE(40, Category.TITRE, false,
        "Wertschriften.Bankverzeichnis.Bankverzeichnis", false,
        "label.justificatifs.titre.banque",
        "Wertschriften.Bankverzeichnis.Bankverzeichnis.NameBank",
        "Wertschriften.Bankverzeichnis.Bankverzeichnis.Bezeichnung"
    ),
    TITRE_DA1_RUS(41, Category.TITRE, false,
        "Wertschriften.Ergaenzungsblaetter.FlagJustificatifDA1RUS", false,
        "label.justificatifs.titre.da1.rus"
    ),
    TITRE_LOTTERIE_SOUMIS_IA(42, Category.TITRE, false,
        "Wertschriften.Lotto.FlagJustificatifVST", false,
        "label.justificatifs.titre.loterie.soumis_ia",
        "Wertschriften.Lotto.ErtragVST"
    ),
    TITRE_LOTTERIE_NON_SOUMIS_IA(43, Category.TITRE, false,
        "Wertschriften.Lotto.FlagJustificatifOhneVST", false,
        "label.justificatifs.titre.loterie.non_soumis_ia",
        "Wertschriften.Lotto.ErtragOhneVST"
    ),
    TITRE_LOTTERIE_NATURE(44, Category.TITRE, false,
        "Wertschriften.Lotto.FlagJustificatifNature", false,
        "label.justificatifs.titre.loterie.nature",
        "Wertschriften.Lotto.NaturalgewinneOhneVST"
    ),
    TITRE_LOTTERIE_MISE(45, Category.TITRE, false,
        "Wertschriften.Lotto.FlagJustificatifMise", false,
        "label.justificatifs.titre.loterie.mise"
    ),
    TITRE_FRAIS_ADMIN(46, Category.TITRE, false,
        "Wertschriften.Abzuege.FlagJustificatifFraisAdmin", false,
        "label.justificatifs.titre.frais_admin"
    ),
    SUCCESSION(47, Category.TITRE, false,
        "Wertschriften.Succession.Succession.FlagJustificatifSuccession", false,
        "label.justificatifs.titre.succession",
        "Wertschriften.Succession.Succession.Nom",
        "Wertschriften.Succession.Succession.DatePartage"
    ),

    COPROPRIETE_ADMIN(48, Category.COPROPRIETE, false,
        "Coproprietaires.AdministrateurHomme.Table.Administrateur.CommuneSituation", false,
        "label.justificatifs.copropriete.admin",
        "Coproprietaires.AdministrateurHomme.Table.Administrateur.CommuneSituation"
    ),
    /**
     * Id 90 is the highest in use, and no entry takes 88 or 89, so forId returns an empty Optional
     * for those two values.
     */
    COPROPRIETE_ADMIN_IMMEUBLE_FRAIS_ENTRETIEN(90, Category.COPROPRIETE, false,
        "Coproprietaires.AdministrateurHomme.Table.FraisEntretien.TableFraisEntretien.FlagJustificatif", false,
        "label.justificatifs.immeuble.frais_entretien",
        "Coproprietaires.AdministrateurHomme.Table.FraisEntretien.TableFraisEntretien.DateFacture",
        "Coproprietaires.AdministrateurHomme.Table.FraisEntretien.TableFraisEntretien.Entreprise",
        "Coproprietaires.AdministrateurHomme.Table.FraisEntretien.TableFraisEntretien.MontantFraisEntretien"
    ),
    COPROPRIETE_NON_ADMIN(49, Category.COPROPRIETE, false,
        "Coproprietaires.NonAdministrateurHomme.Table.FlagJustificatifNonAdmin", false,
        "label.justificatifs.copropriete.non_admin",
        "Coproprietaires.NonAdministrateurHomme.Table.Nom"
    ),

    DETTE_HYPOTHECAIRE_NOUVEAU(50, Category.DETTE, false,
        "Schulden.PrivatHypo.FlagJustificatifNouveauPret", false,
        "label.justificatifs.dette.hypothecaire_nouveau"
    ),
    DETTE_HYPOTHECAIRE_RESILIATION(51, Category.DETTE, false,
        "Schulden.PrivatHypo.FlagJustificatifResiliationPret", false,
        "label.justificatifs.dette.hypothecaire_resiliation"
    ),
    DETTE_AUTRE(52, Category.DETTE, false,
        "Schulden.PrivatAutre.FlagJustificatifAutre", false,
        "label.justificatifs.dette.autre"
    ),


    DONS(53, Category.DEDUCTION, false,
        "Abzuege.Vergabungen.Vergabungen.FlagJustificatif", false,
        "label.justificatifs.deduction.dons",
        "Abzuege.Vergabungen.Vergabungen.Name"
    ),
    PARTIS_POLITIQUES(54, Category.DEDUCTION, false,
        "Abzuege.PartisPolitiques.FlagJustificatif", false,
        "label.justificatifs.deduction.partisPolitiques"
    ),
    PENSION_ALIMENTAIRE_VERSEE(55, Category.PENSION_ALIM, false,
        "Abzuege.Alimente.Alimente.FlagJustificatif", false,
        "label.justificatifs.pension_alim.versee",
        "Abzuege.Alimente.Alimente.NomPrenom"
    ),

    /**
     * The Abzuege.Vorsorge entries from here on tell the pair apart by a Ctr or Cjt suffix inside
     * the state key rather than by Homme and Femme branches. All of them use Category.COTISATION.
     */
    COTISATION_AHV_NICHT_ERWERBSTAETIG_CTR(56, Category.COTISATION, false,
        "Abzuege.Vorsorge.FlagJustificatifAhvNichterwerbstaetigCtr", false,
        "label.justificatifs.cotisation.ahvNichterwerbstaetig"
    ),
    COTISATION_AHV_NICHT_ERWERBSTAETIG_CJT(57, Category.COTISATION, true,
        "Abzuege.Vorsorge.FlagJustificatifAhvNichterwerbstaetigCjt", false,
        "label.justificatifs.cotisation.ahvNichterwerbstaetig"
    ),

    COTISATION_INDIP_2EME_PILIER_CTR(58, Category.COTISATION, false,
        "Abzuege.Vorsorge.FlagJustIndependent2PilierCtr", false,
        "label.justificatifs.cotisation.indip.2pilier.ctr"
    ),
    COTISATION_INDIP_2EME_PILIER_CJT(59, Category.COTISATION, false,
        "Abzuege.Vorsorge.FlagJustIndependent2PilierCjt", false,
        "label.justificatifs.cotisation.indip.2pilier.cjt"
    ),
    COTISATION_2EME_PILIER_CTR(60, Category.COTISATION, false,
        "Abzuege.Vorsorge.FlagJustificatif2emePilierCtr", false,
        "label.justificatifs.cotisation.2eme_pilier"
    ),
    COTISATION_2EME_PILIER_CJT(61, Category.COTISATION, true,
        "Abzuege.Vorsorge.FlagJustificatif2emePilierCjt", false,
        "label.justificatifs.cotisation.2eme_pilier"
    ),
    COTISATION_2EME_PILIER_50000_CTR(62, Category.COTISATION, false,
        "Abzuege.Vorsorge.FlagJustificatifDeuxiemePilier50000Ctr", false,
        "label.justificatifs.deduction.deuxiemePilier50000"
    ),
    COTISATION_2EME_PILIER_50000_CJT(63, Category.COTISATION, true,
        "Abzuege.Vorsorge.FlagJustificatifDeuxiemePilier50000Cjt", false,
        "label.justificatifs.deduction.deuxiemePilier50000"
    ),
    COTISATION_3EME_PILIER_CTR(64, Category.COTISATION, false,
        "Abzuege.Vorsorge.FlagJustificatif3emePilierCtr", false,
        "label.justificatifs.cotisation.3eme_pilier"
    ),
    COTISATION_3EME_PILIER_CJT(65, Category.COTISATION, true,
        "Abzuege.Vorsorge.FlagJustificatif3emePilierCjt", false,
        "label.justificatifs.cotisation.3eme_pilier"
    ),
    FRAIS_HANDICAP_CTR(66, Category.FRAIS_HANDICAP, false,
        "Abzuege.FraisMaladieEtHandicapContribuable.RecapHandicap.FlagJustificatif", false,
        "label.justificatifs.frais_handicap.detail"
    ),
    FRAIS_HANDICAP_CJT(67, Category.FRAIS_HANDICAP, true,
        "Abzuege.FraisMaladieEtHandicapConjoint.RecapHandicap.FlagJustificatif", false,
        "label.justificatifs.frais_handicap.detail"
    ),
    /**
     * Unlike the other FRAIS_MALADIE entries, this one has no _CTR or _CJT variant and reads its
     * flag from the Uebersicht branch.
     */
    FRAIS_MALADIE(68, Category.FRAIS_MALADIE, false,
        "Uebersicht.FlagJustificatifDI580", false,
        "label.justificatifs.frais_maladie.total"),
    FRAIS_MALADIE_PRESTATIONS_COMPL_CTR(69, Category.FRAIS_MALADIE, false,
        "Abzuege.FraisMaladieEtHandicapContribuable.FlagJustificatifPrestationsComplementaires", false,
        "label.justificatifs.frais_maladie.prestationsComplementaires"),
    FRAIS_MALADIE_PRESTATIONS_COMPL_CJT(70, Category.FRAIS_MALADIE, true,
        "Abzuege.FraisMaladieEtHandicapConjoint.FlagJustificatifPrestationsComplementaires", false,
        "label.justificatifs.frais_maladie.prestationsComplementaires"),
    MUCOVISCIDOSE_CTR(71, Category.FRAIS_MALADIE, false,
        "Abzuege.FraisMaladieEtHandicapContribuable.RecapMaladie.FlagJustificatifMucoviscidose", false,
        "label.justificatifs.frais_maladie.mucoviscidose"),
    MUCOVISCIDOSE_CJT(72, Category.FRAIS_MALADIE, true,
        "Abzuege.FraisMaladieEtHandicapConjoint.RecapMaladie.FlagJustificatifMucoviscidose", false,
        "label.justificatifs.frais_maladie.mucoviscidose"),
    /**
     * The state key here is a branch name rather than a FlagJustificatif path; the enum stores
     * whatever string it is given and does not check its form.
     */
    PERSONNE_SECOURUE(73, Category.PERSONNE_SECOURUE, false,
        "Abzuege.Unterstuetzungen", false,
        "label.justificatifs.personne_secourue.detail"),

    /**
     * The ENFANTS entries all end with the same Nom and Prenom add-on keys. ENFANTS_FRAIS_DE_GARDE
     * puts its FraisDeGarde key ahead of them, giving three.
     */
    ENFANTS_AUTORITE_PARENTALE(74, Category.ENFANTS, false,
        "Stammdaten.Enfants.TableEnfants.DonneesPersonnelles.FlagJustificatifAutoriteParentale", false,
        "label.justificatifs.enfants.autorite.parentale",
        "Stammdaten.Enfants.TableEnfants.DonneesPersonnelles.Nom",
        "Stammdaten.Enfants.TableEnfants.DonneesPersonnelles.Prenom"
    ),
    ENFANTS_ETUDES(75, Category.ENFANTS, false,
        "Stammdaten.Enfants.TableEnfants.RevenuEtudes.FlagJustificatifEtudes", false,
        "label.justificatifs.enfants.etudes",
        "Stammdaten.Enfants.TableEnfants.DonneesPersonnelles.Nom",
        "Stammdaten.Enfants.TableEnfants.DonneesPersonnelles.Prenom"
    ),
    ENFANTS_PENSION_ALIMENTAIRE_VERSEE(76, Category.ENFANTS, false,
        "Stammdaten.Enfants.TableEnfants.DonneesPersonnelles.FlagJustificatifPensionAlimentaireVersee", false,
        "label.justificatifs.enfants.pensionalimentaire.versee",
        "Stammdaten.Enfants.TableEnfants.DonneesPersonnelles.Nom",
        "Stammdaten.Enfants.TableEnfants.DonneesPersonnelles.Prenom"
    ),
    ENFANTS_PENSION_ALIMENTAIRE_RECUE(77, Category.ENFANTS, false,
        "Stammdaten.Enfants.TableEnfants.DonneesPersonnelles.FlagJustificatifPensionAlimentaireRecue", false,
        "label.justificatifs.enfants.pensionalimentaire.recue",
        "Stammdaten.Enfants.TableEnfants.DonneesPersonnelles.Nom",
        "Stammdaten.Enfants.TableEnfants.DonneesPersonnelles.Prenom"
    ),
    ENFANTS_FRAIS_DE_GARDE(78, Category.ENFANTS, false,
        "Stammdaten.Enfants.TableEnfants.DonneesPersonnelles.FlagJustificatifFraisDeGarde", false,
        "label.justificatifs.enfants.frais_garde.detail",
        "Stammdaten.Enfants.TableEnfants.DonneesPersonnelles.FraisDeGarde",
        "Stammdaten.Enfants.TableEnfants.DonneesPersonnelles.Nom",
        "Stammdaten.Enfants.TableEnfants.DonneesPersonnelles.Prenom"
    ),

    SUBSIDE_CAISSE_MALADIE(79, Category.SUBSIDE_CAISSE_MALADIE, false,
        "Abzuege.PrimesEtCotisationsAssurances", false,
        "label.justificatifs.subside_caisse_maladie.detail"),

    ASSURANCES_VIE(80, Category.FORTUNE, false,
        "Vermoegen.Lebensversicherungen.Lebensversicherungen.FlagLebensversicherung", false,
        "label.justificatifs.fortune.assurancevie",
        "Vermoegen.Lebensversicherungen.Lebensversicherungen.Versicherungsgesellschaft"
    ),

    ENTREPRISE_INNOVANTE_CTR(81, Category.DEDUCTION, false,
        "Uebersicht.FlagJustificatifDI915Ctr", false,
        "label.justificatifs.investissement.entrepisesInnovantes"),
    ENTREPRISE_INNOVANTE_CJT(82, Category.DEDUCTION, true,
        "Uebersicht.FlagJustificatifDI915Cjt", false,
        "label.justificatifs.investissement.entrepisesInnovantes"),

    /**
     * Ids 86 and 87 come last in the list even though their category is RENTE. getCategoryMap
     * still groups them with the other RENTE entries, and because each set is an EnumSet they
     * appear there after SOUS_LOCATION_CJT, in declaration order.
     */
    REVENUS_ETRANGER_CTR(86, Category.RENTE, false,
        "Einkommen.RentesEtPensionsHomme.Table.FlagRevenuEtranger", false,
        "label.justificatifs.rentes.etranger",
        "Einkommen.RentesEtPensionsHomme.Table.TypeShortText"
    ),
    /**
     * The semicolon ends the constant list. The constants are created here, textually before the
     * static block, so that block sees a complete values() array.
     */
    REVENUS_ETRANGER_CJT(87, Category.RENTE, true,
        "Einkommen.RentesEtPensionsFemme.Table.FlagRevenuEtranger", false,
        "label.justificatifs.rentes.etranger",
        "Einkommen.RentesEtPensionsFemme.Table.TypeShortText"
    );


    /**
     * Key for forId; every constant must carry a distinct value, otherwise class initialisation
     * fails in the toMap call.
     */
    private final int id;
    /**
     * Must not be null: the constructor asserts it, and the static block uses it as an EnumMap
     * key, where a null key throws a NullPointerException.
     */
    @Getter
    @NonNull
    private final Category category;
    /**
     * Set per constant from the third constructor argument and exposed through isConjoint; it is
     * not derived from the constant's name.
     */
    private final boolean conjoint;
    /**
     * Dotted model key passed as the fourth constructor argument, exposed through the Lombok
     * getter.
     */
    @NonNull
    @Getter
    private final String stateLmk;
    /**
     * In every constant where this is true, the label argument is a dotted model path rather than
     * a label.justificatifs message key.
     */
    @Getter
    private final boolean getLabelFromModel;
    /**
     * Label key passed sixth; many _CTR and _CJT pairs share the same value, so it does not
     * identify a single constant.
     */
    @NonNull
    @Getter
    private final String label;
    @Getter
    @Nullable
    private final String[] addOnLmks;

    static {
        // An EnumMap keeps its keys in Category declaration order, and each value is an EnumSet,
        // so iteration within a category follows Justificatif declaration order.
        Map<Category, Set<Justificatif>> tmpMap =
            new EnumMap<>(Category.class);

        // Walks the constants once in ordinal order; each constant goes into exactly one set, the
        // one for its own category.
        for (Justificatif justificatif : Justificatif.values()) {
            Set<Justificatif> justificatifs = tmpMap.get(justificatif.category);
            // Sets are created lazily, so a category with no constants gets no entry, and
            // getCategoryMap().get returns null for it rather than an empty set.
            if (justificatifs == null) {
                justificatifs = EnumSet.noneOf(Justificatif.class);
                tmpMap.put(justificatif.category, justificatifs);
            }
            justificatifs.add(justificatif);
        }

        // Assigning a static final field declared further down is legal, because a simple
        // assignment is not a forbidden forward reference. The field must be assigned exactly once
        // before the block ends.
        CATEGORIES = Collections.unmodifiableMap(tmpMap);

        // This check runs only when assertions are enabled. For example, if two constants both
        // used id 5, distinct() would count one fewer than values().length, and class
        // initialisation would fail with an AssertionError.
        assert Arrays.stream(values())
            .mapToInt(Justificatif::getId)
            .distinct()
            .count() == values().length : "All ids must be unique.";

        // Collectors.toMap throws IllegalStateException on a duplicate key, so a repeated id also
        // stops class initialisation when assertions are off. With unique ids the map holds
        // exactly one entry per constant.
        ID_MAPS = Collections.unmodifiableMap(Arrays.stream(Justificatif.values())
            .collect(Collectors.toMap(Justificatif::getId, Function.identity())));
    }

    /**
     * Filled in the static block rather than from the constructor, because an enum constructor
     * cannot read non-constant static fields; the grouping needs all constants to exist first.
     */
    private static final Map<Category, Set<Justificatif>> CATEGORIES;
    /**
     * Boxed Integer keys; forId autoboxes its int argument for the lookup.
     */
    private static final Map<Integer, Justificatif> ID_MAPS;

    /**
     * Implicitly private, as for any enum constructor; it runs once per constant, in declaration
     * order, before the static block.
     */
    Justificatif(int id, Category category, boolean conjoint, String stateLmk, boolean getLabelFromModel,
        String label, String... addOnLmks) {
        // Checked only when assertions are enabled. Otherwise a null category would surface later
        // as a NullPointerException from EnumMap.put in the static block.
        assert category != null && stateLmk != null && label != null;
        this.id = id;
        this.category = category;
        this.conjoint = conjoint;
        this.stateLmk = stateLmk;
        this.getLabelFromModel = getLabelFromModel;
        this.label = label;
        // Calling with no trailing strings already yields an empty varargs array; the null branch
        // covers an explicit null array argument.
        this.addOnLmks = addOnLmks == null ? new String[0] : addOnLmks;
    }

    /**
     * Returns the same shared map on every call; it is wrapped unmodifiable, so put or remove on
     * it throws UnsupportedOperationException. For example, getCategoryMap().get(Category.DETTE)
     * holds DETTE_HYPOTHECAIRE_NOUVEAU, DETTE_HYPOTHECAIRE_RESILIATION and DETTE_AUTRE.
     */
    @NonNull
    public static Map<@NonNull Category, @NonNull Set<Justificatif>> getCategoryMap() {
        return CATEGORIES;
    }

    /**
     * Written by hand rather than generated by Lombok; the static block calls it through a method
     * reference while building ID_MAPS.
     */
    public int getId() {
        return this.id;
    }

    /**
     * Never returns null: an unknown id such as 88 or -1 gives Optional.empty(), while forId(83)
     * gives IMMEUBLE_VALEUR_OFFICIELLE.
     */
    @NonNull
    public static Optional<Justificatif> forId(int id) {
        return Optional.ofNullable(ID_MAPS.get(id));
    }

    /**
     * Returns the conjoint flag exactly as passed to the constructor; for example,
     * CERT_TRAVAIL_CJT gives true and CERT_TRAVAIL_CTR gives false.
     */
    public boolean isConjoint() {
        return conjoint;
    }
}
