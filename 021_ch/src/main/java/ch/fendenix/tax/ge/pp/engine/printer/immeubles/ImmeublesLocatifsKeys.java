/*
 * Configures the rented-buildings table. The constructor sets the table path, the code and the
 * field names, which ImmeublesKeys prefixes into data paths, and the overrides give the header
 * label keys. Like ImmeublesOccupesKeys, it fills the foreign-acquisition fields. Like the HLM
 * table, it has a capitalised rent-state column with a rate.
 */
package ch.fendenix.tax.ge.pp.engine.printer.immeubles;

import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

public class ImmeublesLocatifsKeys extends ImmeublesKeys {

	public ImmeublesLocatifsKeys() {
		this.tableName = "Immeubles.ImmeublesLoues.ImmeublesLoues";
		this.code = "15.20";

		this.keyExploitation = "BoolExploitation";
		this.keyPossessionAnneePrecedente = "PossessionAnneePrecedente";
		this.keyCodeLieu = "CommunesPays";
		this.keyParcelle = "PrintCommuneCadastraleEtParcelle";
		this.keySituation = "SituationAdresse";
		this.keyYear = "AnneeDeConstruction";
		// This table uses a different residence field from the commercial and occupied tables.
		// Both getKeyResidencePrincipale and getKeyResidencePrincipaleLoues prefix it.
		this.keyResidencePrincipale = "ImmeubleLocatifDistinctBarcode";
		this.keyPartContribuable = "RepartitionContribuablePct";
		this.keyPartConjoint = "RepartitionConjointPct";
		this.keyCapital = "EtatDesLoyers";
		this.keyTauxCapitalisation = "TauxCapitalisationPct";
		this.resourceKeyTauxCapitalisation = ResourceEnum.VALEUR_FISCALE_IMMEUBLE.code();
		// Fortune column, read as RevenuEtFortune.MontantLoyersCapitalisesOuFortuneImmeuble; its
		// header is the capitalised rent-state label.
		this.keyFortuneICC = "MontantLoyersCapitalisesOuFortuneImmeuble";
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

		// Foreign-acquisition fields sit under RevenuEtFortune, for example
		// RevenuEtFortune.AcquisitionDevise for the currency.
		this.keyIsOusideOfCH = "IsOusideOfCH";
		this.keyEtrangerDate = "AcquisitionDate";
		this.keyEtrangerDevise = "AcquisitionDevise";
		this.keyEtrangerTaux = "TauxChangePrint";
		this.keyEtrangerMontant = "MontantAcquisition";
	}

	@Override
	public String getTableTitleSubKey() {
		return "locatifs.titre.headerrow.1";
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
		// Shares the IFD label, since both revenue columns read LoyersEncaisses.
		return getHeaderRevenuIFD();
	}

}
