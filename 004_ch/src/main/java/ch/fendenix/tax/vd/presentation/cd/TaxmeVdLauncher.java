/*
 * Configures the Vaud edition of the CD tax application and then starts it. main first makes
 * VaudTaxWindow the Taxme implementation and loads the configuration. It then registers button
 * commands under ".cmd" paths, menu actions under short names, and two lists of document entries.
 * Next it installs the VD filename scheme, colours, application config, resources and a custom
 * value importer. TaxmeLauncher.launchTaxme comes last, so every registration exists before the UI
 * starts. createIconDesc turns an icon name into a JFace ImageDescriptor through a "file:" URL.
 */
package ch.fendenix.tax.vd.presentation.cd;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.cd.AbstractDvbTaxCdSessionImpl;
import ch.fendenix.tax.common.presentation.cd.Taxme;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeLauncher;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.BrowserExecuter;
import ch.fendenix.tax.common.presentation.cd.action.ButtonOpenLinkAction;
import ch.fendenix.tax.common.presentation.cd.action.DocumentAction;
import ch.fendenix.tax.common.presentation.cd.util.BrowserUtil;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommands;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;
import ch.fendenix.tax.common.presentation.cd.wizard.FormNavigationPart;
import ch.fendenix.tax.common.presentation.cd.wizard.OkCancelButtonsComposite;
import ch.fendenix.tax.vd.attachment.utils.VdResources;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueAction;
import ch.fendenix.tax.vd.presentation.cd.action.CaseInitAction;
import ch.fendenix.tax.vd.presentation.cd.action.OpenAndPreFillAcompteForm;
import ch.fendenix.tax.vd.presentation.cd.action.UtilInfoTreuhaenderAction;
import ch.fendenix.tax.vd.presentation.cd.action.VdFileImportAction;
import ch.fendenix.tax.vd.presentation.cd.action.VdFileOpenAction;
import ch.fendenix.tax.vd.presentation.cd.action.VdFileSaveAsAction;
import ch.fendenix.tax.vd.presentation.cd.action.VdOpenLinkAction;
import ch.fendenix.tax.vd.presentation.cd.action.VdPrintAction;
import ch.fendenix.tax.vd.presentation.cd.util.TaxmeVdFilename;
import ch.fendenix.tax.vd.presentation.cd.util.VdCdApplicationConfig;
import ch.fendenix.tax.vd.presentation.common.imports.VDCustomModuleValueImporter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.RGB;

/**
 * Vd specific launcher for taxme cd.
 */
public final class TaxmeVdLauncher {

	/**
	 * private constructor.
	 */
	private TaxmeVdLauncher() {
		// should not be instantiated
	}

	/**
	 * main method for taxme cd.
	 *
	 * @param args command line arguments.
	 */
	@SuppressWarnings("PMD.NcssMethodCount")
	public static void main(String[] args) {
		// Always the first call to set the app's class to override the hooks the launcher class contains.
		Taxme.setImplementation(VaudTaxWindow.class);

		// The properties file is resolved against the process's working directory, and it is
		// loaded before the data resource and expert-mode settings are applied.
		TaxmeConfig.load(new File("config/cd/app-config.properties"));
		TaxmeConfig.setDataResource(new DataResourceImpl());
		TaxmeConfig.setExpertModeEnabled(false);

		// *** register button commands ***
		VdPrintAction printAct = new VdPrintAction(false);
		// The upload action is bound only as the "/envoi.cmd" button command.
		EnvoiElectroniqueAction uploadAct = new EnvoiElectroniqueAction();
		ButtonCommands.register("/envoi.cmd", uploadAct);
		ButtonCommands.register("/print.cmd", printAct);
		// The same printAct instance, built with false, serves both the button command and the
		// browser action for "/print.cmd". Both routes therefore share one object.
		BrowserUtil.registerBrowserAction("/print.cmd", printAct);
		// The copy command uses its own VdPrintAction, built with true, rather than printAct.
		ButtonCommands.register("/printCopy.cmd", new VdPrintAction(true));
		ButtonCommands.register("/open.url.cmd", new BrowserExecuter());
		ButtonCommands.register("/link.cmd", new VdOpenLinkAction());
		ButtonCommands.register("/open.accompte.cmd", new OpenAndPreFillAcompteForm());

		// change the okcancel button position
		FormNavigationPart.setOkCancelPostion(2);

		// *** Register Menu Actions ***
		ActionRegistry reg = ActionRegistry.getInstance();
		// ActionRegistry looks up menu actions by these string keys, so the keys must match the
		// ones the menus request.
		reg.registerAction("open", new VdFileOpenAction());
		reg.registerAction("import", new VdFileImportAction());
		reg.registerAction("save.as", new VdFileSaveAsAction());

		// The "print" menu entry gets a separate VdPrintAction built with true, the same flag as
		// the copy button, not the button's printAct.
		reg.registerAction("print", new VdPrintAction(true));
		reg.registerAction("init", new CaseInitAction());
		reg.registerAction("treuhand", new UtilInfoTreuhaenderAction());
		// The key "link.www" opens a fixed external web page through ButtonOpenLinkAction.
		reg.registerAction("link.www", new ButtonOpenLinkAction("https://www.vd.ch/themes/etat-droit-finances/impots/vaudtax/vaudtax-2017/"));

		// *** Register Document Actions ***
		reg.addLawActions(new DocumentAction("Calendrier_fiscal.png", "label.menu.documents.calendrier"));
		// Each DocumentAction pairs a file name with a message key for its label. These entries
		// are added to the law list in this sequence.
		reg.addLawActions(new DocumentAction("Tableau_deductions.pdf", "label.menu.documents.deduction"));
		reg.addLawActions(new DocumentAction("Guide.pdf", "label.menu.documents.guide"));
		reg.addLawActions(new DocumentAction("Instructions_generales.pdf", "label.menu.documents.instruction"));
		reg.addLawActions(new DocumentAction("Instructions_immeubles.pdf", "label.menu.documents.immeubles"));
		reg.addLawActions(new DocumentAction("Instructions_indep.pdf", "label.menu.documents.independant"));
		reg.addLawActions(new DocumentAction("LI.pdf", "label.menu.documents.li"));
		reg.addLawActions(new DocumentAction("LICom.pdf", "label.menu.documents.lic1956"));
		reg.addLawActions(new DocumentAction("Loi_annuelle_impot.pdf", "label.menu.documents.loiannuelle"));
		reg.addLawActions(new DocumentAction("Circulaire_AFC_maladie.pdf", "label.menu.documents.fraisMaladieAccidentIFD"));
		reg.addLawActions(new DocumentAction("Circulaire_ACI_maladie.pdf", "label.menu.documents.fraisMaladieAccidentICC"));
		reg.addLawActions(new DocumentAction("Notice_Solde_des_sapeurs-pompiers.pdf", "label.menu.documents.noticePompiers"));

		// These entries go to the separate document list through addDocumentAction, not to the law
		// list above.
		reg.addDocumentAction(new DocumentAction("independant_avec_compta.pdf", "label.menu.documents.compta"));
		reg.addDocumentAction(new DocumentAction("independant_sans_compta.pdf", "label.menu.documents.sanscompta"));
		reg.addDocumentAction(new DocumentAction("Imposition_gains_immobiliers.pdf", "label.menu.documents.gains"));
		reg.addDocumentAction(new DocumentAction("Gains_immobiliers_declaration_de_consentement_FA1.pdf", "label.menu.documents.gains1"));
		reg.addDocumentAction(new DocumentAction("Gains_immobiliers_report_imposition_FA2.pdf", "label.menu.documents.gains2"));
		reg.addDocumentAction(new DocumentAction("Gains_immobiliers_liste_complementaire_impenses_FA3.pdf", "label.menu.documents.gains3"));
		reg.addDocumentAction(new DocumentAction("Declaration_prestations_en_capital.pdf", "label.menu.documents.capital"));
		reg.addDocumentAction(new DocumentAction("compte_distinct.pdf", "label.menu.documents.comptedistinct"));

		// *** Register VD-Specific items ***
		TaxFileConfig.setInstance(new TaxmeVdFilename());

		// This static setting is applied once before launch, so it affects every
		// OkCancelButtonsComposite that is created afterwards.
		OkCancelButtonsComposite.setOkOnlyEnabledIfAllSubNavItemsTouched(true);
		// This overrides the shared COLOR_RED entry with a lighter tone (255,122,124). Code that
		// needs pure red (255,0,0) must use the separate key "color.real_red".
		GuiUtil.getColorRegistry().put(GuiUtil.COLOR_RED, new RGB(255, 122, 124));
		GuiUtil.getColorRegistry().put("color.real_red", new RGB(255, 0, 0));

		// This must come before any session login, because VdDvbTaxCdSession.login casts
		// ApplicationConfig.getInstance() to VdCdApplicationConfig to get the effective year.
		ApplicationConfig.setInstance(new VdCdApplicationConfig());
		UtilInfoTreuhaenderAction.saveTrusteeInfosToAppConfig();
		// VaudTaxWindow.open calls init again before the window is built.
		VdResources.init();

		// The importer is registered statically on the session base class before launch, so it is
		// in place for the sessions created afterwards.
		AbstractDvbTaxCdSessionImpl.addCustomModelValueImporter(new VDCustomModuleValueImporter());
		TaxmeLauncher.launchTaxme();
	}

	/**
	 * creates an image from the given name. Name is relative to the DataResourceDir.
	 *
	 * @param name of the file which will be used for am image.
	 * @return the created Image.
	 */
	private static ImageDescriptor createIconDesc(String name) {
		try {
			// The URL is built by prefixing "file:" to the path returned by TaxmeConfig. A string
			// that cannot be parsed as a URL ends in the unchecked exception thrown below.
			URL url = new URL("file:" + TaxmeConfig.getIconFilePath(name));
			return ImageDescriptor.createFromURL(url);
		} catch (MalformedURLException e) {
			throw new RuntimeException("malformed url", e);
		}
	}
}
