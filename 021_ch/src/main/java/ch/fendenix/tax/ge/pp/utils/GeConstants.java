/*
 * Gathers the dotted keys that address fields of the declaration model, option property names,
 * summary codes and fixed amounts shared across the application, alongside two enums and three
 * setup helpers. TypeDeFortune tags each asset kind and, for some kinds, the DvbTaxInstrumentType
 * it corresponds to, while ValueType turns short identifiers such as "F2" into a constant and its
 * target Java class through a map filled once when the enum is loaded. getCollator gives each
 * thread its own Collator for DEFAULT_LOCALE. newPrintConfiguration and initPrintConfiguration
 * turn on outline-open-by-default for the form renderer, and initApplicationConfiguration
 * registers parser factories for six XML element names on an ApplicationConfig. Apart from the
 * per-thread collators and the ValueType map, which is written only during enum initialization,
 * nothing here holds state that changes.
 */
package ch.fendenix.tax.ge.pp.utils;

import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.ge.pp.engine.modelitems.RepartitionModule;
import ch.fendenix.tax.ge.pp.engine.modelitems.RepartitionTable;
import ch.fendenix.tax.ge.pp.engine.modelitems.RepartitionTableSum;
import ch.fendenix.tax.ge.pp.engine.modelitems.RevisedTableConcat;
import ch.fendenix.tax.ge.pp.engine.modelitems.RevisedTableSum;
import ch.fendenix.tax.ge.pp.engine.wizarddisplay.items.WizardRepartitionTable;
import ch.fendenix.tax.ge.pp.ictax.DvbTaxInstrumentType;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

import org.joda.time.DateTimeZone;

/**
 * Utility class that defines some StringTable keys and other constants.
 */
@SuppressWarnings("OverlyLongDMK")
public final class GeConstants {

	/**
	 * The class is final and its only constructor is private, so it cannot be instantiated or
	 * subclassed; every member is reached statically.
	 */
	private GeConstants() {
	}

	//  @formatter:off
	//DMK
	public static final String DEPART_DECES_DMK = "Stammdaten.Declaration.DepartDeces";

	//Stamm
	public static final String DEPARTDECES = "DEPARTDECES";

	//EXPERTMODE
	public static final String CURRENTLY_EXPERTMODE = "Stammdaten.IsCurrentlyInExpertMode";
	/**
	 * The three expert access keys are independent literals, each ending in "#"; none is built
	 * from another constant.
	 */
	public static final String JUSTIFICATIFS_EXPERT_ACCESS_KEY = "Justificatifs#";
	public static final String BARCODE_EXPERT_ACCESS_KEY = "Barcode#";
	public static final String ACOMPTES_EXPERT_ACCESS_KEY = "acomptes#";

	public static final String APPLICATION_PROFILE_FLAG_LMK = "Stammdaten.IsOfflineSelected";
	public static final String STAMMDATEN_LMK = "Stammdaten.Declaration";
	/**
	 * Built by concatenation on STAMMDATEN_LMK, which yields
	 * "Stammdaten.Declaration.DebutPeriodeTaxation"; since both parts are compile-time constants,
	 * the result is inlined into callers, so changing STAMMDATEN_LMK means recompiling every class
	 * that uses the derived keys.
	 */
	public static final String DEBUT_PERIODE_TAXATION_LMK = STAMMDATEN_LMK + ".DebutPeriodeTaxation";
	public static final String FIN_PERIODE_TAXATION_DMK = STAMMDATEN_LMK + ".FinPeriodeTaxation";

	/**
	 * Go by the values rather than the constant names here: REPARTITION_IFD_DMK holds the
	 * "RepartitionInternationale" path, while the ICC and COM keys hold the intercantonal and
	 * intercommunal paths.
	 */
	public static final String REPARTITION_ICC_DMK = "Recapitulation.RepartitionIntercantonale";
	public static final String REPARTITION_IFD_DMK = "Recapitulation.RepartitionInternationale";
	public static final String REPARTITION_COM_DMK = "Recapitulation.RepartitionIntercommunale";

	/**
	 * Most keys in this block sit below "Titres.Divers.DiversTable", but TITRES_MAX_GROUP_NO is
	 * one level higher under "Titres.Divers" and TITRES_IS_MARRIED_OR_HAS_CHILD_LMK lives under
	 * "Stammdaten", so the TITRES prefix of a name does not guarantee its path.
	 */
	public static final String TITRES_TABLE_LMK = "Titres.Divers.DiversTable";
	public static final String TITRES_MAX_GROUP_NO = "Titres.Divers.MaxGroupNo";
	/**
	 * Both keys end in the same leaf "TypeDeFortuneBarcode"; only the sub-table, "Comptes" or
	 * "Titres", tells them apart.
	 */
	public static final String TITRES_TYPE_COMPTE = "Titres.Divers.DiversTable.Comptes.TypeDeFortuneBarcode";
	public static final String TITRES_TYPE_INSTRUMENT = "Titres.Divers.DiversTable.Titres.TypeDeFortuneBarcode";
	public static final String TITRES_RF_APPARTENANCE = "Titres.Divers.DiversTable.RelevesFiscaux.Appartenance";
	public static final String TITRES_APPARTENANCE_LMK = "Titres.Divers.DiversTable.Titres.Appartenance";
	public static final String TITRES_APPARTENANCE_SINGLE_LMK = "Titres.Divers.DiversTable.Titres.AppartenanceSingle";
	public static final String TITRES_IS_MARRIED_OR_HAS_CHILD_LMK = "Stammdaten.SituationContribuable.IsMarriedOrHasChild";
	public static final String TITRES_APPARTENANCE_POS_LMK = "Titres.Divers.DiversTable.AppartenancePosition";
	public static final String TITRES_TYPE_LMK = "Titres.Divers.DiversTable.TypeDeFortune";
	public static final String TITRES_GROUP_NO = "Titres.Divers.DiversTable.GroupNo";
	public static final String TITRES_TYPE_POS_LMK = "Titres.Divers.DiversTable.TypeDeFortunePosition";
	public static final String TITRES_TITRES_GROUP_NO = "Titres.Divers.DiversTable.Titres.GroupNo";
	public static final String TITRES_TITRES_OPERATION = "Titres.Divers.DiversTable.Titres.Operations";
	public static final String TITRES_NO_VALEUR_LMK = "Titres.Divers.DiversTable.Titres.NoValeur";
	public static final String TITRES_COTATION_LMK = "Titres.Divers.DiversTable.Titres.Cotation";
	public static final String TITRES_TRANSACTION_TABLE_LMK = "Titres.Divers.DiversTable.Titres.TransactionsTable";
	public static final String TITRES_TRANSACTION_DATE_LMK = "Titres.Divers.DiversTable.Titres.TransactionsTable.Date";
	public static final String TITRES_TRANSACTION_NOMBRE = "Titres.Divers.DiversTable.Titres.TransactionsTable.Nombre";
	public static final String TITRES_TRANSACTION_PART_LMK = "Titres.Divers.DiversTable.Titres.TransactionsTable.MutationNombreDeParts";
	public static final String TITRES_TRANSACTION_GENRE_LMK = "Titres.Divers.DiversTable.Titres.TransactionsTable.Genre";
	public static final String TITRES_TRANSACTION_DESCRIPTION_LMK = "Titres.Divers.DiversTable.Titres.TransactionsTable.GenreAutre";
	public static final String TITRES_TRANSACTION_SOUSJACENTVENDUJUSTIFICATIF = "Titres.Divers.DiversTable.Titres.TransactionsTable.SousJacentVenduJustificatif";
	public static final String TITRES_TRANSACTION_PLUS_VALUE = "Titres.Divers.DiversTable.Titres.TransactionsTable.PlusValue";
	public static final String TITRES_TRANSACTION_METHODE_FIX_PRIX = "Titres.Divers.DiversTable.Titres.TransactionsTable.MethodeFixationPrix";
	public static final String TITRES_TRANSACTION_GENRE_VR = "Titres.Divers.DiversTable.Titres.TransactionsTable.GenreVR";
	/**
	 * Despite its TRANSACTION name, this value is not under TransactionsTable but directly under
	 * DiversTable.
	 */
	public static final String TITRES_TRANSACTION_GENRE_PAR = "Titres.Divers.DiversTable.TypeParticipationCollaborateur";
	public static final String TITRES_INITIAL_PART_LMK = "Titres.Divers.DiversTable.Titres.ValeurNominaleInitial";
	public static final String TITRES_DESIGNATION_LMK = "Titres.Divers.DiversTable.Designation";
	public static final String TITRES_TITRES_DESIGNATION_LMK = "Titres.Divers.DiversTable.Titres.Designation";
	/**
	 * The value ends in "RetenueUsaTitresFromEreleve", not in a plain "RetenueUsa" leaf as the
	 * name suggests.
	 */
	public static final String TITRES_TITRES_RETENUE_USA = "Titres.Divers.DiversTable.Titres.RetenueUsaTitresFromEreleve";
	public static final String TITRES_TITRES_RETENUE_USA_CHECK = "Titres.Divers.DiversTable.Titres.RetenueUsaCheck";
	public static final String TITRES_TITRES_RETENUE_USA_FROM_ERELEVE = "Titres.Divers.DiversTable.Titres.FromEreleve";
	public static final String TITRES_TITRES_IMPOT_ETRANGER_FROM_ERELEVE = "Titres.Divers.DiversTable.Titres.ImpotEtrangerNonRecuperableDa1FromEreleve";
	public static final String TITRES_TITRES_PAYS_DA1 = "Titres.Divers.DiversTable.Titres.PaysDa1";
	public static final String TITRES_TITRES_IMPUTATION_DA1 = "Titres.Divers.DiversTable.Titres.ImputationDa1";
	public static final String TITRES_TITRES_POURCENTAGE_DA1 = "Titres.Divers.DiversTable.Titres.PourcentageDa1";
	/**
	 * The keys ending in "Search" below address values taken over from an import, as opposed to
	 * the "Input" keys further down that carry the entered values.
	 */
	public static final String TITRES_SYNC_LMK = "Titres.Divers.DiversTable.Titres.SyncSearch";
	public static final String TITRES_VALEUR_DTO_IMPORTED_LMK = "Titres.Divers.DiversTable.Titres.ValorDTO";
	public static final String TITRES_EXCHANGE_RATE_IMPORTED_LMK = "Titres.Divers.DiversTable.Titres.ExchangeRate";
	public static final String TITRES_DESIGNATION_IMPORTED_LMK = "Titres.Divers.DiversTable.Titres.DesignationSearch";
	public static final String TITRES_REVENUS_AVEC_IA_IMPORTED_LMK = "Titres.Divers.DiversTable.Titres.RevenusAvecIASearch";
	public static final String TITRES_REVENUS_SANS_IA_IMPORTED_LMK = "Titres.Divers.DiversTable.Titres.RevenusSansIASearch";
	public static final String TITRES_FORTUNE_IMPOSABLE_IMPORTED_LMK = "Titres.Divers.DiversTable.Titres.FortuneImposableSearch";
	public static final String TITRES_INTERETS_ECHUS_IMPORTED_LMK = "Titres.Divers.DiversTable.Titres.InteretsEchusSearch";
	/**
	 * Amounts come in pairs: the LMK key ends in "Input" and the matching PRINT key holds the same
	 * path without that suffix, e.g. ".RevenusAvecIAInput" and ".RevenusAvecIA".
	 */
	public static final String TITRES_REVENUS_AVEC_IA_LMK = "Titres.Divers.DiversTable.Titres.RevenusAvecIAInput";
	public static final String TITRES_REVENUS_AVEC_IA_PRINT = "Titres.Divers.DiversTable.Titres.RevenusAvecIA";
	public static final String TITRES_REVENUS_SANS_IA_LMK = "Titres.Divers.DiversTable.Titres.RevenusSansIAInput";
	public static final String TITRES_REVENUS_SANS_IA_PRINT = "Titres.Divers.DiversTable.Titres.RevenusSansIA";
	public static final String TITRES_FORTUNE_IMPOSABLE_LMK = "Titres.Divers.DiversTable.Titres.FortuneImposableInput";
	public static final String TITRES_FORTUNE_IMPOSABLE_PRINT = "Titres.Divers.DiversTable.Titres.FortuneImposable";
	public static final String TITRES_INTERETS_ECHUS_LMK = "Titres.Divers.DiversTable.Titres.InteretsEchusInput";
	public static final String TITRES_INTERETS_ECHUS_PRINT = "Titres.Divers.DiversTable.Titres.InteretsEchus";
	/**
	 * Like the block above, these three carry the "Search" suffix but have no Input or print
	 * counterpart among these constants.
	 */
	public static final String TITRES_SOUMIS_IA_IMPORTED_LMK = "Titres.Divers.DiversTable.Titres.SoumisIASearch";
	public static final String TITRES_REVENUS_PAR_ACTION_IMPORTED_LMK = "Titres.Divers.DiversTable.Titres.RevenusParActionSearch";
	public static final String TITRES_FORTUNE_PAR_ACTION_IMPORTED_LMK = "Titres.Divers.DiversTable.Titres.FortuneImposableParActionSearch";
	public static final String TITRES_AVOIR_COMMERCIAUX_CHECK = "Titres.Divers.DiversTable.Titres.AvoirCommerciauxCheck";

	// releve electronique
	public static final String ERELEVES = "Titres.Divers.DiversTable.EReleves";
	/**
	 * Each key here is ERELEVES plus a leaf, e.g. ERELEVES_GROUP_NO becomes
	 * "Titres.Divers.DiversTable.EReleves.GroupNo"; renaming ERELEVES moves all of them together.
	 */
	public static final String ERELEVES_TYPE_BARCODE = ERELEVES + ".TypeDeFortuneBarcode";
	public static final String ERELEVES_ELECTRONIC = ERELEVES + ".EReleveImported";
	public static final String ERELEVES_GROUP_NO = ERELEVES + ".GroupNo";
	public static final String ERELEVES_GROUP_NO_PRINT = ERELEVES + ".GroupNoPrint";
	/**
	 * ERELEVES_ID and ERELEVES_NO_DEPOT both resolve to ".NoDepot" and so address the same field;
	 * a change to one must be weighed against users of the other.
	 */
	public static final String ERELEVES_ID = ERELEVES + ".NoDepot";
	public static final String ERELEVES_NO_DEPOT = ERELEVES + ".NoDepot";
	public static final String ERELEVES_DESIGNATION = ERELEVES + ".Designation";
	public static final String ERELEVES_ATTACHED_FILE_NAME = ERELEVES + ".AttachedFileName";
	public static final String ERELEVES_ATTACHED_FILE_DESCRIPTION = ERELEVES + ".AttachedFileDescription";
	public static final String ERELEVES_OPERATION = ERELEVES + ".Operation";
	public static final String ERELEVES_DATE_OPERATION = ERELEVES + ".DateOperation";
	/**
	 * Bank fees, ownership share and the commercial-assets check each have an entry key and a
	 * print key; for fees the entry key carries the "Input" suffix, for the other two the print
	 * key carries a "Print" suffix.
	 */
	public static final String ERELEVES_FRAIS_BANCAIRES = ERELEVES + ".FraisBancairesInput";
	public static final String ERELEVES_FRAIS_BANCAIRES_PRINT = ERELEVES + ".FraisBancaires";
	public static final String ERELEVES_POSSESSION = ERELEVES + ".PourcentagePossession";
	public static final String ERELEVES_POSSESSION_PRINT = ERELEVES + ".PourcentagePossessionPrint";
	public static final String ERELEVES_AVOIR_COMMERCIAUX = ERELEVES + ".AvoirCommerciauxCheck";
	public static final String ERELEVES_AVOIR_COMMERCIAUX_PRINT = ERELEVES + ".AvoirCommerciauxCheckPrint";

	public static final String ERELEVES_APPARTENANCE = ERELEVES + ".Appartenance";

	// releve electroniques fiscaux
	public static final String RELEVE_FISCAL_TYPE_BARCODE = "Titres.Divers.DiversTable.RelevesFiscaux.TypeDeFortuneBarcode";
	/**
	 * These keys are spelled out in full under "RelevesFiscaux" rather than derived from a shared
	 * prefix, and unlike the Titres and Comptes amounts they have no Input/print pairs.
	 */
	public static final String RELEVE_FISCAL_GROUP_NO = "Titres.Divers.DiversTable.RelevesFiscaux.GroupNo";
	public static final String RELEVE_FISCAL_ID = "Titres.Divers.DiversTable.RelevesFiscaux.NoDepot";
	public static final String RELEVE_FISCAL_DESIGNATION = "Titres.Divers.DiversTable.RelevesFiscaux.Designation";
	public static final String RELEVE_FISCAL_OPERATION = "Titres.Divers.DiversTable.RelevesFiscaux.Operation";
	public static final String RELEVE_FISCAL_DATE_OPERATION = "Titres.Divers.DiversTable.RelevesFiscaux.DateOperation";
	public static final String RELEVE_FISCAL_REVENUS_AVEC_IA = "Titres.Divers.DiversTable.RelevesFiscaux.RevenusAvecIA";
	public static final String RELEVE_FISCAL_REVENUS_SANS_IA = "Titres.Divers.DiversTable.RelevesFiscaux.RevenusSansIA";
	public static final String RELEVE_FISCAL_FORTUNE_IMPOSABLE = "Titres.Divers.DiversTable.RelevesFiscaux.FortuneImposable";
	public static final String RELEVE_FISCAL_FRAIS_BANCAIRES = "Titres.Divers.DiversTable.RelevesFiscaux.FraisBancaires";
	public static final String RELEVE_FISCAL_RETENU_USA = "Titres.Divers.DiversTable.RelevesFiscaux.RetenueUsa";
	public static final String RELEVE_FISCAL_IMPUTATION_DA1 = "Titres.Divers.DiversTable.RelevesFiscaux.ImputationDa1";
	public static final String RELEVE_FISCAL_RENDEMENT_BRUT_DA1 = "Titres.Divers.DiversTable.RelevesFiscaux.RendementBrutDa1";
	public static final String RELEVE_FISCAL_VALEUR_IMPOSABLE_DA1 = "Titres.Divers.DiversTable.RelevesFiscaux.ValeurImposableDa1";
	public static final String RELEVE_FISCAL_IMPOT_NON_RECUPERABLE = "Titres.Divers.DiversTable.RelevesFiscaux.ImpotEtrangerNonRecuperableDa1";

	// compte
	public static final String COMPTES_GROUP_NO = "Titres.Divers.DiversTable.Comptes.GroupNo";
	/**
	 * Every key in this block repeats the literal prefix held by COMPTES below instead of being
	 * concatenated from it, so editing COMPTES alone does not move them.
	 */
	public static final String COMPTES_RATIO_CONTRIBUABLE = "Titres.Divers.DiversTable.Comptes.RatioContribuable";
	public static final String COMPTES_DATE_OPERATION_FOR_TABLE = "Titres.Divers.DiversTable.Comptes.DateOperationForTable";
	/**
	 * Several Comptes keys come as ActivateSI/DeactivateSI or Active pairs for the debit balance
	 * and debit interest; both halves of a pair must be renamed together.
	 */
	public static final String COMPTES_AVOIR_COMMERCIAUX_CHECK_ENABLED = "Titres.Divers.DiversTable.Comptes.AvoirCommerciauxCheckEnabled";
	public static final String COMPTES_NOT_AVOIR_COMMERCIAUX_CHECK = "Titres.Divers.DiversTable.Comptes.NotAvoirCommerciauxCheck";
	public static final String COMPTES_DATE_OPERATION_REQUIS = "Titres.Divers.DiversTable.Comptes.DateOperationRequis";
	public static final String COMPTES_OPERATION_BARCODE = "Titres.Divers.DiversTable.Comptes.OperationBarcode";
	public static final String COMPTES_APPARTENANCE_CONTRIBUABLE = "Titres.Divers.DiversTable.Comptes.AppartenanceContribuable";
	public static final String COMPTES_SOLDE_DEB_DEACTIVATE_SI = "Titres.Divers.DiversTable.Comptes.SoldeDebDeactivateSI";
	public static final String COMPTES_REVENUS_AVEC_IACOMMERCIAUX = "Titres.Divers.DiversTable.Comptes.RevenusAvecIACommerciaux";
	/**
	 * The Input/print split follows the same pattern as the Titres amounts: "InteretsEchusInput"
	 * for the entered value, "InteretsEchus" for print.
	 */
	public static final String COMPTES_INTERETS_ECHUS = "Titres.Divers.DiversTable.Comptes.InteretsEchusInput";
	public static final String COMPTES_INTERETS_ECHUS_PRINT = "Titres.Divers.DiversTable.Comptes.InteretsEchus";
	public static final String COMPTES_APPARTENANCE_ENFANTS = "Titres.Divers.DiversTable.Comptes.AppartenanceEnfants";
	public static final String COMPTES_FRAIS_BANCAIRES = "Titres.Divers.DiversTable.Comptes.FraisBancaires";
	public static final String COMPTES_INTERETS_DEB_DEACTIVATE_SI = "Titres.Divers.DiversTable.Comptes.InteretsDebDeactivateSI";
	public static final String COMPTES_REVENUS_SANS_IA = "Titres.Divers.DiversTable.Comptes.RevenusSansIAInput";
	public static final String COMPTES_REVENUS_SANS_IA_PRINT = "Titres.Divers.DiversTable.Comptes.RevenusSansIA";
	public static final String COMPTES_REVENUS_ENFANTS = "Titres.Divers.DiversTable.Comptes.RevenusEnfants";
	public static final String COMPTES_REVENUS = "Titres.Divers.DiversTable.Comptes.Revenus";
	public static final String COMPTES_REVENUS_AVEC_IA = "Titres.Divers.DiversTable.Comptes.RevenusAvecIAInput";
	public static final String COMPTES_REVENUS_AVEC_IA_PRINT = "Titres.Divers.DiversTable.Comptes.RevenusAvecIA";
	public static final String COMPTES_REVENUS_COMMERCIAUX = "Titres.Divers.DiversTable.Comptes.RevenusCommerciaux";
	public static final String COMPTES_APPARTENANCE_CONJOINT_PRINT = "Titres.Divers.DiversTable.Comptes.AppartenanceConjointPrint";
	public static final String COMPTES_IMPOT_ANTICIPE = "Titres.Divers.DiversTable.Comptes.ImpotAnticipe";
	public static final String COMPTES_REVENUS_CONTRIBUABLE = "Titres.Divers.DiversTable.Comptes.RevenusContribuable";
	public static final String COMPTES_SOLDE_DEBITEUR = "Titres.Divers.DiversTable.Comptes.SoldeDebiteur";
	public static final String COMPTES_SOLDE_DEB_ACTIVATE_SI = "Titres.Divers.DiversTable.Comptes.SoldeDebActivateSI";
	public static final String COMPTES_DATE_OPERATION = "Titres.Divers.DiversTable.Comptes.DateOperation";
	/**
	 * The bare Comptes sub-table path, which is also the literal prefix of the COMPTES_* keys
	 * around it.
	 */
	public static final String COMPTES = "Titres.Divers.DiversTable.Comptes";
	public static final String COMPTES_INTERETS_DEBITEUR_VALUE = "Titres.Divers.DiversTable.Comptes.InteretsDebiteurValueInput";
	public static final String COMPTES_INTERETS_DEBITEUR_VALUE_PRINT = "Titres.Divers.DiversTable.Comptes.InteretsDebiteurValue";
	public static final String COMPTES_FORTUNE_COMMERCIALE = "Titres.Divers.DiversTable.Comptes.FortuneCommerciale";
	public static final String COMPTES_APPARTENANCE_CONJOINT = "Titres.Divers.DiversTable.Comptes.AppartenanceConjoint";
	public static final String COMPTES_OPERATION = "Titres.Divers.DiversTable.Comptes.Operation";
	public static final String COMPTES_REVENUS_CONJOINT = "Titres.Divers.DiversTable.Comptes.RevenusConjoint";
	public static final String COMPTES_INTERETS_DEBITEURS = "Titres.Divers.DiversTable.Comptes.InteretsDebiteurs";
	public static final String COMPTES_FORTUNE_IMPOSABLE_CONJOINT = "Titres.Divers.DiversTable.Comptes.FortuneImposableConjoint";
	public static final String COMPTES_FORTUNE_IMPOSABLE = "Titres.Divers.DiversTable.Comptes.FortuneImposableInput";
	public static final String COMPTES_FORTUNE_IMPOSABLE_PRINT = "Titres.Divers.DiversTable.Comptes.FortuneImposable";
	public static final String COMPTES_TYPE_DE_FORTUNE_BARCODE = "Titres.Divers.DiversTable.Comptes.TypeDeFortuneBarcode";
	public static final String COMPTES_RATIO_CONJOINT = "Titres.Divers.DiversTable.Comptes.RatioConjoint";
	public static final String COMPTES_SOLDE_DEBITEUR_VALUE = "Titres.Divers.DiversTable.Comptes.SoldeDebiteurValueInput";
	public static final String COMPTES_SOLDE_DEBITEUR_VALUE_PRINT = "Titres.Divers.DiversTable.Comptes.SoldeDebiteurValue";
	public static final String COMPTES_APPARTENANCE_COUPLE = "Titres.Divers.DiversTable.Comptes.AppartenanceCouple";
	public static final String COMPTES_NO_COMPTE = "Titres.Divers.DiversTable.Comptes.NoCompte";
	public static final String COMPTES_SOLDE_DEBITEUR_ACTIVE = "Titres.Divers.DiversTable.Comptes.SoldeDebiteurActive";
	public static final String COMPTES_AVOIR_COMMERCIAUX_CHECK = "Titres.Divers.DiversTable.Comptes.AvoirCommerciauxCheck";
	/**
	 * The value is longer than the name: it ends in
	 * "DisabledIfInteretsDebiteurTrueORSoldeDebiteurTrue", covering the debit balance as well as
	 * debit interest.
	 */
	public static final String COMPTES_DISABLED_IF_INTERETS_DEBITEUR_TRUE = "Titres.Divers.DiversTable.Comptes.DisabledIfInteretsDebiteurTrueORSoldeDebiteurTrue";
	public static final String COMPTES_APPARTENANCE_CONTRIBUABLE_PRINT = "Titres.Divers.DiversTable.Comptes.AppartenanceContribuablePrint";
	public static final String COMPTES_REVENUS_PRIVES = "Titres.Divers.DiversTable.Comptes.RevenusPrives";
	public static final String COMPTES_NOM_ETABLISSEMENT = "Titres.Divers.DiversTable.Comptes.NomEtablissement";
	public static final String COMPTES_FORTUNE_PRIVEE = "Titres.Divers.DiversTable.Comptes.FortunePrivee";
	public static final String COMPTES_INTERETS_DEB_ACTIVATE_SI = "Titres.Divers.DiversTable.Comptes.InteretsDebActivateSI";
	public static final String COMPTES_APPARTENANCE = "Titres.Divers.DiversTable.Comptes.Appartenance";
	public static final String COMPTES_FORTUNE_IMPOSABLE_CONTRIBUABLE = "Titres.Divers.DiversTable.Comptes.FortuneImposableContribuable";
	public static final String COMPTES_INTERETS_DEBITEUR_ACTIVE = "Titres.Divers.DiversTable.Comptes.InteretsDebiteurActive";
	public static final String COMPTES_FORTUNE_IMPOSABLE_ENFANTS = "Titres.Divers.DiversTable.Comptes.FortuneImposableEnfants";

	//Observations
	//			Titres wheeler
	public static final String TITRES_OBSERVATIONS_BARCODE = "Titres.Questions.ObservationsBarcode";
	/**
	 * Each observation group pairs lettered text slots with a separate barcode key under the same
	 * parent path.
	 */
	public static final String TITRES_OBSERVATIONS_A = "Titres.Questions.ObservationsA";
	public static final String TITRES_OBSERVATIONS_B = "Titres.Questions.ObservationsB";

	//			Immeubles wheeler
	public static final String IMMEUBLES_OBSERVATIONS_BARCODE = "Immeubles.Recapitulation.ObservationsBarecode";
	public static final String IMMEUBLES_OBSERVATIONS_A = "Immeubles.Recapitulation.ObservationsA";
	public static final String IMMEUBLES_OBSERVATIONS_B = "Immeubles.Recapitulation.ObservationsB";
	public static final String IMMEUBLES_OBSERVATIONS_C = "Immeubles.Recapitulation.ObservationsC";

	//			Finalisation wheeler
	public static final String FINALISATION_OBSERVATIONS_BARCODE = "Finalisation.Observation.ObservationsPourBarecode";
	/**
	 * Finalisation has four observation slots A to D and four annex slots A to D, each set with
	 * its own "PourBarecode" key.
	 */
	public static final String FINALISATION_OBSERVATIONS_A = "Finalisation.Observation.ObservationA";
	public static final String FINALISATION_OBSERVATIONS_B = "Finalisation.Observation.ObservationB";
	public static final String FINALISATION_OBSERVATIONS_C = "Finalisation.Observation.ObservationC";
	public static final String FINALISATION_OBSERVATIONS_D = "Finalisation.Observation.ObservationD";
	public static final String FINALISATION_ANNEXES_BARCODE = "Finalisation.Observation.AnnexesJointesPourBarecode";
	public static final String FINALISATION_ANNEXES_A = "Finalisation.Observation.AnnexesJointesA";
	public static final String FINALISATION_ANNEXES_B = "Finalisation.Observation.AnnexesJointesB";
	public static final String FINALISATION_ANNEXES_C = "Finalisation.Observation.AnnexesJointesC";
	public static final String FINALISATION_ANNEXES_D = "Finalisation.Observation.AnnexesJointesD";

	/**
	 * Two re-filing reason slots plus a barcode key; note the "PourBareCode" casing differs from
	 * the other Finalisation barcode keys.
	 */
	public static final String FINALISATION_MOTIF_REDEPOT_A = "Finalisation.Observation.MotifRedepotA";
	public static final String FINALISATION_MOTIF_REDEPOT_B = "Finalisation.Observation.MotifRedepotB";
	public static final String FINALISATION_MOTIF_REDEPOT_BARECODE = "Finalisation.Observation.MotifRedepotPourBareCode";

	//Print
	public static final String PRINT_BARCODE_PROPERTY_KEY = "barcode";

	//Option
	public static final String USER_SAVEDIR = "user.savedir";
	/**
	 * Option names use a lower-case dotted property style, distinct from the capitalised model
	 * paths above.
	 */
	public static final String USER_IMPORTDIR = "user.importdir";
	public static final String USER_PRINTDIR = "user.printdir";
	public static final String USER_CONFIG = "user.config";
	public static final String FILE_HISTORY_SIZE = "file.history.size";
	public static final String AUTOSAVE_SAVEDIR = "autosave.savedir";
	public static final String USER_TELEVERSEMENT = "user.televersement";
	public static final String USER_DEPOT = "user.depot";
	public static final String USER_VALOR = "user.valor";
	public static final String USER_VALOR_UPDATEURL = "user.valor.updateURL";

	public static final String DEBUG_ENABLED = "DebugEnabled";
	public static final String DEBUG_ENABLED_CODE = "777";

	/**
	 * Asset kinds used in the securities and accounts tables; each constant may carry the
	 * DvbTaxInstrumentType it corresponds to.
	 */
	public enum TypeDeFortune {
		// les comptes
		CPT,
		// les titres
		ACT(DvbTaxInstrumentType.SHARE),
		/**
		 * Only ACT, OBL, DEV, FDS, PAR and CRY get an instrument type; ACT, PAR and CRY all map to
		 * SHARE, so an instrument type cannot be turned back into a single TypeDeFortune.
		 */
		OBL(DvbTaxInstrumentType.BOND),
		DEV(DvbTaxInstrumentType.DERIVATIVE),
		FDS(DvbTaxInstrumentType.FUND),
		/**
		 * Constants declared without an argument go through the no-argument constructor and end up
		 * with a null instrument type.
		 */
		CRE,
		LOT,
		RF,
		ERF,
		PQ,
		FID,
		MET,
		AUT,

		PAR(DvbTaxInstrumentType.SHARE), // Titulaire de la participation
		CRY(DvbTaxInstrumentType.SHARE); // Cryptomonnaie

		private final DvbTaxInstrumentType instrumentType;

		/**
		 * Delegates with null so that both constructors assign the final field in one place.
		 */
		TypeDeFortune() {
			this(null);
		}

		TypeDeFortune(DvbTaxInstrumentType instrumentType) {
			this.instrumentType = instrumentType;
		}

		/**
		 * Returns null for CPT, CRE, LOT, RF, ERF, PQ, FID, MET and AUT; callers must check for
		 * null before using the result.
		 */
		public DvbTaxInstrumentType getInstrumentType() {
			return instrumentType;
		}
	}

	/**
	 * The same Charset object as StandardCharsets.UTF_8, exposed under this class for convenience.
	 */
	public static final Charset UTF_8 = StandardCharsets.UTF_8;

	/**
	 * Value kinds addressed by a short identifier; each pairs that identifier with the Java class
	 * a value of this kind is expected to have.
	 */
	public enum ValueType {
		/**
		 * OTHER accepts any Serializable, so its target type says little about the actual value.
		 */
		OTHER("O", Serializable.class), // not strictly this class, but might be everything
		/**
		 * A year is carried as a Long, while month and full dates use java.util.Date, so DATE_YEAR
		 * values need different handling from DATE_MONTH and DATE.
		 */
		DATE_YEAR("DA", Long.class),
		DATE_MONTH("DM", Date.class),
		DATE("D", Date.class),
		BOOLEAN("B", Boolean.class),
		/**
		 * FLOAT3, FLOAT2, FLOAT1, FLOAT and NUMBER share Number as target type; only their
		 * identifiers "F3", "F2", "F1", "F" and "N" tell them apart.
		 */
		FLOAT3("F3", Number.class),
		FLOAT2("F2", Number.class),
		FLOAT1("F1", Number.class),
		FLOAT("F", Number.class),
		NUMBER("N", Number.class),
		/**
		 * The string kind uses identifier "A", not "S".
		 */
		STRING("A", String.class);

		private final String identifier;
		private final Class<? extends Serializable> targetType;
		/**
		 * Maps identifier to constant; it cannot be filled from the constructor, because enum
		 * constants are built before the static fields that follow them are initialised, so a
		 * constructor would see lookup as null.
		 */
		private static final Map<String, ValueType> lookup = new HashMap<>();

		static {
			// Runs once after all constants exist and registers each under its identifier; the map
			// is only read afterwards.
			for (ValueType type : values()) {
				ValueType prevBarcodeType = lookup.put(type.getIdentifier(), type);
				// Catches two constants sharing an identifier, but only when assertions are
				// enabled; without them a duplicate silently replaces the earlier entry.
				assert prevBarcodeType == null;
			}
		}

		ValueType(String identifier, Class<? extends Serializable> targetType) {
			// Like the check above, these null checks only run with assertions enabled.
			assert identifier != null;
			assert targetType != null;
			this.identifier = identifier;
			this.targetType = targetType;
		}

		public String getIdentifier() {
			return identifier;
		}

		public Class<? extends Serializable> getTargetType() {
			return targetType;
		}

		/**
		 * Resolves an identifier to its constant, e.g. "F2" gives FLOAT2 with target Number.class
		 * and "DA" gives DATE_YEAR with target Long.class; matching is exact, so "f2" is not
		 * found.
		 */
		public static ValueType forIdentifier(String identifier) {
			ValueType type = lookup.get(identifier);
			if (type != null) {
				return lookup.get(identifier);
			}
			// Reached for any unknown identifier, and for null as well, since HashMap.get(null)
			// returns null here; the message then reads "Not a valid type identifier: null".
			throw new IllegalArgumentException("Not a valid type identifier: " + identifier);
		}
	}

	// one Collator per thread, since Collator instances are not shared safely
	@SuppressWarnings("GuardedByChecker")
	@Nonnull
	public static Collator getCollator() {
		// Each thread gets and then keeps its own Collator, so callers can sort or compare strings
		// without locking; the returned instance must not be handed to another thread.
		return COLLATOR.get();
	}

	/**
	 * The collator is created lazily, on a thread's first call to get(), and lives as long as that
	 * thread.
	 */
	private static final ThreadLocal<Collator> COLLATOR = new ThreadLocal<Collator>() {
		@Override
		protected Collator initialValue() {
			// DEFAULT_LOCALE is declared further down, but this runs only on first use, after
			// class initialisation has assigned it; creating the collator eagerly at this point in
			// the field order would read DEFAULT_LOCALE before it is set.
			return Collator.getInstance(DEFAULT_LOCALE);
		}
	};

	/**
	 * French language with country "ch", used here for collation.
	 */
	public static final Locale DEFAULT_LOCALE = new Locale("fr", "ch");
	/**
	 * Converted once from the java.util.TimeZone in ApplicationConfig when this class is
	 * initialised; later changes to that source are not reflected here.
	 */
	public static final DateTimeZone TIMEZONE = DateTimeZone.forTimeZone(ApplicationConfig.TIMEZONE);

	/**
	 * Summary codes are kept as "NN.NN" strings, not numbers, so they compare by text and keep
	 * their trailing zeros, e.g. "12.50".
	 */
	public static final String CODE_BENEFICE_NET = "12.01";
	public static final String CODE_INTERETS_SUR_CAPITAL_INVESTI = "12.02";
	public static final String CODE_REPRISE_INTERETS_SUR_CAPITAL_INVESTI = "12.04";
	public static final String CODE_ACTIFS_COMMERCIAUX = "12.50";
	public static final String CODE_PASSIFS_COMMERCIAUX = "57.50";
	public static final String CODE_RENDEMENT_DE_FORTUNE = "91.40";
	public static final String CODE_RENDEMENT_1ERE_REPARTITION = "91.45";
	public static final String CODE_RENDEMENT_NET_DE_FORTUNE = "91.50";
	/**
	 * CODE_REVENU and CODE_FORTUNE_NETTE both hold "92.15"; a code alone does not reveal which of
	 * the two constants produced it.
	 */
	public static final String CODE_REVENU = "92.15";
	public static final String CODE_COMPENSATION = "94.70";
	public static final String CODE_COMPENSATION_SELON_DOMICILE = "94.71";
	public static final String CODE_COMPENSATION_SELON_BASE_STABLE = "94.72";
	public static final String CODE_COMPENSATION_REVENU_NET_POSITIF = "94.73";
	public static final String CODE_COMPENSATION_FORTUNE = "94.75";
	/**
	 * CODE_REVENU_IMPOSABLE and CODE_FORTUNE_TOTALE share "99.00", just as CODE_TOTALISATION and
	 * CODE_ACTIFS_BRUTES_LOCALISES share "90.00" below.
	 */
	public static final String CODE_REVENU_IMPOSABLE = "99.00";
	public static final String CODE_TOTALISATION = "90.00";
	public static final String CODE_EXCEDENT_NEGATIF = "94.00";
	public static final String CODE_EXONERATION_IMMEUBLE = "94.30";
	public static final String CODE_FONDS_PROPRES_EXONERES = "12.80";
	public static final String CODE_ACTIFS_BRUTES_LOCALISES = "90.00";
	public static final String CODE_FORTUNE_BRUTE = "91.00";
	public static final String CODE_FORTUNE_NETTE = "92.15";
	public static final String CODE_EXEMPTION_SURESTIMATION = "94.10";
	public static final String CODE_FORTUNE_TOTALE = "99.00";

	/**
	 * Further codes for allowances, overvaluation, real estate and equity, in the same "NN.NN"
	 * form.
	 */
	public static final String CODE_ABATTEMENTS = "94.20";
	public static final String CODE_SURESTIMATION = "15.90";
	public static final String CODE_IMMEUBLES = "15.00";
	public static final String CODE_FONDS_PROPRES = "12.70";

	/**
	 * Two further codes in the same form.
	 */
	public static final String CODE_CONTRIBUABLE = "11.00";
	public static final String CODE_CONJOINT = "21.00";

	/**
	 * Identity and address keys; the address parts are concatenated on STAMMDATEN_LMK while the
	 * name keys are literals under "Stammdaten.Contribuable".
	 */
	public static final String NO_CONTRIBUABLE_DMK = "Stammdaten.Declaration.NoContribuable";
	public static final String NO_CONTRIBUABLE_BARCODE_DMK = "Stammdaten.Declaration.NoContribuableBarcode";
	public static final String PERIODE_TAXATION_DMK = STAMMDATEN_LMK + ".PeriodeTaxation";
	public static final String NOM_DMK = "Stammdaten.Contribuable.Nom";
	public static final String ADDRESS_DMK = STAMMDATEN_LMK + ".RueNo";
	public static final String ZIP_DMK = STAMMDATEN_LMK + ".Npa";
	public static final String CITY_DMK = STAMMDATEN_LMK + ".Localite";
	public static final String PRENOM_DMK = "Stammdaten.Contribuable.Prenom";

	/**
	 * Page and Finalisation keys written as literals rather than derived from a prefix.
	 */
	public static final String RELEASE_PAGE_DMK = "EnvoiImpressionOnline.Freigabe";
	public static final String JUSTIFICATIFS_REQUIS = "Finalisation.JustificatifsRequis";
	public static final String GERER_JUSTIFICATIFS = "Finalisation.GererJustificatifsOnline";

	// les champs importants e DMK
	public static final String START_DMK = "Stammdaten";
	/**
	 * START_DMK is the bare root "Stammdaten", so this yields "Stammdaten.CantonTaxationEffectif",
	 * whereas the keys built on STAMMDATEN_LMK below land under "Stammdaten.Declaration".
	 */
	public static final String DMK_CANTON_TAXATION = START_DMK + ".CantonTaxationEffectif";
	public static final String DMK_COMMUNE_TAXATION = START_DMK + ".CommuneTaxationEffective";
	public static final String DMK_QUASI_RESIDENT = STAMMDATEN_LMK + ".QuasiResident";
	public static final String DMK_PERSONNE_PHYSIQUE_HORS_CANTON = STAMMDATEN_LMK + ".PPHCsuisse";
	public static final String DMK_TITRES_PPHC_RULE = "Titres.Divers.DiversTable.Titres.PPHCRule";
	public static final String CODE_DECLARATION_DMK = "Stammdaten.Declaration.CodeDeclaration";
	public static final String CODE_DECLARATION_BARCODE_DMK = "Stammdaten.Declaration.CodeDeclarationBarcode";

	public static final String GE = "Genve";
	public static final String EX = "Etranger";

	// les cartouches
	public static final String IMMEUBLES_OCCUPES_TABLE_DMK_PREFIX = "Immeubles.ImmeublesOccupes.ImmeublesOccupes";
	/**
	 * Table prefixes repeat their last path segment, e.g.
	 * "Immeubles.ImmeublesLoues.ImmeublesLoues".
	 */
	public static final String IMMEUBLES_LOUES_TABLE_DMK_PREFIX = "Immeubles.ImmeublesLoues.ImmeublesLoues";
	public static final String IMMEUBLES_COMMERCIAUX_TABLE_DMK_PREFIX = "Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux";
	public static final String IMMEUBLES_PPE_FRAIS_TABLE_DMK_PREFIX = "Immeubles.ImmeublesPPE.ImmeublesPPE";
	public static final String IMMEUBLES_HLM_FRAIS_TABLE_DMK_PREFIX = "Immeubles.ImmeublesHLM.ImmeublesHLM";

	// sous cartouches ?
	public static final String TRAVAUX_CATEGORIE_DMK_SUFFIX = "TravauxCategorie";
	public static final String TRAVAUX_SOUS_CATEGORIE_DMK_SUFFIX = "TravauxSousCategorie";
	public static final String TRAVAUX_DETAIL_DMK_SUFFIX = "TravauxDetail";

	public static final int DB_MAX_STRINGVALUE_LENGH = 999;

	/**
	 * The accented letters are written as Unicode escapes, so the values are the same whatever
	 * encoding the source file is read with.
	 */
	public static final String MARIE = "Mari\u00e9";
	public static final String CELIBATAIRE = "C\u00e9libataire";

	public static final String NO_SPLITTING = "Sans splitting";
	public static final String SPLITTING_PARTIEL = "Splitting partiel";
	public static final String SPLITTING = "Splitting";

	// Les dd et rduction relatives  l'ge
	public static final long PAS_DE_DEDUCTION = 0;
	public static final long DEDUCTION_POUR_CHARGE_ICC_AVEC_FRAIS_GARDE_6125 = 10508;
	public static final long DEDUCTION_POUR_CHARGE_ICC_6125 = 13660;
	public static final long DEDUCTION_POUR_CHARGE_IFD_6120 = 6800;
	public static final long DEDUCTION_PLAFOND_PRIME_ASSURANCE_ICC_5215 = 959;
	public static final long DEDUCTION_PLAFOND_PRIME_ASSURANCE_IFD_5200 = 700;
	public static final long DEDUCTION_FORTUNE_5150 = 43816;
	public static final long REDUCTION_BAREME_PARENTAL = 263;

	// @formatter:on
	public static FormRendererConfiguration newPrintConfiguration() {
		// Builds a fresh configuration and applies the same settings as initPrintConfiguration.
		return initPrintConfiguration(new FormRendererConfiguration());
	}

	public static FormRendererConfiguration initPrintConfiguration(FormRendererConfiguration configuration) {
		// Rejects null up front with an explicit message rather than failing inside the call
		// below.
		if (configuration == null) {
			throw new NullPointerException("Configuration cannot be null.");
		}
		// The result of the "with" call is returned, so callers should use the returned object
		// rather than assume their argument was changed.
		return configuration.withOutlineOpenByDefault(true);
	}

	/**
	 * Registers the parser factories for the element names below on the given config and returns
	 * that same config, so the call can be chained.
	 */
	public static ApplicationConfig initApplicationConfiguration(ApplicationConfig config) {
		if (config == null) {
			throw new NullPointerException("Application config cannot be null.");
		}
		// A new map is built on every call and handed over whole; the keys are the XML element
		// names and each value is the factory that parses elements with that name.
		Map<String, ElementParser> additionalXmlParsers = new HashMap<>();
		additionalXmlParsers.put("repartition-module", new RepartitionModule.XMLFactory());
		additionalXmlParsers.put("repartition-table", new RepartitionTable.XMLFactory());
		// The "w-" prefix selects the wizard display table factory, distinct from the model table
		// registered as "repartition-table".
		additionalXmlParsers.put("w-repartition-table", new WizardRepartitionTable.XMLFactory());
		additionalXmlParsers.put("repartition-table-sum", new RepartitionTableSum.XMLFactory());
		additionalXmlParsers.put("rev-table-sum", new RevisedTableSum.XMLFactory());
		additionalXmlParsers.put("rev-table-concat", new RevisedTableConcat.XMLFactory());
		// Hands over the complete map in one call; whether it replaces or adds to parsers already
		// on the config depends on ApplicationConfig.
		config.setAdditionalXmlParsers(additionalXmlParsers);
		return config;
	}
}
