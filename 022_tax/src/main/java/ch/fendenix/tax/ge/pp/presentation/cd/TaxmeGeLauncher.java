/*
 * Sets up the framework's static configuration and registries for this application, then opens the
 * window. configure loads the properties file and forces a few settings. It installs the
 * controller singleton, button commands, registry actions, menus, a printer, a colour, the
 * file-name config, the window class and a model value importer. main runs configure before
 * launchTaxme, so all of these are in place before the launch starts. The update signature
 * verifier comes from a public key on the classpath, in a directory taken from the configuration.
 */
package ch.fendenix.tax.ge.pp.presentation.cd;

import ch.fendenix.lib.cryptutil.readers.PKCS8PEMCertReader;
import ch.fendenix.lib.update.signatures.MultiMethodSignatureVerifier;
import ch.fendenix.lib.update.signatures.SignMethod;
import ch.fendenix.tax.common.presentation.bd.cd.AbstractDvbTaxCdSessionImpl;
import ch.fendenix.tax.common.presentation.cd.Taxme;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.TaxmeLauncher;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.BrowserExecuter;
import ch.fendenix.tax.common.presentation.cd.action.ButtonOpenLinkAction;
import ch.fendenix.tax.common.presentation.cd.action.PrintAllAction;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommands;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;
import ch.fendenix.tax.common.presentation.cd.util.TaxmeConfigurator;
import ch.fendenix.tax.common.presentation.cd.wizard.FormNavigationPart;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.ItemPrinterFactory;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.TableAdditionItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.engine.printer.GeTableAdditionPrinter;
import ch.fendenix.tax.ge.pp.presentation.cd.action.CaseInitAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.ChangeLanguageAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.DeleteRowAndLinkedFileAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.FileNewActionDepartDeces;
import ch.fendenix.tax.ge.pp.presentation.cd.action.GeFileNewAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.GeFileOpenAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.GeOpenXMLAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.GePPOpenLinkAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.GePrintAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.GeTablerowClickAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.ImmeublesTravauxAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.TitreGeTaxSearch;
import ch.fendenix.tax.ge.pp.presentation.cd.action.UserDocumentsAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.UtilInfoMandataireAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.ValorSearchAction;
import ch.fendenix.tax.ge.pp.presentation.cd.action.enums.PdfType;
import ch.fendenix.tax.ge.pp.presentation.cd.dialog.ValorDatabaseDialog;
import ch.fendenix.tax.ge.pp.presentation.cd.upload.ReleaseAction;
import ch.fendenix.tax.ge.pp.presentation.cd.util.GeResources;
import ch.fendenix.tax.ge.pp.presentation.cd.util.TaxmeGeFilename;
import ch.fendenix.tax.ge.pp.utils.DataModelFixer;
import ch.fendenix.tax.ge.pp.utils.DataResourceImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.eclipse.swt.graphics.RGB;

/**
 * Only static members and a private constructor, so the class is never instantiated and is used
 * through main and configure.
 */
public final class TaxmeGeLauncher {

	/**
	 * Relative directory path, stored under the "forms.dir" key during configure.
	 */
	public static final String FORMS_DIR_STANDARD = "config/cd/forms/";
	/**
	 * File name of the update public key, joined to the certificate directory by
	 * buildCertificateResourcePath.
	 */
	public static final String SIGNED_KEY_NAME_PROD = "ge-signing_PROD.pub";

	private TaxmeGeLauncher() {}

	public static void main(String[] args)
	{
		configure();

		TaxmeLauncher.launchTaxme();
	}

	/**
	 * Loads the configuration and registers the GE PP data resource, commands, actions and
	 * settings with the framework, as the start of the application does before the window opens.
	 */
	static void configure()
	{
		// Relative path, so the properties file is looked up from the process working directory;
		// the getString and getBoolean calls below read what this load provides.
		TaxmeConfig.load(new File("config/cd/app-config.properties"));
		TaxmeConfig.setDataResource(DataResourceImpl.getInstance());
		TaxmeConfig.setExpertModeEnabled(true);
		TaxmeConfig.setWizardModeEnabled(true);
		TaxmeConfig.setValue("forms.dir", FORMS_DIR_STANDARD);
		// Boolean.valueOf yields true only for the text "true" in any case, and false for a
		// missing (null) property, so debug stays off unless the JVM is started with
		// -DDebugEnabled=true.
		TaxmeConfig.setValue("DebugEnabled",  Boolean.valueOf(System.getProperty("DebugEnabled")).booleanValue());

		TaxmeConfig.setValue("user.savedir", TaxmeConfig.getString("user.savedir"));
		TaxmeConfig.setValue("user.importdir", TaxmeConfig.getString("user.importdir"));
		TaxmeConfig.setValue("user.printdir", TaxmeConfig.getString("user.printdir"));
		TaxmeConfig.setValue("user.config", TaxmeConfig.getString("user.config"));
		TaxmeConfig.setValue("file.history.size", TaxmeConfig.getString("file.history.size"));
		TaxmeConfig.setValue("autosave.savedir", TaxmeConfig.getString("autosave.savedir"));
		TaxmeConfig.setValue("user.televersement", TaxmeConfig.getString("user.televersement"));
		TaxmeConfig.setValue("user.depot", TaxmeConfig.getString("user.depot"));
		TaxmeConfig.setValue("user.valor.updateURL", TaxmeConfig.getString("user.valor.updateURL"));
		TaxmeConfig.setValue("user.valor", TaxmeConfig.getString("user.valor"));

		// read the signature verifier and set it into the configuration
		MultiMethodSignatureVerifier updateVerifier = readUpdateSignatureCertificate();
		// readUpdateSignatureCertificate turns an IOException into an IllegalStateException, which
		// ends configure here; main then never reaches launchTaxme.
		TaxmeConfig.setUpdateSignatureVerifier(updateVerifier);

		TaxmeController ctrl = new GeTaxmeController();
		// The controller must be installed here because registered actions, such as
		// CaseInitAction, call TaxmeController.getInstance() when they run.
		TaxmeController.setInstance(ctrl);

		// Presets the offline flag of the data model to TRUE as an application-specific initial
		// value.
		Map<String,ModelItemDTO> changes = new HashMap();
		changes.put("Stammdaten.IsOfflineSelected", new ModelItemDTO(Boolean.TRUE));
		TaxmeConfigurator.setSpecificInitValues(changes);

		// register commands
		ButtonCommands.register("/shares.database.cmd", new ValorDatabaseDialog.ValorDatabaseButtonCommand());
		// GePrintAction is also registered below under the action id "print", as a separate
		// instance.
		ButtonCommands.register("/print.cmd", new GePrintAction());
		ButtonCommands.register("/release.cmd", new ReleaseAction());
		ButtonCommands.register("/open.url.cmd", new BrowserExecuter());
		ButtonCommands.register("/open.titres.url.cmd", new TitreGeTaxSearch());
		ButtonCommands.register("/link.cmd", new GePPOpenLinkAction());
		ButtonCommands.register("/valor.search.cmd", new ValorSearchAction());
		// The same action class serves two commands, differing only in the PdfType passed in.
		ButtonCommands.register("/add.releve.fiscal.cmd", new UserDocumentsAction(PdfType.RELEVE_FISCAL_WITH_BARCODE));
		ButtonCommands.register("/gestion.des.justificatifs.cmd", new UserDocumentsAction(PdfType.GENERIC));
		ButtonCommands.register("/immeubles.travaux.search.cmd", new ImmeublesTravauxAction());

		// config the navigation bar below of the form
		FormNavigationPart.setOkCancelPostion(2);

		// get the action-registry and register actions associated with an id
		ActionRegistry reg = ActionRegistry.getInstance();
		reg.registerAction("treuhand", new UtilInfoMandataireAction());
		reg.registerAction("DEPARTDECES", new FileNewActionDepartDeces());
		reg.registerAction("new", new GeFileNewAction());
		reg.registerAction("open", new GeFileOpenAction());
		// "init" runs CaseInitAction, which may show the representative dialog on first start and
		// copies the stored representative data into the model.
		reg.registerAction("init", new CaseInitAction());
		reg.registerAction("print", new GePrintAction());
		reg.registerAction("table.delete", new DeleteRowAndLinkedFileAction());
		reg.registerAction("link.www", new ButtonOpenLinkAction("http://www.getax.ch/pp"));
		reg.registerAction("table.row.click", new GeTablerowClickAction());

		// The menu id must be created before actions are added under it; each add call below uses
		// the same id string.
		reg.createCustomMenu("menu.document");//create new menu
		reg.addCustomMenuAction("menu.document", new ButtonOpenLinkAction("label.menu.documents.document_1", "https://www.getax.ch/support/guides","",false));
		reg.addCustomMenuAction("menu.document", new ButtonOpenLinkAction("label.menu.documents.document_2", "https://www.ge.ch/c/guidepp2022","",false));
		reg.addCustomMenuAction("menu.document", new ButtonOpenLinkAction("label.menu.documents.document_3", "https://www.ge.ch/c/guide-indep","",false));
		reg.addCustomMenuAction("menu.document", new ButtonOpenLinkAction("label.menu.documents.document_4", "https://www.ge.ch/c/snp","",false));
		reg.addCustomMenuAction("menu.document", new ButtonOpenLinkAction("label.menu.documents.document_5", "https://www.ge.ch/c/qvalo","",false));
		reg.addCustomMenuAction("menu.document", new ButtonOpenLinkAction("label.menu.documents.document_6", "https://www.ge.ch/c/imp-difi","",false));
		reg.addCustomMenuAction("menu.document", new ButtonOpenLinkAction("label.menu.documents.document_7", "https://www.ge.ch/c/qvalo","",false));

		// Each language entry gets a reference to the other, so choosing one can re-enable its
		// counterpart.
		if (TaxmeConfig.getBoolean("switchLanguageEnable")) {
			reg.createCustomMenu("menu.language");
			ChangeLanguageAction langFr = new ChangeLanguageAction("label.menu.langue.fr", "fr");
			ChangeLanguageAction langEn = new ChangeLanguageAction("label.menu.langue.en", "en");
			langFr.setOther(langEn);
			langEn.setOther(langFr);
			reg.addCustomMenuAction("menu.language", langFr);
			reg.addCustomMenuAction("menu.language", langEn);
		}

		// Reads the value stored from the system property above, so this XML menu with its two
		// GeOpenXMLAction variants (false and true) appears only when debug was switched on at
		// startup.
		if (TaxmeConfig.getBoolean("DebugEnabled")) {
			reg.createCustomMenu("menu.xml");
			reg.addCustomMenuAction("menu.xml", new GeOpenXMLAction(false));
			reg.addCustomMenuAction("menu.xml", new GeOpenXMLAction(true));
		}

		// config printer
		ItemPrinterFactory.putExpertPrinter(TableAdditionItem.class, new GeTableAdditionPrinter());

		// add additional color to color-registry
		GuiUtil.getColorRegistry().put(GuiUtil.COLOR_RED, new RGB(232, 59, 57));

		// config always ask for save file on Deposer (even if no change happened)
		PrintAllAction.setAskForSave(true);

		// config filename
		TaxFileConfig.setInstance(new TaxmeGeFilename());

		// set main window with customized main menu
		Taxme.setImplementation(GeTaxWindow.class);

		// config custom value importer
		AbstractDvbTaxCdSessionImpl.addCustomModelValueImporter(DataModelFixer.INSTANCE);

		// Called last, after all registrations above.
		GeResources.init();
	}

	@Nonnull
	private static MultiMethodSignatureVerifier readUpdateSignatureCertificate() {
		// Example: with "update-site.certpath" blank the path is "certs/prod/ge-signing_PROD.pub";
		// with "certs/test" it is "certs/test/ge-signing_PROD.pub".
		String resourcePath = buildCertificateResourcePath(SIGNED_KEY_NAME_PROD);
		// Resolved through the context class loader of the calling thread; try-with-resources
		// closes the stream after the key is read and accepts a null resource without calling
		// close.
		try (
			InputStream cert = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath);
		) {
			// The verifier accepts signatures made with either SHA256withRSA or SHA512withRSA over
			// the one public key read here.
			MultiMethodSignatureVerifier updateVerifier =
				new MultiMethodSignatureVerifier(
					new PKCS8PEMCertReader(cert).readPublicKey(),
					Arrays.asList(SignMethod.SHA256withRSA, SignMethod.SHA512withRSA),
					"");
			return updateVerifier;
		} catch (IOException e) {
			// The resource path goes into the message so the failing location is visible in the
			// stack trace.
			throw new IllegalStateException("Could not read certificate for update verification @" + resourcePath, e);
		}
	}

	@Nonnull
	private static String buildCertificateResourcePath(@NonNull String filename) {
		String resourceDir = TaxmeConfig.getString("update-site.certpath");
		// isBlank treats null, empty and whitespace-only values alike, so any of them falls back
		// to the default directory.
		if (StringUtils.isBlank(resourceDir)) {
			resourceDir = "certs/prod";
		}

		return resourceDir + "/" + filename;
	}
}
