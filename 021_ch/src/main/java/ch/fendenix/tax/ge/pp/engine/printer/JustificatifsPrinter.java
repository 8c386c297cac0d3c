/*
 * Builds the list of supporting documents the filer must enclose, draws it into the PDF, and
 * reports whether any such document is needed. Each Justificatif constant ties a state item path
 * (an lmk) to a category and a translation key. getAllDmksFromLmk expands such a path into
 * concrete data keys, one per table row, and an item counts when it exists and is neither disabled
 * nor transparent. printInternal collects translated labels under category headers in two
 * index-aligned lists. printDocument and printElements then lay these out with iText ColumnText as
 * bulleted lists, breaking pages so that no header ends a page alone and repeating a header with "
 * (suite)" when its lines spill over. initalize must supply the models before printing,
 * initializeReferences checks the state paths and registers the listener, and evaluate pushes a
 * boolean onto the stack.
 */
package ch.fendenix.tax.ge.pp.engine.printer;

import ch.fendenix.tax.common.engine.ComplexCalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap;
import ch.fendenix.tax.common.engine.modelitems.Table;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.ExpertItemPrinter;
import ch.fendenix.tax.common.transfer.dto.CustomPrinterDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper.LocalizationHelperException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.FormRendererException;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Pattern;

import static ch.fendenix.tax.common.engine.util.EngineUtil.mergeModelKey;
import static ch.fendenix.tax.ge.pp.utils.SharedUtils.translate;
import static com.lowagie.text.pdf.ColumnText.hasMoreText;

public class JustificatifsPrinter extends ExpertItemPrinter<CustomPrinterDTO> implements ComplexCalcItem {

	/**
	 * Shared fonts: bold 12-point for headers, regular 10-point for list lines and their bullets.
	 */
	private static final Font HEADER_FONT = FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD);
	private static final Font LIST_FONT = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL);
	/**
	 * Leading in points, measured from the current line to the next baseline: 16 for list lines
	 * and 25 for headers.
	 */
	private static final float DEFAULT_LEADING = 16;
	private static final float HEADER_LEADING = 25;

	private static final char KEY_SEP = '.';
	/**
	 * The separator is quoted because a bare '.' used as a regex would match any character and
	 * split every key into single characters.
	 */
	private static final Pattern KEY_SEP_PTN = Pattern.compile(Pattern.quote(String.valueOf(KEY_SEP)));

	/**
	 * Each Category consists of a label key and some optional add-on lmks.
	 * When add-ons exist, the category is printed once per data model entry of the first add-on lmk,
	 * and the add-on values are passed to the translation of the category header.
	 */
	private enum Category {

		/**
		 * Declaration order is print order, because CATEGORIES is an EnumMap that iterates its
		 * keys in this order and printInternal walks it unchanged.
		 */
		PAGE_PRINCIPALE("label.justificatifs.category.pagePrincipale"),

		ANNEXE_A("label.justificatifs.category.annexeA"),
		ANNEXE_B("label.justificatifs.category.annexeB"),
		ANNEXE_C("label.justificatifs.category.annexeC"),

		IMMOBILIER("label.justificatifs.category.immobilier"),
		ANNEXE_E("label.justificatifs.category.annexeE"),
		TITRES("label.justificatifs.category.titres"),
		;
		private final String key;
		/**
		 * A constant that passes no add-ons gets a zero-length array from the varargs, so
		 * printInternal takes the simple path for it.
		 */
		private final String[] addOnsLmk;

		private Category(final String key, final String... addOns) {
			assert key != null;
			this.key = key;
			this.addOnsLmk = addOns;
		}
	}

	/**
	 * One supporting document to list. Its stateLmk names the items whose presence calls for it.
	 * label is a translation key, or an lmk read per state dmk when getLabelFromModel is set.
	 * addOnLmks are merged with each state dmk and passed as translation arguments.
	 */
	private enum Justificatif {

		ACTIVITE_DEPENDANTE_CTR(Category.ANNEXE_A, false, "Revenu.ActiviteDependantContribuable.ActiviteDependantContribuableStateItem", false, "label.justificatifs.contribuableRevenuBrut"),
		BONUS_REVENU_CTR(Category.ANNEXE_A, false, "Revenu.ActiviteDependantContribuable.BonusRevenuStateItem", false, "label.justificatifs.contribuableBonusRevenu"),
		TANTIEME_REVENU_CTR(Category.ANNEXE_A, false, "Revenu.ActiviteDependantContribuable.TantiemesRevenuStateItem", false, "label.justificatifs.contribuableTantiemesRevenu"),
		ACTION_REVENU_CTR(Category.ANNEXE_A, false, "Revenu.ActiviteDependantContribuable.ActionsRevenuStateItem", false, "label.justificatifs.contribuableActionsRevenu"),
		PERTE_DE_SALAIRE_CTR(Category.ANNEXE_A, false, "Revenu.AllocationRemplacantRevenuContribuable.PerteDeSalaireStateItem", false, "label.justificatifs.contribuablePerteDeSalaire"),
		VACANCES_REVENU_CTR(Category.ANNEXE_A, false, "Revenu.ActiviteDependantContribuable.VacancesRevenuStateItem", false, "label.justificatifs.contribuableVacancesRevenu"),
		PRESTATIONS_REVENU_CTR(Category.ANNEXE_A, false, "Revenu.ActiviteDependantContribuable.PrestationsRevenuStateItem", false, "label.justificatifs.contribuablePrestationsRevenu"),
		COTISATIONS_AVS_CTR(Category.ANNEXE_A, false, "Revenu.ActiviteDependantContribuable.CotisationsAvsStateItem", false, "label.justificatifs.contribuableCotisationsAvs"),
		RACHATS_PREVOYANCE_CTR(Category.ANNEXE_A, false, "Revenu.ActiviteDependantContribuable.RachatsStateItem", false, "label.justificatifs.contribuableRachatsPrevoyProf"),
		COTISATIONS_3A_CTR(Category.ANNEXE_A, false, "Revenu.DeductionsSocialesContribuable.Cotisations3emePilierStateItem", false, "label.justificatifs.contribuableCotisations3emePilier"),
		AUTRE_FRAIS_PROF_CTR(Category.ANNEXE_A, false, "Revenu.DeductionsFraisProfContribuable.AutresFraisProfIccEtIfdStateItem", false, "label.justificatifs.contribuableAutresFraisProfIccEtIfd"),

		/**
		 * Spouse variants: conjoint=true makes buildLabel append " (conjoint)" to the translated
		 * text.
		 */
		ACTIVITE_DEPENDANTE_CJT(Category.ANNEXE_A, true, "Revenu.ActiviteDependantConjoint.ActiviteDependantConjointStateItem", false, "label.justificatifs.conjointRevenuBrut"),
		BONUS_REVENU_CJT(Category.ANNEXE_A, true, "Revenu.ActiviteDependantConjoint.BonusRevenuStateItem", false, "label.justificatifs.conjointBonusRevenu"),
		TANTIEME_REVENU_CJT(Category.ANNEXE_A, true, "Revenu.ActiviteDependantConjoint.TantiemesRevenuStateItem", false, "label.justificatifs.conjointTantiemesRevenu"),
		ACTION_REVENU_CJT(Category.ANNEXE_A, true, "Revenu.ActiviteDependantConjoint.ActionsRevenuStateItem", false, "label.justificatifs.conjointActionsRevenu"),
		PERTE_DE_SALAIRE_CJT(Category.ANNEXE_A, true, "Revenu.AllocationRemplacantRevenuConjoint.PerteDeSalaireStateItem", false, "label.justificatifs.conjointPerteDeSalaire"),
		VACANCES_REVENU_CJT(Category.ANNEXE_A, true, "Revenu.ActiviteDependantConjoint.VacancesRevenuStateItem", false, "label.justificatifs.conjointVacancesRevenu"),
		PRESTATIONS_REVENU_CJT(Category.ANNEXE_A, true, "Revenu.ActiviteDependantConjoint.PrestationsRevenuStateItem", false, "label.justificatifs.conjointPrestationsRevenu"),
		COTISATIONS_AVS_CJT(Category.ANNEXE_A, true, "Revenu.ActiviteDependantConjoint.CotisationsAvsStateItem", false, "label.justificatifs.conjointCotisationsAvs"),
		RACHATS_PREVOYANCE_CJT(Category.ANNEXE_A, true, "Revenu.ActiviteDependantConjoint.RachatsStateItem", false, "label.justificatifs.conjointRachatsPrevoyProf"),
		COTISATIONS_3A_CJT(Category.ANNEXE_A, true, "Revenu.DeductionsSocialesConjoint.Cotisations3emePilierStateItem", false, "label.justificatifs.conjointCotisations3emePilier"),
		AUTRE_FRAIS_PROF_CJT(Category.ANNEXE_A, true, "Revenu.DeductionsFraisProfConjoint.AutresFraisProfIccEtIfdStateItem", false, "label.justificatifs.conjointAutresFraisProfIccEtIfd"),

		ACTIVITE_INDEPENDANTE_CTR(Category.ANNEXE_B, false, "Revenu.ActiviteIndependante.ActiviteIndependanteContribuableStateItem", false, "label.justificatifs.activiteIndependanteContribuable"),
		COTISATIONS_AVS_INDEP_CTR(Category.ANNEXE_B, false, "Revenu.ActiviteIndependante.CotisationsAVSContribuableStateItem", false, "label.justificatifs.activiteIndependanteContribuableCotisationsAVS"),
		PREVOYANCE_2E_PILIER_CTR(Category.ANNEXE_B, false, "Revenu.ActiviteIndependante.Prevoyance2emePilierContribuableStateItem", false, "label.justificatifs.activiteIndependanteContribuablePrevoyance2emePilier"),
		RACHAT_PREVOYANCE_INDEP_CTR(Category.ANNEXE_B, false, "Revenu.ActiviteIndependante.RachatPrevoyanceContribuableStateItem", false, "label.justificatifs.activiteIndependanteContribuableRachatPrevoyance"),
		COTISATIONS_3A_INDEP_CTR(Category.ANNEXE_B, false, "Revenu.ActiviteIndependante.Cotisations3emePilierContribuableStateItem", false, "label.justificatifs.activiteIndependanteContribuableCotisations3emePilier"),

		ACTIVITE_INDEPENDANTE_CJT(Category.ANNEXE_B, true, "Revenu.ActiviteIndependante.ActiviteIndependanteConjointStateItem", false, "label.justificatifs.activiteIndependanteConjoint"),
		COTISATIONS_AVS_INDEP_CJT(Category.ANNEXE_B, true, "Revenu.ActiviteIndependante.CotisationsAVSConjointStateItem", false, "label.justificatifs.activiteIndependanteConjointCotisationsAVS"),
		PREVOYANCE_2E_PILIER_CJT(Category.ANNEXE_B, true, "Revenu.ActiviteIndependante.Prevoyance2emePilierConjointStateItem", false, "label.justificatifs.activiteIndependanteConjointPrevoyance2emePilier"),
		RACHAT_PREVOYANCE_INDEP_CJT(Category.ANNEXE_B, true, "Revenu.ActiviteIndependante.RachatPrevoyanceConjointStateItem", false, "label.justificatifs.activiteIndependanteConjointRachatPrevoyance"),
		COTISATIONS_3A_INDEP_CJT(Category.ANNEXE_B, true, "Revenu.ActiviteIndependante.Cotisations3emePilierConjointStateItem", false, "label.justificatifs.activiteIndependanteConjointCotisations3emePilier"),

		PENSIONS_ALIMENTAIRES(Category.ANNEXE_C, false, "Revenu.RentesPensions.PensionsAlimentairesStateItem", false, "label.justificatifs.pensionsAlimentaires"),
		RENTES_PREVOYANCE_PROF(Category.ANNEXE_C, false, "Revenu.RentesPensions.RentesPrevoyanceProfStateItem", false, "label.justificatifs.rentesPrevoyanceProf"),
		PRESTATIONS_MILITAIRES(Category.ANNEXE_C, false, "Revenu.RentesPensions.PrestationsMilitairesStateItem", false, "label.justificatifs.prestationsMilitaires"),
		AUTRES_RENTES(Category.ANNEXE_C, false, "Revenu.RentesPensions.AutreRenteStateItem", false, "label.justificatifs.autreRente"),
		RENTES_VIAGERES(Category.ANNEXE_C, false, "Revenu.RentesViageres.RentesViageresStateItem", false, "label.justificatifs.rentesViageres"),

		SOUS_LOCATION(Category.ANNEXE_C, false, "AutreRevenuEtFortune.Produits.SousLocationStateItem", false, "label.justificatifs.sousLocation"),
		GAINS_ACCESSOIRES(Category.ANNEXE_C, false, "AutreRevenuEtFortune.Produits.GainsAccessoiresStateItem", false, "label.justificatifs.gainsAccessoires"),
		SUCCESSION_NON_PARTAGEE(Category.ANNEXE_C, false, "AutreRevenuEtFortune.Successions.SuccessionNonPartageeStateItem", false, "label.justificatifs.successionNonPartagee"),
		RENTES_AVS_AI(Category.ANNEXE_C, false, "Revenu.PrestationsSociales.RentesAvsAiStateItem", false, "label.justificatifs.rentesAvsAi"),
		RENTES_AUTRES_PRESTATIONS_SOCIALES(Category.ANNEXE_C, false, "Revenu.PrestationsSociales.RentesAutresPrestationsSocialesStateItem", false, "label.justificatifs.rentesAutresPrestationsSociales"),

		DETTES_CHIROGRAPHAIRES(Category.ANNEXE_E, false, "Dettes.DettesChirographaires.DettesChirographairesStateItem", false, "label.justificatifs.dettesChirographaires"),
		DETTES_HYPOTHECAIRES(Category.ANNEXE_E, false, "Dettes.DettesHypothecaires.DettesHypothecairesStateItem", false, "label.justificatifs.dettesHypothecaires"),

		/**
		 * Position in the enum matters only inside a category. Labels are grouped per category,
		 * and the EnumSet yields them in declaration order, so these ANNEXE_C entries print after
		 * the earlier ANNEXE_C ones and FRAIS_DE_GARDE prints among the main-page entries.
		 */
		ASSURANCES_VIE(Category.ANNEXE_C, false, "Deductions.AssurancesVie.AssurancesVieStateItem", false, "label.justificatifs.assurancesVie"),
		PENSIONS(Category.ANNEXE_C, false, "Deductions.Pensions.PensionsStateItem", false, "label.justificatifs.pensions"),
		RENTES_VIAGERES_PAYEES(Category.ANNEXE_C, false, "Deductions.RentesViageres.RentesViageresPayeesStateItem", false, "label.justificatifs.rentesViageresPayees"),
		FRAIS_DE_GARDE(Category.PAGE_PRINCIPALE, false, "Deductions.AutresDeductions.FraisDeGardeStateItem", false, "label.justificatifs.fraisDeGarde"),
		AUTRES_DEDUCTIONS_REVENU(Category.ANNEXE_C, false, "Deductions.AutresDeductionsSurRevenu.AutresDeductionsSurRevenuStateItem", false, "label.justificatifs.autresDeductionsSurRevenu"),
		COTISATIONS_AVS_SANS_ACTIVITE(Category.ANNEXE_C, false, "Deductions.AutresDeductionsSurRevenu.MontantCotiAVSSansActiviteItem", false, "label.justificatifs.cotiAVSSansActivite"),
		GAINS_ACCESSOIRES_ICC(Category.ANNEXE_C, false, "Deductions.AutresDeductionsSurRevenu.MontantGainsAccessoiresICCTotalItem", false, "label.justificatifs.gainsAccessoiresICC"),
		GAINS_ACCESSOIRES_IFD(Category.ANNEXE_C, false, "Deductions.AutresDeductionsSurRevenu.MontantGainsAccessoiresIFDTotalItem", false, "label.justificatifs.gainsAccessoiresIFD"),

		VERSEMENT_ASSURANCES_CAPITAUX_PRIVES(Category.PAGE_PRINCIPALE, false, "Renseignements.RenseignementsComplementaires.VersementsAssurancesCapitauxPrivStateItem", false, "label.justificatifs.versementsAssurancesCapitauxPriv"),
		SUBSIDES_FONDS(Category.PAGE_PRINCIPALE, false, "Renseignements.RenseignementsComplementaires.SubsidesFondsStateItem", false, "label.justificatifs.subsidesFonds"),
		PRESTATIONS_ASSURANCE_MILITAIRE(Category.PAGE_PRINCIPALE, false, "Renseignements.RenseignementsComplementaires.PrestationsAssuranceMilitaireStateItem", false, "label.justificatifs.prestationsAssuranceMilitaire"),
		VERSEMENTS_POUR_REPARATION(Category.PAGE_PRINCIPALE, false, "Renseignements.RenseignementsComplementaires.VersementsTitreReparationStateItem", false, "label.justificatifs.versementsTitreReparation"),
		INMENITES_EN_CAPITAL(Category.PAGE_PRINCIPALE, false, "Renseignements.RenseignementsComplementaires.IndemnitesEnCapitalImposeesSeparementItem", false, "label.justificatifs.indemnitesEnCapitalImposeesSeparement"),
		SECOURS_INSTITUION(Category.PAGE_PRINCIPALE, false, "Renseignements.RenseignementsComplementaires.SecoursInstitutionStateItem", false, "label.justificatifs.secoursInstitution"),
		GAIN_JEUX_HASARD(Category.PAGE_PRINCIPALE, false, "Renseignements.RenseignementsComplementaires.GainsProvenantDesJeuxDeHasardItem", false, "label.justificatifs.gainsProvenantDesJeuxDeHasard"),

		DONS(Category.PAGE_PRINCIPALE, false, "Recapitulation.Deductions.FlagJustificatifDons", false, "label.justificatifs.dons"),

		/**
		 * Several property constants share one label key. Their add-on values feed the
		 * translation, so each row yields its own string, and the LinkedHashSet that collects
		 * labels does not merge them.
		 */
		IMMEUBLES_OCCUPES_FRAIS_EFFECTIFS(Category.IMMOBILIER, false, "Immeubles.ImmeublesOccupes.ImmeublesOccupes.FlagJustificatifFraisEffectifs", false, "label.justificatifs.immeubles.fraisEffectifs", "Immeubles.ImmeublesOccupes.ImmeublesOccupes.SituationAdresse", "Immeubles.ImmeublesOccupes.ImmeublesOccupes.PrintCommuneCadastraleEtParcelle"),
		IMMEUBLES_OCCUPES_FRANCE(Category.IMMOBILIER, false, "Immeubles.ImmeublesOccupes.ImmeublesOccupes.FlagJustificatifFrance", false, "label.justificatifs.immeublesFrance", "Immeubles.ImmeublesOccupes.ImmeublesOccupes.TexteJustificatif"),
		IMMEUBLES_OCCUPES_ACHAT_HORS_GENEVE(Category.IMMOBILIER, false, "Immeubles.ImmeublesOccupes.ImmeublesOccupes.FlagJustificatifAchatHorsGeneve", false, "label.justificatifs.immeublesAchatHorsGeneve", "Immeubles.ImmeublesOccupes.ImmeublesOccupes.TexteJustificatif"),
		IMMEUBLES_OCCUPES_ACHAT_HORS_SUISSE(Category.IMMOBILIER, false, "Immeubles.ImmeublesOccupes.ImmeublesOccupes.FlagJustificatifAchatHorsSuisse", false, "label.justificatifs.immeublesAchatHorsSuisse", "Immeubles.ImmeublesOccupes.ImmeublesOccupes.TexteJustificatif"),
		IMMEUBLES_LOUES_FRAIS_EFFECTIFS(Category.IMMOBILIER, false, "Immeubles.ImmeublesLoues.ImmeublesLoues.FlagJustificatifFraisEffectifs", false, "label.justificatifs.immeubles.fraisEffectifs", "Immeubles.ImmeublesLoues.ImmeublesLoues.SituationAdresse", "Immeubles.ImmeublesLoues.ImmeublesLoues.PrintCommuneCadastraleEtParcelle"),
		IMMEUBLES_LOUES_LOYER(Category.IMMOBILIER, false, "Immeubles.ImmeublesLoues.ImmeublesLoues.FlagJustificatifLoyers", false, "label.justificatifs.immeublesLoues.loyers", "Immeubles.ImmeublesLoues.ImmeublesLoues.SituationAdresse", "Immeubles.ImmeublesLoues.ImmeublesLoues.PrintCommuneCadastraleEtParcelle"),
		IMMEUBLES_LOUES_FRANCE_HORS_GENEVE(Category.IMMOBILIER, false, "Immeubles.ImmeublesLoues.ImmeublesLoues.FlagJustificatifAchatHorsGeneve", false, "label.justificatifs.immeublesAchatHorsGeneve", "Immeubles.ImmeublesLoues.ImmeublesLoues.TexteJustificatif"),
		IMMEUBLES_LOUES_FRANCE_HORS_SUISSE(Category.IMMOBILIER, false, "Immeubles.ImmeublesLoues.ImmeublesLoues.FlagJustificatifAchatHorsSuisse", false, "label.justificatifs.immeublesAchatHorsSuisse", "Immeubles.ImmeublesLoues.ImmeublesLoues.TexteJustificatif"),
		IMMEUBLES_COMMERCIAUX_FRAIS_EFFECTIFS(Category.IMMOBILIER, false, "Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux.FlagJustificatifFraisEffectifs", false, "label.justificatifs.immeubles.fraisEffectifs", "Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux.SituationAdresse", "Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux.PrintCommuneCadastraleEtParcelle"),
		IMMEUBLES_COMMERCIAUX_FRANCE_HORS_GENEVE(Category.IMMOBILIER, false, "Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux.FlagJustificatifAchatHorsGeneve", false, "label.justificatifs.immeublesAchatHorsGeneve", "Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux.TexteJustificatif"),
		IMMEUBLES_COMMERCIAUX_FRANCE_HORS_SUISSE(Category.IMMOBILIER, false, "Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux.FlagJustificatifAchatHorsSuisse", false, "label.justificatifs.immeublesAchatHorsSuisse", "Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux.TexteJustificatif"),
		IMMEUBLES_PPE_FRAIS_EFFECTIFS(Category.IMMOBILIER, false, "Immeubles.ImmeublesPPE.ImmeublesPPE.FlagJustificatifFraisEffectifs", false, "label.justificatifs.immeubles.fraisEffectifs", "Immeubles.ImmeublesPPE.ImmeublesPPE.SituationAdresse", "Immeubles.ImmeublesPPE.ImmeublesPPE.PrintCommuneCadastraleEtParcelle"),
		IMMEUBLES_PPE_FRANCE_HORS_GENEVE(Category.IMMOBILIER, false, "Immeubles.ImmeublesPPE.ImmeublesPPE.FlagJustificatifAchatHorsGeneve", false, "label.justificatifs.immeublesAchatHorsGeneve", "Immeubles.ImmeublesPPE.ImmeublesPPE.TexteJustificatif"),
		IMMEUBLES_PPE_FRANCE_HORS_SUISSE(Category.IMMOBILIER, false, "Immeubles.ImmeublesPPE.ImmeublesPPE.FlagJustificatifAchatHorsSuisse", false, "label.justificatifs.immeublesAchatHorsSuisse", "Immeubles.ImmeublesPPE.ImmeublesPPE.TexteJustificatif"),
		IMMEUBLES_HLM_FRAIS_EFFECTIFS(Category.IMMOBILIER, false, "Immeubles.ImmeublesHLM.ImmeublesHLM.FlagJustificatifFraisEffectifs", false, "label.justificatifs.immeubles.fraisEffectifs", "Immeubles.ImmeublesHLM.ImmeublesHLM.SituationAdresse", "Immeubles.ImmeublesHLM.ImmeublesHLM.PrintCommuneCadastraleEtParcelle"),
		IMMEUBLES_HLM_FRANCE_HORS_GENEVE(Category.IMMOBILIER, false, "Immeubles.ImmeublesHLM.ImmeublesHLM.FlagJustificatifAchatHorsGeneve", false, "label.justificatifs.immeublesAchatHorsGeneve", "Immeubles.ImmeublesHLM.ImmeublesHLM.TexteJustificatif"),
		IMMEUBLES_HLM_FRANCE_HORS_SUISSE(Category.IMMOBILIER, false, "Immeubles.ImmeublesHLM.ImmeublesHLM.FlagJustificatifAchatHorsSuisse", false, "label.justificatifs.immeublesAchatHorsSuisse", "Immeubles.ImmeublesHLM.ImmeublesHLM.TexteJustificatif"),

		/**
		 * Without add-ons, every expanded row gives the same translated text, so the caller's
		 * LinkedHashSet keeps a single line however many rows are flagged.
		 */
		TITRES(Category.TITRES, false, "Titres.Divers.DiversTable.Titres.FlagJustificatif", false, "label.justificatifs.titres"),
		RSI(Category.TITRES, false, "Titres.Divers.DiversTable.Titres.FlagJustificatifRSI", false, "label.justificatifs.titres.rsi", "Titres.Divers.JustificatifsRSI"),
		IFI(Category.TITRES, false, "Titres.Divers.DiversTable.Titres.FlagJustificatifIFI", false, "label.justificatifs.titres.ifi", "Titres.Divers.JustificatifsIFI"),
		LOTERIE(Category.TITRES, false, "Titres.Divers.DiversTable.Titres.FlagJustificatifLoterie", false, "label.justificatifs.titres.loterie", "Titres.Divers.DiversTable.Titres.Designation"),
		/**
		 * The Designation item is both the state item and the add-on, so each row with a counted
		 * Designation gets its own line carrying that value.
		 */
		RELEVE_FISCAL(Category.TITRES, false, "Titres.Divers.DiversTable.RelevesFiscaux.Designation", false, "label.justificatifs.titres.relevesFiscaux", "Titres.Divers.DiversTable.RelevesFiscaux.Designation"),

		PARTICIPATION_RENDEMENT(Category.TITRES, false, "Titres.Divers.DiversTable.Titres.FlagJustificatifParticipationRendement", false, "label.justificatifs.titres.pq.rendement", "Titres.Divers.DiversTable.Titres.Designation"),
		PARTICIPATION_BOUGHT(Category.TITRES, false, "Titres.Divers.DiversTable.Titres.FlagJustificatifParticipationBought", false, "label.justificatifs.titres.pq.bought", "Titres.Divers.DiversTable.Titres.Designation"),
		PARTICIPATION_SOLD(Category.TITRES, false, "Titres.Divers.DiversTable.Titres.FlagJustificatifParticipationSold", false, "label.justificatifs.titres.pq.sold", "Titres.Divers.DiversTable.Titres.Designation"),
		;

		private final Category category;
		private final boolean conjoint;
		private final String stateLmk;
		private final boolean getLabelFromModel;
		private final String label;
		private final String[] addOnLmks;

		/**
		 * Justificatifs grouped by category. EnumMap and EnumSet both keep declaration order,
		 * which fixes the order of the headers and of the lines under each header.
		 */
		private static final Map<Category, Set<Justificatif>> CATEGORIES;

		static {
			// The map is filled in a temporary map and wrapped once, so it cannot be changed after
			// class initialisation.
			final Map<Category, Set<Justificatif>> tmpMap = new EnumMap<>(Category.class);

			for (final Justificatif justificatif : values()) {
				Set<Justificatif> justificatifs = tmpMap.get(justificatif.category);
				if (justificatifs == null) {
					justificatifs = EnumSet.noneOf(Justificatif.class);
					tmpMap.put(justificatif.category, justificatifs);
				}
				justificatifs.add(justificatif);
			}

			CATEGORIES = Collections.unmodifiableMap(tmpMap);
		}

		/**
		 * Nulls are rejected only when assertions are enabled.
		 */
		private Justificatif(final Category category, final boolean conjoint, final String stateLmk, final boolean getLabelFromModel, final String label, final String... addOnLmks) {
			assert category != null
					&& stateLmk != null
					&& label != null;

			this.category = category;
			this.conjoint = conjoint;
			this.stateLmk = stateLmk;
			this.getLabelFromModel = getLabelFromModel;
			this.label = label;
			// Varargs with no arguments already give an empty array. The guard covers an explicit
			// null, so buildLabel can loop without a check.
			this.addOnLmks = addOnLmks == null ? new String[0] : addOnLmks;
		}
	}

	/**
	 * Both maps are supplied per print by initalize. logicModel is also set by
	 * initializeReferences, which evaluate depends on because evaluate receives its data model as
	 * a parameter.
	 */
	private Map<String, LogicModelItem> logicModel = null;
	private ProtectedMap dataModel = null;

	/**
	 * Must run before printInternal, whose assert expects both maps to be set.
	 */
	@Override
	protected void initalize(final CustomPrinterDTO item) {
		this.dataModel = item.getDataModel();
		this.logicModel = item.getLogicModel();
	}

	/**
	 * Collects, per category, a header and its label set into two index-aligned lists, and lays
	 * them out only if at least one category produced a label, so an empty result adds nothing to
	 * the page. Document and localisation failures are both rethrown as FormRendererException.
	 */
	@Override
	protected void printInternal(final float xOffset, final float yOffset) throws FormRendererException {
		assert this.dataModel != null && this.logicModel != null;

		try {
			final List<String> categoryHeaders = new ArrayList<>();
			final List<Set<String>> justificatifsLabels = new ArrayList<>();

			for (final Map.Entry<Category, Set<Justificatif>> categoryEntry : Justificatif.CATEGORIES.entrySet()) {
				final Category category = categoryEntry.getKey();
				final String[] categoryAddOnLmks = category.addOnsLmk;

				// Categories with add-ons print one block per entry of their first add-on. Null
				// and empty arrays both take the simple path.
				if (categoryAddOnLmks != null && categoryAddOnLmks.length > 0) {
					dynamicCategoryPrint(categoryHeaders, justificatifsLabels, categoryEntry, category, categoryAddOnLmks);
				} else {
					simpleCategoryPrint(categoryHeaders, justificatifsLabels, categoryEntry, category);
				}
			}

			assert categoryHeaders.size() == justificatifsLabels.size();
			if (!categoryHeaders.isEmpty()) {
				printDocument(categoryHeaders, justificatifsLabels, xOffset, yOffset);
			}
		} catch (final DocumentException e) {
			throw new FormRendererException("Failed to print list", e);
		} catch (final LocalizationHelperException e) {
			throw new FormRendererException("Faled to print list", e);
		}
	}

	private void simpleCategoryPrint(final List<String> categoryHeaders, final List<Set<String>> justificatifsLabels,
			final Map.Entry<Category, Set<Justificatif>> categoryEntry, final Category category) throws LocalizationHelperException {
		final Set<String> labels = new LinkedHashSet<>();

		for (final Justificatif justificatif : categoryEntry.getValue()) {
			// Expands the state path to one dmk per table row. A missing table item or an empty
			// table gives no dmks, and so no labels.
			final List<String> stateDmks = getAllDmksFromLmk(this.dataModel, this.logicModel, justificatif.stateLmk);
			buildLabels(this.dataModel, justificatif, stateDmks, labels);
		}

		// Only categories with labels get a header, which keeps headers and label sets aligned by
		// index and keeps the non-empty assert in printDocument true.
		if (!labels.isEmpty()) {
			categoryHeaders.add(translate(category.key));
			justificatifsLabels.add(labels);

			assert categoryHeaders.size() == justificatifsLabels.size();
		}
	}

	/**
	 * Prints the category once per dmk of its first add-on lmk, each block with its own header and
	 * only the justificatifs found under that dmk. Add-on 0 is the value at that dmk itself; the
	 * others are read relative to it, and all become arguments for the header translation.
	 */
	private void dynamicCategoryPrint(final List<String> categoryHeaders, final List<Set<String>> justificatifsLabels,
			final Map.Entry<Category, Set<Justificatif>> categoryEntry, final Category category, final String[] categoryAddOnLmks) throws LocalizationHelperException {
		final String categoryMainAddOnLmk = categoryAddOnLmks[0];

		for (final String categoryMainAddOnDmk : getAllDmksFromLmk(this.dataModel, this.logicModel, categoryMainAddOnLmk)) {
			final Set<String> labels = new LinkedHashSet<>();
			final Object[] categoryAddOns = new Object[categoryAddOnLmks.length];
			categoryAddOns[0] = getAddOnValue(this.dataModel, categoryMainAddOnDmk);

			for (int i = 1; i < categoryAddOnLmks.length; i++) {
				final String categoryAddOnLmk = categoryAddOnLmks[i];
				categoryAddOns[i] = getAddOnValue(this.dataModel, categoryAddOnLmk, categoryMainAddOnDmk);
			}

			for (final Justificatif justificatif : categoryEntry.getValue()) {
				// baseLmk is the shared leading path of the add-on lmk and the state lmk; for
				// example "A.T.X" and "A.T.Y" give "A.T". The dmk builder starts from
				// mergeModelKey of that base and the current add-on dmk, so only the remainder
				// ".Y" is expanded under that entry.
				final String baseLmk = commonBaseLmk(categoryMainAddOnLmk, justificatif.stateLmk);
				final List<String> stateDmks = getAllDmksFromLmk(this.dataModel, this.logicModel,
						new StringBuilder(mergeModelKey(baseLmk, categoryMainAddOnDmk)),
						new StringBuilder(baseLmk), justificatif.stateLmk.substring(baseLmk.length()));
				buildLabels(this.dataModel, justificatif, stateDmks, labels);
			}

			// Entries with no counted state item are skipped, as in simpleCategoryPrint.
			if (!labels.isEmpty()) {
				categoryHeaders.add(translate(category.key, categoryAddOns));
				justificatifsLabels.add(labels);

				assert categoryHeaders.size() == justificatifsLabels.size();
			}
		}
	}

	/**
	 * Lays out each category as a header followed by bulleted lines. It uses a page column, a
	 * narrow bullet column and a text column that share the same bottom. Before each category it
	 * dry-runs the header and the first line; if either overflows, it opens a new page.
	 * printElements then draws the block for real.
	 */
	private void printDocument(final List<String> categoryHeaders, final List<Set<String>> justificatifsLabels,
			final float xOffset, final float yOffset) throws DocumentException, LocalizationHelperException {
		// Margins in points: 50 left and right, 100 below the page top, 80 above the bottom, and
		// only 30 below the top on pages opened for overflow.
		final int x = 50;
		final int y = 100;
		final int bottomMargin = 80;
		final int extraPageY = 30;

		final Document doc = getDocumentContext().getDocument();
		final Rectangle pageSize = doc.getPageSize();
		final float bulletIndent = 10;

		// The offsets shift only the left and bottom edges. For a 595 x 842 page with zero
		// offsets, the column runs from 50,80 to 545,742, and continuation pages reach up to 812.
		final float llx = x + xOffset;
		final float lly = bottomMargin + yOffset;
		final float urx = pageSize.getWidth() - x;
		final float ury = pageSize.getHeight() - y;
		final float extraPageUry = pageSize.getHeight() - extraPageY;

		// The bullet column is the first 10 points of the page column and the text column is the
		// rest. Neither array holds a top, because the top is set to the current line before each
		// use.
		final float[] pageColumn = new float[] {llx, lly, urx, ury};
		final float[] bulletColum = new float[] {llx, lly, llx + bulletIndent};
		final float[] textColumn = new float[] {llx + bulletIndent, lly, urx};

		assert categoryHeaders != null && justificatifsLabels != null && categoryHeaders.size() == justificatifsLabels.size();

		// A single ColumnText serves every category, so its yLine carries the position from one
		// block to the next.
		final ColumnText ct = new ColumnText(getDirectContent());
		ct.setLeading(DEFAULT_LEADING);
		ct.setSimpleColumn(pageColumn[0], pageColumn[1], pageColumn[2], pageColumn[3]);

		for (int i = 0; i < categoryHeaders.size(); i++) {
			final String categoryHeader = categoryHeaders.get(i);
			final Set<String> justificatifs = justificatifsLabels.get(i);
			final Iterator<String> itr = justificatifs.iterator();

			// Holds because only non-empty label sets are added. The first line is taken here so
			// that the fit test below covers it.
			assert itr.hasNext() : "Category may not be empty";

			final Phrase header = new Paragraph(115, categoryHeader, HEADER_FONT);
			final Chunk bullet = new Chunk("\u2022", LIST_FONT);
			final Chunk firstEntry = new Chunk(itr.next(), LIST_FONT);

			// Saved because the dry run below moves yLine; it is restored before the real drawing.
			float yLine = ct.getYLine();
			// The larger leading puts the header's first baseline 25 points below the current line
			// instead of 16, which leaves more space above each header.
			ct.setLeading(HEADER_LEADING);
			ct.addText(header);

			boolean pageBreak = false;

			// go(true) only simulates. If the header alone does not fit the rest of the column, a
			// page break is needed and the line test is skipped.
			if (hasMoreText(ct.go(true))) {
				ct.setLeading(DEFAULT_LEADING);
				pageBreak = true;
			} else {
				ct.setLeading(DEFAULT_LEADING);

				// The bullet and the first line both start at the line just below the header, so
				// they sit side by side.
				final float entryYLine = ct.getYLine();
				ct.setSimpleColumn(bulletColum[0], bulletColum[1], bulletColum[2], entryYLine);
				ct.addText(bullet);
				ct.go(true);
				ct.setSimpleColumn(textColumn[0], textColumn[1], textColumn[2], entryYLine);
				ct.addText(firstEntry);

				// Only the first line's result decides, since its text may wrap in the wide
				// column; the bullet's result is not checked.
				if (hasMoreText(ct.go(true))) {
					pageBreak = true;
				}
			}

			// After a break, the column restarts 30 points below the new page's top. Otherwise it
			// is restored to full page width at the saved line, because the dry run left the text
			// column set and moved down.
			if (pageBreak) {
				doc.newPage();
				ct.setSimpleColumn(llx, lly, urx, extraPageUry);
				yLine = extraPageUry;
			} else {
				ct.setSimpleColumn(pageColumn[0], pageColumn[1], pageColumn[2], yLine);
			}

			ct.setYLine(yLine);

			// The iterator has already yielded the first line, so printElements draws the header,
			// bullet and first line, then the rest.
			printElements(doc, pageColumn, bulletColum, textColumn, extraPageUry, ct, categoryHeader, itr, header, bullet, firstEntry);
		}
	}

	/**
	 * Draws one category's block from the column's current line. Each line after the first is
	 * dry-run in the text column. If it overflows, a new page opens with the header repeated plus
	 * " (suite)" before that line is drawn there.
	 */
	private void printElements(final Document doc, final float[] pageColumn, final float[] bulletColumn,
			final float[] textColumn, final float extraPageUry, final ColumnText ct, final String categoryHeader,
			final Iterator<String> itr, final Phrase header, final Chunk bullet, final Chunk firstEntry)
			throws DocumentException {
		// Unlike addText, setText replaces any text the dry run left unconsumed, such as an
		// overflowing header or first line, so that text is not drawn here.
		ct.setLeading(HEADER_LEADING);
		ct.setText(header);
		ct.go();
		ct.setLeading(DEFAULT_LEADING);

		// The bullet and the first line share the top taken right after the header, as in the dry
		// run.
		float entryYLine = ct.getYLine();
		ct.setSimpleColumn(bulletColumn[0], bulletColumn[1], bulletColumn[2], entryYLine);
		ct.addText(bullet);
		ct.go();
		ct.setSimpleColumn(textColumn[0], textColumn[1], textColumn[2], entryYLine);
		ct.addText(firstEntry);
		ct.go();

		while (itr.hasNext()) {
			// Kept to undo the dry run's advance when the line fits.
			float yLine = ct.getYLine();
			final Chunk entry = new Chunk(itr.next(), LIST_FONT);
			ct.addText(entry);

			// The column is still the text column, with yLine after the previous line, so this
			// tests whether the new line fits below it.
			if (hasMoreText(ct.go(true))) {
				doc.newPage();
				ct.setSimpleColumn(pageColumn[0], pageColumn[1], pageColumn[2], extraPageUry);
				ct.setYLine(extraPageUry);
				// The continuation header spans the page column at default leading. Its suffix is
				// a fixed string, not a translation, and setText discards the overflowing
				// remainder of the entry.
				ct.setText(new Phrase(categoryHeader + " (suite)", HEADER_FONT));
				ct.go();
			} else {
				// Resetting yLine undoes the dry run. The same Chunk is added again below because
				// the simulation laid it out and consumed it.
				ct.setYLine(yLine);
			}

			// Drawing resumes wherever the column now stands: after the previous line, or under
			// the continuation header.
			entryYLine = ct.getYLine();
			ct.setSimpleColumn(bulletColumn[0], bulletColumn[1], bulletColumn[2], entryYLine);
			ct.addText(bullet);
			ct.go();
			ct.setSimpleColumn(textColumn[0], textColumn[1], textColumn[2], entryYLine);
			ct.addText(entry);
			ct.go();
		}
	}

	/**
	 * Adds a label for each state key whose item exists and whose state is neither STATE_DISABLED nor STATE_TRANSPARENT.
	 * Missing items are skipped. A null label from buildLabel is skipped too.
	 */
	private void buildLabels(final ProtectedMap dataModel, final Justificatif justificatif, final List<String> stateDmks,
			final Collection<? super String> labels) throws LocalizationHelperException {
		for (final String stateDmk : stateDmks) {
			final ModelItemDTO stateItem = dataModel.get(stateDmk);

			if (stateItem != null && stateItem.getState() != ModelItemDTO.STATE_DISABLED && stateItem.getState() != ModelItemDTO.STATE_TRANSPARENT) {
				final String label = buildLabel(dataModel, justificatif, stateDmk);

				// Both callers pass a LinkedHashSet, so equal strings from different rows or
				// justificatifs appear once, at their first position.
				if (label != null) { labels.add(label); }
			}
		}
	}

	/**
	 * Reads an add-on in the context of another dmk by merging the lmk with it through
	 * mergeModelKey.
	 */
	private static Object getAddOnValue(final ProtectedMap dataModel, final String lmk, final String contextDmk) {
		assert dataModel != null && lmk != null && contextDmk != null;

		return getAddOnValue(dataModel, mergeModelKey(lmk, contextDmk));
	}

	private static Object getAddOnValue(final ProtectedMap dataModel, final String dmk) {
		assert dataModel != null && dmk != null;

		final ModelItemDTO item = dataModel.get(dmk);
		// A missing item and a null value both become an empty string, so translation arguments
		// are never null.
		Object value = item != null ? item.getValue() : "";

		if (value == null) { value = ""; }

		return value;
	}

	/**
	 * Returns the translated text for one state dmk. It returns null when the label comes from the
	 * model and that item or its value is missing. Add-ons are resolved against the state dmk and
	 * passed to translate in addOnLmks order.
	 */
	private String buildLabel(final ProtectedMap dataModel, final Justificatif justificatif, final String stateDmk)
			throws LocalizationHelperException {
		assert dataModel != null && justificatif != null && stateDmk != null;

		final String[] addOnLmks = justificatif.addOnLmks;
		final Object[] addOns = new Object[addOnLmks.length];

		for (int i = 0; i < addOnLmks.length; i++) {
			addOns[i] = getAddOnValue(dataModel, addOnLmks[i], stateDmk);
		}

		String labelKey = null;

		if (justificatif.getLabelFromModel) {
			// Here label is an lmk; its value in the context of the state dmk is used as the
			// translation key.
			final ModelItemDTO labelItem = dataModel.get(mergeModelKey(justificatif.label, stateDmk));

			if (labelItem != null) {
				final Object labelObj = labelItem.getValue();

				if (labelObj != null) {
					labelKey = labelObj.toString();
				}
			}
		} else {
			labelKey = justificatif.label;
		}

		String label = null;

		if (labelKey != null) {
			label = translate(labelKey, addOns);

			// The suffix is appended after translation, so it is the same in every language.
			if (justificatif.conjoint) {
				label += " (conjoint)";
			}
		}

		return label;
	}

	/**
	 * Returns the part of lmkA shared with lmkB, cut at the last separator before the first
	 * differing character. For "A.B.X" and "A.B.Y", separators at 1 and 3 are recorded, the
	 * mismatch is at 4, and "A.B" is returned. A mismatch at index 0 gives an empty string.
	 */
	private static String commonBaseLmk(final String lmkA, final String lmkB) {
		assert lmkA != null && lmkB != null;

		int lastSep = 0, minLength = Math.min(lmkA.length(), lmkB.length());

		for (int i = 0; i < minLength; i++) {
			final char c = lmkA.charAt(i);

			if (c != lmkB.charAt(i)) {
				return lmkA.substring(0, lastSep);
			} else if (c == KEY_SEP) {
				lastSep = i;
			}
		}

		// Reached when one key is a prefix of the other. The whole shorter length is kept even if
		// it does not end at a separator; "A.B" and "A.B.C" give "A.B".
		return lmkA.substring(0, minLength);
	}

	/**
	 * Expands an lmk from the root, starting with both builders empty.
	 */
	private static List<String> getAllDmksFromLmk(final ProtectedMap dataModel, final Map<String, LogicModelItem> logicModel, final String lmk) {
		return getAllDmksFromLmk(dataModel, logicModel, new StringBuilder(), new StringBuilder(), lmk);
	}

	/**
	 * Walks lmk token by token, appending each token to lmkBuilder and dmkBuilder, which may
	 * already hold a prefix. At the first Table node, the rest of the path is expanded once per
	 * row index, recursing with that index appended to the dmk. For lmk "A.T.B" where Table T
	 * holds {"2","1"}, the result is "A.T.1.B" and "A.T.2.B".
	 */
	private static List<String> getAllDmksFromLmk(final ProtectedMap dataModel,
			final Map<String, LogicModelItem> logicModel, final StringBuilder dmkBuilder, final StringBuilder lmkBuilder,
			final String lmk) {
		assert dataModel != null && logicModel != null && lmk != null;

		final Scanner lmkScanner = new Scanner(lmk);
		lmkScanner.useDelimiter(KEY_SEP_PTN);
		// Length of the prefix the caller seeded. The builder's growth past it equals the number
		// of characters of lmk consumed, separators included.
		final int startPos = lmkBuilder.length();

		while (lmkScanner.hasNext()) {
			final String lmkToken = lmkScanner.next();
			addToken(lmkBuilder, lmkToken);
			// Every partial path must exist in the logic model; the exception names the token and
			// the partial path.
			final LogicModelItem lmi = logicModel.get(lmkBuilder.toString());

			if (lmi == null) {
				lmkScanner.close();
				throw new IllegalArgumentException("Cannot retrieve intermediate node " + lmkToken + " in LMK " + lmkBuilder);
			}

			// Outside tables, the dmk mirrors the lmk token for token.
			addToken(dmkBuilder, lmkToken);

			// Only the first Table on the path is handled here; deeper tables are reached through
			// the recursive call for each row.
			if (lmi instanceof Table) {
				lmkScanner.close();
				final String tableDmk = dmkBuilder.toString();
				final ModelItemDTO tableItem = dataModel.get(tableDmk);

				// A missing table item or a null value means no rows, so nothing under it is
				// listed. A non-Set value also yields nothing, after failing the assert when
				// assertions are enabled.
				if (tableItem == null) {
					return Collections.emptyList();
				}

				final Object indexesObj = tableItem.getValue();

				if (indexesObj == null) {
					return Collections.emptyList();
				} else if (!(indexesObj instanceof Set)) {
					assert false;
					return Collections.emptyList();
				}

				// Indexes are sorted as strings, so "10" comes before "2"; this fixes the row
				// order of the labels.
				final List<String> indexes = new ArrayList<>((Set<String>)indexesObj);
				Collections.sort(indexes);
				final List<String> result = new ArrayList<>();
				final int dmkMark = dmkBuilder.length();
				final int lmkMark = lmkBuilder.length();
				// The unconsumed rest of lmk starts with a separator, for example ".B" after
				// "A.T". The scanner in the recursive call skips that leading separator.
				final String remainingLmk = lmk.substring(lmkBuilder.length() - startPos);

				// expand the remaining lmk once for every row of the table
				for (final String index : indexes) {
					addToken(dmkBuilder, index);
					result.addAll(getAllDmksFromLmk(dataModel, logicModel, dmkBuilder, lmkBuilder, remainingLmk));
					// Both builders are cut back to the table level after each row, so the next
					// row starts from the same prefix.
					dmkBuilder.setLength(dmkMark);
					lmkBuilder.setLength(lmkMark);
				}

				return result;
			}
		}

		// No Table on the path, so there is exactly one dmk.
		return Collections.singletonList(dmkBuilder.toString());
	}

	/**
	 * Adds the separator only when the builder is non-empty, so keys never start with '.'.
	 */
	private static void addToken(final StringBuilder sb, final String token) {
		assert sb != null && token != null;

		if (sb.length() > 0) {
			sb.append(KEY_SEP);
		}

		sb.append(token);
	}

	/**
	 * Pushes true when any justificatif has at least one state item that is present and neither
	 * disabled nor transparent, the same test buildLabels applies; otherwise it pushes false. It
	 * uses the data model passed in and the logic model stored by initializeReferences.
	 */
	@Override
	public void evaluate(final ProtectedMap dataModel, final FastStack stack, final String dataModelKey) {
		assert this.logicModel != null;

		boolean result = false;

		for (final Justificatif justificatif : Justificatif.values()) {
			final List<String> stateDmks = getAllDmksFromLmk(dataModel, this.logicModel, justificatif.stateLmk);

			for (final String stateDmk : stateDmks) {
				final ModelItemDTO stateItem = dataModel.get(stateDmk);

				if (stateItem != null && stateItem.getState() != ModelItemDTO.STATE_DISABLED && stateItem.getState() != ModelItemDTO.STATE_TRANSPARENT) {
					result = true;
					// Leaves only the inner loop. The remaining justificatifs are still expanded,
					// but result cannot turn false again.
					break;
				}
			}
		}

		stack.push(result);
	}

	/**
	 * Stores the logic model for evaluate. For each justificatif, it requires the full state lmk
	 * to exist, or throws InvalidModelException naming it, and registers logicModelItem as a
	 * data-model listener on that item. Items before a missing one are already registered when the
	 * exception is thrown. Intermediate nodes are checked only later, by getAllDmksFromLmk.
	 */
	@Override
	public void initializeReferences(final Map<String, LogicModelItem> logicModel, final LogicModelItem logicModelItem) throws InvalidModelException {
		this.logicModel = logicModel;

		for (final Justificatif justificatif : Justificatif.values()) {
			final LogicModelItem item = logicModel.get(justificatif.stateLmk);

			if (item == null) {
				throw new InvalidModelException("Cannot find state item: " + justificatif.stateLmk);
			}

			item.addDataModelListener(logicModelItem);
		}
	}
}
