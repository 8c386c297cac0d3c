/*
 * Publishes seventeen yes/no switches, read from application configuration, into the current
 * session's model so that other code can look them up by model key. Each switch is held in a
 * constant, read once when the class is initialised. It is paired with a model key in
 * buildOptionalJustificatifMap. addJustificatifFlagsToModel then wraps each pair as a touched
 * model item and sends them all to the session in a single update. Nothing else is stored between
 * calls, so each call rebuilds and resends the full set.
 */
package ch.fendenix.tax.vd.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * Stateless holder of static members; callers use only addJustificatifFlagsToModel.
 */
public class VdOptionalJustificatifUtil {

    /**
     * Every switch is read through TaxmeConfig.getBoolean with false as the fallback, so a key
     * absent from configuration yields false. Because these are static final, the values are fixed
     * when the class is initialised, and later configuration changes are not seen until a restart.
     */
    private static final boolean OPTIONAL_ATTACHMENTS_PENSIONS_ALIMENTAIRES_OBTENUES_ENABLED = TaxmeConfig.getBoolean("PensionsAlimentairesObtenuesEnabled", false);
    private static final boolean OPTIONAL_ATTACHMENTS_PREVOYANCE_INDIVIDUELLE_LIEE_OPP3_CONTRIBUABLE_ENABLED = TaxmeConfig.getBoolean("PrevoyanceIndividuelleLieeOpp3ContribuableEnabled", false);
    private static final boolean OPTIONAL_ATTACHMENTS_PREVOYANCE_INDIVIDUELLE_LIEE_OPP3_CONJOINT_ENABLED = TaxmeConfig.getBoolean("PrevoyanceIndividuelleLieeOpp3ConjointEnabled", false);
    private static final boolean OPTIONAL_ATTACHMENTS_RACHAT_ANNEES_ASSURANCE_CONTRIBUABLE_ENABLED = TaxmeConfig.getBoolean("RachatAnneesAssuranceContibuableEnabled", false);
    private static final boolean OPTIONAL_ATTACHMENTS_RACHAT_ANNEES_ASSURANCE_CONJOINT_ENABLED = TaxmeConfig.getBoolean("RachatAnneesAssuranceConjointEnabled", false);
    private static final boolean OPTIONAL_ATTACHMENTS_FRAIS_ENTRETIEN_ADMINISTRATION_IMMEUBLES_PRIVES_ENABLED = TaxmeConfig.getBoolean("FraisEntretienAdministrationImmeublesPriveEnabled", false);
    private static final boolean OPTIONAL_ATTACHMENTS_DETTES_PRIVEES_GARANTIES_GAGE_IMMOBILIER_ENABLED = TaxmeConfig.getBoolean("DettesPriveesGarantiesGageImmobilierEnabled", false);
    private static final boolean OPTIONAL_ATTACHMENTS_AUTRES_DETTES_PRIVEES_ENABLED  = TaxmeConfig.getBoolean("AutresDettesPriveesEnabled", false);
    private static final boolean OPTIONAL_ATTACHMENTS_RENDEMENT_NEGATIFS_PLACEMENTS_CAPITAUX_DETTES_PRIVEES_ENABLED  = TaxmeConfig.getBoolean("RendementNegatifsInteretEnabled", false);
    private static final boolean OPTIONAL_ATTACHMENTS_FRAIS_PERFECTIONNEMENT_FORMATION_CONTRIBUABLE_ENABLED = TaxmeConfig.getBoolean("FraisPerfectionnementFormationContribuableEnabled", false);
    private static final boolean OPTIONAL_ATTACHMENTS_FRAIS_PERFECTIONNEMENT_FORMATION_CONJOINT_ENABLED = TaxmeConfig.getBoolean("FraisPerfectionnementFormationConjointEnabled", false);
    private static final boolean OPTIONAL_ATTACHMENTS_VERSEMENTS_PARTIS_POLITIQUES_ENABLED = TaxmeConfig.getBoolean("VersementsDesPartisPolitiquesEnabled", false);
    private static final boolean OPTIONAL_ATTACHMENTS_PENSIONS_ALIMENTAIRES_VERSEES_ENABLED = TaxmeConfig.getBoolean("PensionsAlimentairesVerseesEnabled", false);
    private static final boolean OPTIONAL_ATTACHMENTS_DEDUCTION_SOCIALE_POUR_LOGEMENT_ENABLED = TaxmeConfig.getBoolean("DeductionSocialePourLogementEnabled", false);
    private static final boolean OPTIONAL_ATTACHMENTS_DEDUCTION_POUR_FRAIS_DE_GARDE_ENABLED = TaxmeConfig.getBoolean("DeductionsPourFraisDeGardeEnabled", false);
    private static final boolean OPTIONAL_ATTACHMENTS_FRAIS_MEDICAUS_DENTAIRES_FRAIS_LIES_HANDICAP_ENABLED = TaxmeConfig.getBoolean("FraisMedicauxDentairesEtFraisLiesHandicapEnabled", false);
    private static final boolean OPTIONAL_ATTACHMENTS_DONS_INSTITUTIONS_UTILITE_PUBLIQUE_ENABLED = TaxmeConfig.getBoolean("DonsInstitutionsUtilitePubliqueEnabled", false);

    /**
     * Each model key is a section prefix such as "Einkommen.", "Abzuege.", "Immeuble.", "Dette."
     * or "Berufskosten." followed by exactly the configuration key read for the matching switch
     * above, spelling included. For example, "Dette.AutresDettesPriveesEnabled" carries the value
     * of "AutresDettesPriveesEnabled". Renaming either side means renaming the other, or the model
     * key will carry a different setting than its name suggests.
     */
    private static final String PENSIONS_ALIMENTAIRES_OBTENUES = "Einkommen.PensionsAlimentairesObtenuesEnabled";
    private static final String PREVOYANCE_INDIVIDUELLE_LIEE_OPP3_CONTRIBUABLE = "Abzuege.PrevoyanceIndividuelleLieeOpp3ContribuableEnabled";
    private static final String PREVOYANCE_INDIVIDUELLE_LIEE_OPP3_CONJOINT = "Abzuege.PrevoyanceIndividuelleLieeOpp3ConjointEnabled";
    private static final String RACHAT_ANNEES_ASSURANCE_CONTRIBUABLE = "Abzuege.RachatAnneesAssuranceContibuableEnabled";
    private static final String RACHAT_ANNEES_ASSURANCE_CONJOINT = "Abzuege.RachatAnneesAssuranceConjointEnabled";
    private static final String FRAIS_ENTRETIEN_ADMINISTRATION_IMMEUBLES_PRIVES = "Immeuble.FraisEntretienAdministrationImmeublesPriveEnabled";
    private static final String DETTES_PRIVEES_GARANTIES_GAGE_IMMOBILIER = "Dette.DettesPriveesGarantiesGageImmobilierEnabled";
    private static final String AUTRES_DETTES_PRIVEES = "Dette.AutresDettesPriveesEnabled";
    private static final String RENDEMENT_NEGATIFS_PLACEMENTS_CAPITAUX_DETTES_PRIVEES = "Dette.RendementNegatifsInteretEnabled";
    private static final String FRAIS_PERFECTIONNEMENT_FORMATION_CONTRIBUABLE = "Berufskosten.FraisPerfectionnementFormationContribuableEnabled";
    private static final String FRAIS_PERFECTIONNEMENT_FORMATION_CONJOINT = "Berufskosten.FraisPerfectionnementFormationConjointEnabled";
    private static final String VERSEMENTS_PARTIS_POLITIQUES = "Abzuege.VersementsDesPartisPolitiquesEnabled";
    private static final String PENSIONS_ALIMENTAIRES_VERSEES = "Abzuege.PensionsAlimentairesVerseesEnabled";
    private static final String DEDUCTION_SOCIALE_POUR_LOGEMENT = "Abzuege.DeductionSocialePourLogementEnabled";
    private static final String DEDUCTION_POUR_FRAIS_DE_GARDE = "Abzuege.DeductionsPourFraisDeGardeEnabled";
    private static final String FRAIS_MEDICAUS_DENTAIRES_FRAIS_LIES_HANDICAP = "Abzuege.FraisMedicauxDentairesEtFraisLiesHandicapEnabled";
    private static final String DONS_INSTITUTIONS_UTILITE_PUBLIQUE = "Abzuege.DonsInstitutionsUtilitePubliqueEnabled";

    /**
     * Converts the switch map into model items and pushes them to the session obtained from the
     * TaxmeController singleton. It takes no input and returns nothing; its only effect is that
     * session update. Calling it again sends the same values, because the switches cannot change
     * after class initialisation.
     */
    public static void addJustificatifFlagsToModel() {
        final Map<String, Boolean> optionalJustificatifs = buildOptionalJustificatifMap();

        final Map<String, ModelItemDTO> modelValues = new HashMap<>();
        // Each Boolean gets its own new ModelItemDTO, so no item instance is shared between keys
        // or between calls.
        optionalJustificatifs.forEach((key, value) -> {
            final ModelItemDTO modelItem = new ModelItemDTO(value);
            // Every item is marked touched before it reaches the session, whether its value is
            // true or false; a false switch is still sent explicitly rather than being left out.
            modelItem.setTouched();
            modelValues.put(key, modelItem);
        });

        // All seventeen items go to the session in one update call rather than one call per key.
        // The second argument is passed as false for the whole batch.
        TaxmeController.getInstance().getTmoCdSession().update(modelValues, false);
    }

    /**
     * Pairs each model key with its switch value in a fresh HashMap. The seventeen keys are
     * distinct strings, so no put overwrites an earlier one and the result always has seventeen
     * entries. For example, if only "DonsInstitutionsUtilitePubliqueEnabled" is configured true,
     * "Abzuege.DonsInstitutionsUtilitePubliqueEnabled" maps to true and the other sixteen map to
     * false.
     */
    private static Map<String, Boolean> buildOptionalJustificatifMap() {
        Map<String, Boolean> optionalJustificatifs = new HashMap<>();
        optionalJustificatifs.put(PENSIONS_ALIMENTAIRES_OBTENUES, OPTIONAL_ATTACHMENTS_PENSIONS_ALIMENTAIRES_OBTENUES_ENABLED);
        optionalJustificatifs.put(PREVOYANCE_INDIVIDUELLE_LIEE_OPP3_CONTRIBUABLE, OPTIONAL_ATTACHMENTS_PREVOYANCE_INDIVIDUELLE_LIEE_OPP3_CONTRIBUABLE_ENABLED);
        optionalJustificatifs.put(PREVOYANCE_INDIVIDUELLE_LIEE_OPP3_CONJOINT, OPTIONAL_ATTACHMENTS_PREVOYANCE_INDIVIDUELLE_LIEE_OPP3_CONJOINT_ENABLED);
        optionalJustificatifs.put(RACHAT_ANNEES_ASSURANCE_CONTRIBUABLE, OPTIONAL_ATTACHMENTS_RACHAT_ANNEES_ASSURANCE_CONTRIBUABLE_ENABLED);
        optionalJustificatifs.put(RACHAT_ANNEES_ASSURANCE_CONJOINT, OPTIONAL_ATTACHMENTS_RACHAT_ANNEES_ASSURANCE_CONJOINT_ENABLED);
        optionalJustificatifs.put(FRAIS_ENTRETIEN_ADMINISTRATION_IMMEUBLES_PRIVES, OPTIONAL_ATTACHMENTS_FRAIS_ENTRETIEN_ADMINISTRATION_IMMEUBLES_PRIVES_ENABLED);
        optionalJustificatifs.put(DETTES_PRIVEES_GARANTIES_GAGE_IMMOBILIER, OPTIONAL_ATTACHMENTS_DETTES_PRIVEES_GARANTIES_GAGE_IMMOBILIER_ENABLED);
        optionalJustificatifs.put(AUTRES_DETTES_PRIVEES, OPTIONAL_ATTACHMENTS_AUTRES_DETTES_PRIVEES_ENABLED);
        optionalJustificatifs.put(RENDEMENT_NEGATIFS_PLACEMENTS_CAPITAUX_DETTES_PRIVEES, OPTIONAL_ATTACHMENTS_RENDEMENT_NEGATIFS_PLACEMENTS_CAPITAUX_DETTES_PRIVEES_ENABLED);
        optionalJustificatifs.put(FRAIS_PERFECTIONNEMENT_FORMATION_CONTRIBUABLE, OPTIONAL_ATTACHMENTS_FRAIS_PERFECTIONNEMENT_FORMATION_CONTRIBUABLE_ENABLED);
        optionalJustificatifs.put(FRAIS_PERFECTIONNEMENT_FORMATION_CONJOINT, OPTIONAL_ATTACHMENTS_FRAIS_PERFECTIONNEMENT_FORMATION_CONJOINT_ENABLED);
        optionalJustificatifs.put(VERSEMENTS_PARTIS_POLITIQUES, OPTIONAL_ATTACHMENTS_VERSEMENTS_PARTIS_POLITIQUES_ENABLED);
        optionalJustificatifs.put(PENSIONS_ALIMENTAIRES_VERSEES, OPTIONAL_ATTACHMENTS_PENSIONS_ALIMENTAIRES_VERSEES_ENABLED);
        optionalJustificatifs.put(DEDUCTION_SOCIALE_POUR_LOGEMENT, OPTIONAL_ATTACHMENTS_DEDUCTION_SOCIALE_POUR_LOGEMENT_ENABLED);
        optionalJustificatifs.put(DEDUCTION_POUR_FRAIS_DE_GARDE, OPTIONAL_ATTACHMENTS_DEDUCTION_POUR_FRAIS_DE_GARDE_ENABLED);
        optionalJustificatifs.put(FRAIS_MEDICAUS_DENTAIRES_FRAIS_LIES_HANDICAP, OPTIONAL_ATTACHMENTS_FRAIS_MEDICAUS_DENTAIRES_FRAIS_LIES_HANDICAP_ENABLED);
        optionalJustificatifs.put(DONS_INSTITUTIONS_UTILITE_PUBLIQUE, OPTIONAL_ATTACHMENTS_DONS_INSTITUTIONS_UTILITE_PUBLIQUE_ENABLED);

        // The caller receives a new mutable map on every call, so changes made by one caller do
        // not affect the next. HashMap iteration order is unspecified, so the order in which the
        // items are built carries no meaning.
        return optionalJustificatifs;
    }

}
