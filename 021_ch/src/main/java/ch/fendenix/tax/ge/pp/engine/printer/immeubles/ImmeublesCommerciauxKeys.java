/*
 * Supplies the data paths and header label keys for the commercial-buildings table. The
 * constructor fills the protected fields of ImmeublesKeys, and the base getters add the sub-module
 * prefix to each. No capital or abatement field is set, and the matching header getters return
 * null, so that pair of columns resolves to null from both the data side and the label side.
 */
package ch.fendenix.tax.ge.pp.engine.printer.immeubles;

public class ImmeublesCommerciauxKeys extends ImmeublesKeys {

	public ImmeublesCommerciauxKeys() {

		this.tableName = "Immeubles.ImmeublesCommerciaux.ImmeublesCommerciaux";
		this.code = "15.30";
		this.keyExploitation = "BoolExploitation";
		this.keyPossessionAnneePrecedente = "PossessionAnneePrecedente";
		this.keyCodeLieu = "CommunesPays";
		this.keyParcelle = "PrintCommuneCadastraleEtParcelle";
		this.keySituation = "SituationAdresse";
		this.keyYear = "AnneeDeConstruction";
		this.keyPartContribuable = "RepartitionContribuablePct";
		this.keyPartConjoint = "RepartitionConjointPct";
		// Left null so that getKeyCapital and getKeyAbattementTaux return null instead of a
		// prefixed path. getHeaderCapital and getHeaderAbattementTaux return null to match.
		this.keyCapital = null;
		this.keyAbattementTaux = null;
		this.keyFortuneICC = "CapitalSelonEstimation";
		this.keyRevenuIFD = "LoyersEncaisses";
		this.keyChargesFraisEntretienIFD = "MontantForfaitaireOuEffectifIFD";
		// Same field as the IFD revenue, so getKeyRevenuIFD and getKeyRevenuICC both yield
		// RevenuEtFortune.LoyersEncaisses.
		this.keyRevenuICC = "LoyersEncaisses";
		this.keyChargesFraisEntretienICC = "MontantEffectifICC";
		this.keyStateFraisTravaux = "StateFraisTravauxEffectifs";
		this.keyResidencePrincipale = "ResidencePrincipaleBareCode";
		this.keyExonerationArt24 = "ExonerationArt24";
		this.keyExonerationArt78 = "ExonerationArt78";
		this.keyExoRevenuEtFortune = "PourcentageExoRevenuEtFortune";
		this.keyExoPourcentageIIC = "PourcentageExoIIC";
		this.keyValeurComptable = "ValeurComptable";

	}

	@Override
	public String getTableTitleSubKey() {
		return "commerciaux.titre.headerrow.1";
	}

	@Override
	public String getHeaderColumnSituation() {
		return "titre.headerrow.2.situation.par.allee";
	}

	@Override
	public String getHeaderDate() {
		return "titre.headerrow.2.annee.de.construction";
	}

	@Override
	public String getHeaderCapital() {
		return null;
	}

	@Override
	public String getHeaderAbattementTaux() {
		return null;
	}

	@Override
	public String getHeaderFortuneICC() {
		return "titre.headerrow.2.capital.selon.estimation";
	}

	@Override
	public String getHeaderRevenuIFD() {
		return "titre.headerrow.2.loyers.encaisses";
	}

	@Override
	public String getHeaderRevenuICC() {
		// Reuses the IFD header, since both revenue columns read the same rent field.
		return getHeaderRevenuIFD();
	}
}
