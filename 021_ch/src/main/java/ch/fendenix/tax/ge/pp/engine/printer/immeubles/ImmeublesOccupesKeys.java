/*
 * Configures the owner-occupied buildings table. The constructor fills the field names that
 * ImmeublesKeys prefixes into data paths. It also sets a subvention code and full-path subvention
 * and reduction keys, which the base class returns without a prefix. The columns use an occupancy
 * start date instead of a construction year, and an abatement applied to the estimated capital.
 */
package ch.fendenix.tax.ge.pp.engine.printer.immeubles;

public class ImmeublesOccupesKeys extends ImmeublesKeys {

	public ImmeublesOccupesKeys() {

		this.tableName = "Immeubles.ImmeublesOccupes.ImmeublesOccupes";
		this.code = "15.10";
		// Returned by getCodeSubvention; a table that sets no subvention code gets null from that
		// getter.
		this.codeSubvention = "15.13";
		this.keyExploitation = "BoolExploitation";
		this.keyPossessionAnneePrecedente = "PossessionAnneePrecedente";
		this.keyCodeLieu = "CommunesPays";
		this.keyParcelle = "PrintCommuneCadastraleEtParcelle";
		this.keySituation = "SituationAdresse";
		this.keyDate = "DateDebutOccupation";
		this.keyResidencePrincipale = "ResidencePrincipaleBareCode";
		this.keyPartContribuable = "RepartitionContribuablePct";
		this.keyPartConjoint = "RepartitionConjointPct";
		this.keyCapital = "CapitalSelonEstimationPrint";
		this.keyAbattementTaux = "Abattement";
		// Fortune reads the capital after abatement, alongside
		// RevenuEtFortune.CapitalSelonEstimationPrint and RevenuEtFortune.Abattement, and each of
		// these has its own header getter.
		this.keyFortuneICC = "CapitalApresAbattement";
		this.keyRevenuIFD = "ValeurLocativeBrute";
		this.keyChargesFraisEntretienIFD = "MontantForfaitaireOuEffectifIFD";
		// Here the IFD and ICC revenues read different fields, unlike the rented tables, where
		// both are LoyersEncaisses.
		this.keyRevenuICC = "ValeurLocativeCantonale";
		this.keyChargesFraisEntretienICC = "MontantForfaitaireOuEffectifICC";
		this.keyStateFraisTravaux = "StateFraisTravauxEffectifs";
		this.keyExonerationArt24 = "ExonerationArt24";
		this.keyExonerationArt78 = "ExonerationArt78";
		this.keyExoRevenuEtFortune = "PourcentageExoRevenuEtFortune";
		this.keyExoPourcentageIIC = "PourcentageExoIIC";
		this.keyValeurComptable = "ValeurComptable";
		// Full paths under Immeubles.ImmeublesOccupes, returned as stored by the base getters with
		// no sub-module prefix.
		this.keyTotalReduction =
			"Immeubles.ImmeublesOccupes.TotalReductionValeurLocativeSiTauxEffort";
		this.keyTotalSubventionRevenuIFD =
			"Immeubles.ImmeublesOccupes.SubventionImposableICC";
		this.keyTotalSubventionRevenuICC =
			"Immeubles.ImmeublesOccupes.SubventionImposableICC";

		this.keyIsOusideOfCH = "IsOusideOfCH";
		this.keyEtrangerDate = "AcquisitionDate";
		this.keyEtrangerDevise = "AcquisitionDevise";
		this.keyEtrangerTaux = "TauxChangePrint";
		this.keyEtrangerMontant = "MontantAcquisition";
	}

	@Override
	public String getTableTitleSubKey() {
		return "occupes.titre.headerrow.1";
	}

	@Override
	public String getHeaderColumnSituation() {
		return "titre.headerrow.2.situation";
	}

	@Override
	public String getHeaderDate() {
		return "titre.headerrow.2.occupe.des.le";
	}

	@Override
	public String getHeaderCapital() {
		return "titre.headerrow.2.capital.selon.estimation.fiscale";
	}

	@Override
	public String getHeaderAbattementTaux() {
		return "titre.headerrow.2.abattement";
	}

	@Override
	public String getHeaderFortuneICC() {
		return "titre.headerrow.2.capital.apres.abattement";
	}

	@Override
	public String getHeaderRevenuIFD() {
		return "titre.headerrow.2.valeur.locative.brute";
	}

	@Override
	public String getHeaderRevenuICC() {
		return "titre.headerrow.2.valeur.locative.apres.abattement";
	}
}
