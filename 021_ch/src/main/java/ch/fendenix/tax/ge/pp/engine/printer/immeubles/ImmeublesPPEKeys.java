/*
 * Configures the PPE buildings table on the same pattern as the occupied table: an occupancy date,
 * an estimated capital with abatement, and a subvention code. It differs by switching off the
 * exemption part and by reading the ICC revenue from ValeurLocativeApresAbattementICC.
 */
package ch.fendenix.tax.ge.pp.engine.printer.immeubles;

public class ImmeublesPPEKeys extends ImmeublesKeys {

	public ImmeublesPPEKeys() {

		this.tableName = "Immeubles.ImmeublesPPE.ImmeublesPPE";
		// Makes isPrintExoneration return false for this table.
		this.printExoneration = false;
		this.code = "15.40";
		this.codeSubvention = "15.43";
		this.keyExploitation = "BoolExploitation";
		this.keyPossessionAnneePrecedente = "PossessionAnneePrecedente";
		this.keyCodeLieu = "CommunesPays";
		this.keyParcelle = "PrintCommuneCadastraleEtParcelle";
		this.keySituation = "SituationAdresse";
		this.keyDate = "DateDebutOccupation";
		this.keyPartContribuable = "RepartitionContribuablePct";
		this.keyPartConjoint = "RepartitionConjointPct";
		// The occupied table reads CapitalSelonEstimationPrint for this column instead.
		this.keyCapital = "CapitalSelonEstimation";
		this.keyAbattementTaux = "Abattement";
		this.keyFortuneICC = "CapitalApresAbattement";
		this.keyRevenuIFD = "ValeurLocativeBrute";
		this.keyChargesFraisEntretienIFD = "MontantForfaitaireOuEffectifIFD";
		this.keyRevenuICC = "ValeurLocativeApresAbattementICC";
		this.keyChargesFraisEntretienICC = "MontantForfaitaireOuEffectifICC";
		this.keyStateFraisTravaux = "StateFraisTravauxEffectifs";
		this.keyExonerationArt24 = "ExonerationArt24";
		this.keyExonerationArt78 = "ExonerationArt78";
		this.keyExoRevenuEtFortune = "PourcentageExoRevenuEtFortune";
		this.keyExoPourcentageIIC = "PourcentageExoIIC";
		this.keyValeurComptable = "ValeurComptable";
		// Full paths under Immeubles.ImmeublesPPE, returned without a prefix; both getters give
		// the same string.
		this.keyTotalSubventionRevenuIFD = "Immeubles.ImmeublesPPE.SubventionImposableICC";
		this.keyTotalSubventionRevenuICC = "Immeubles.ImmeublesPPE.SubventionImposableICC";
	}

	@Override
	public String getTableTitleSubKey() {
		// Each table returns its own prefix in front of titre.headerrow.1, here ppe.
		return "ppe.titre.headerrow.1";
	}

	@Override
	public String getHeaderColumnSituation() {
		return "titre.headerrow.2.situation";
	}

	@Override
	public String getHeaderDate() {
		// Label key matching keyDate DateDebutOccupation, as in the occupied table. keyYear stays
		// null, so getKeyYear returns null.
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
		return "titre.headerrow.2.capital.selon.estimation";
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
