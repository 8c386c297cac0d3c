/*
 * Describes the HLM buildings table for the printer. The constructor assigns the table path, the
 * code and the field name of each column, which ImmeublesKeys prefixes into full data paths. The
 * overrides return the header label keys. Unlike the commercial table, it has a rent-state capital
 * column with a capitalisation rate, and it switches off the exemption part.
 */
package ch.fendenix.tax.ge.pp.engine.printer.immeubles;

import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

public class ImmeublesHLMKeys extends ImmeublesKeys {

	public ImmeublesHLMKeys() {

		this.tableName = "Immeubles.ImmeublesHLM.ImmeublesHLM";
		// Switches off the exemption part, so isPrintExoneration returns false for this table, as
		// it does for PPE.
		this.printExoneration = false;
		this.code = "15.50";
		this.keyExploitation = "BoolExploitation";
		this.keyPossessionAnneePrecedente = "PossessionAnneePrecedente";
		this.keyCodeLieu = "CommunesPays";
		this.keyParcelle = "PrintCommuneCadastraleEtParcelle";
		this.keySituation = "SituationAdresse";
		this.keyYear = "AnneeDeConstruction";
		this.keyPartContribuable = "RepartitionContribuablePct";
		this.keyPartConjoint = "RepartitionConjointPct";
		this.keyCapital = "EtatDesLoyers";
		this.keyTauxCapitalisation = "TauxCapitalisationPct";
		// Resource code taken from ResourceEnum and paired with the capitalisation rate;
		// getResourceKeyTauxCapitalisation returns it unchanged.
		this.resourceKeyTauxCapitalisation = ResourceEnum.VALEUR_FISCALE_IMMEUBLE.code();
		this.keyFortuneICC = "EtatDesLoyersCapitalises";
		this.keyRevenuIFD = "LoyersEncaisses";
		this.keyChargesFraisEntretienIFD = "MontantForfaitaireOuEffectifIFD";
		this.keyRevenuICC = "LoyersEncaisses";
		this.keyChargesFraisEntretienICC = "MontantEffectifICC";
		this.keyStateFraisTravaux = "StateFraisTravauxEffectifs";
		this.keyExonerationArt24 = "ExonerationArt24";
		this.keyExonerationArt78 = "ExonerationArt78";
		this.keyExoRevenuEtFortune = "PourcentageExoRevenuEtFortune";
		this.keyExoPourcentageIIC = "PourcentageExoIIC";
		this.keyValeurComptable = "ValeurComptable";
	}

	@Override
	public String getTableTitleSubKey() {
		return "hlm.titre.headerrow.1";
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
		return "titre.headerrow.2.etat.des.loyers";
	}

	@Override
	public String getHeaderAbattementTaux() {
		// The capitalisation rate fills the abatement-rate header slot, since keyAbattementTaux is
		// not set here.
		return "titre.headerrow.2.taux.capitalisation";
	}

	@Override
	public String getHeaderFortuneICC() {
		return "titre.headerrow.2.etat.des.loyers.capitalises";
	}

	@Override
	public String getHeaderRevenuIFD() {
		return "titre.headerrow.2.loyers.encaisses";
	}

	@Override
	public String getHeaderRevenuICC() {
		return getHeaderRevenuIFD();
	}
}
