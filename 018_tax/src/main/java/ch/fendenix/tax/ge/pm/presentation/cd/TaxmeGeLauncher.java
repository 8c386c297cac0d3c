/*
 * Starts the GE tax application: main runs configure, which fills the shared TaxmeConfig and the
 * framework registries, and only then hands control to TaxmeLauncher. configure loads the
 * properties file and then sets the data resource, modes, update signature verifier, colours,
 * actions, button commands, icons, menu links, file-name convention and application config,
 * choosing GeTaxWindow as the window class last. The certificate location comes from
 * buildCertificateResourcePath, which falls back to a fixed directory when the config key is
 * blank, and it is read through the context class loader; a read failure stops start-up with
 * IllegalStateException.
 */
package ch.fendenix.tax.ge.pm.presentation.cd;

import ch.fendenix.lib.cryptutil.readers.PKCS8PEMCertReader;
import ch.fendenix.lib.update.signatures.MultiMethodSignatureVerifier;
import ch.fendenix.lib.update.signatures.SignMethod;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.Taxme;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeLauncher;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.ButtonOpenLinkAction;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommands;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;
import ch.fendenix.tax.common.presentation.cd.wizard.FormNavigationPart;
import ch.fendenix.tax.common.transfer.dto.ColorDTO;
import ch.fendenix.tax.ge.pm.presentation.cd.action.CaseInitAction;
import ch.fendenix.tax.ge.pm.presentation.cd.action.GeFileOpenAction;
import ch.fendenix.tax.ge.pm.presentation.cd.action.GePrintAction;
import ch.fendenix.tax.ge.pm.presentation.cd.action.UtilInfoMandataireAction;
import ch.fendenix.tax.ge.pm.presentation.cd.justificatifs.UserDocumentsAction;
import ch.fendenix.tax.ge.pm.presentation.cd.upload.ReleaseAction;
import ch.fendenix.tax.ge.pm.presentation.cd.util.GeCdApplicationConfig;
import ch.fendenix.tax.ge.pm.presentation.cd.util.TaxmeGeFilename;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Main entry point for TaxMe with GE configuration.
 */
public final class TaxmeGeLauncher {

	/**
	 * File name of the public key used to check update signatures, joined to the certificate
	 * directory.
	 */
	public static final String SIGNED_KEY_NAME_PROD = "ge-signing_PROD.pub";

	/**
	 * Only static members; no instances.
	 */
	private TaxmeGeLauncher() {
	}

	public static void main(final String[] args) {
		// Must run before launch, because the launcher and the window read the configuration and
		// registries filled here.
		configure();
		TaxmeLauncher.launchTaxme();
	}

	/**
	 * Loads the configuration and registers the GE PM data resource, actions, commands, links and
	 * settings with the framework, as the start of the application does before the window opens.
	 */
	static void configure() {
		// init taxme configuration with GE paths and file names
		TaxmeConfig.load(new File("config/cd/app-config.properties"));

		// configure
		TaxmeConfig.setDataResource(new DataResourceImpl());
		// Expert mode on, wizard mode off for this application.
		TaxmeConfig.setExpertModeEnabled(true);
		TaxmeConfig.setWizardModeEnabled(false);

		// set additional config values
		TaxmeConfig.setValue("user.savedir", TaxmeConfig.getString("user.savedir"));
		// Each of these calls writes back the value just read for the same key, so the key ends up
		// set through setValue with its loaded value.
		TaxmeConfig.setValue("user.importdir", TaxmeConfig.getString("user.importdir"));
		TaxmeConfig.setValue("user.printdir", TaxmeConfig.getString("user.printdir"));
		TaxmeConfig.setValue("user.exportdir", TaxmeConfig.getString("user.exportdir"));
		TaxmeConfig.setValue("user.config", TaxmeConfig.getString("user.config"));
		TaxmeConfig.setValue("file.history.size", TaxmeConfig.getString("file.history.size"));

		// read certificate for signature check
		final MultiMethodSignatureVerifier updateVerifier = readUpdateSignatureCertificate();
		// Set during configuration so the verifier is in place before the application starts.
		TaxmeConfig.setUpdateSignatureVerifier(updateVerifier);

		// register application specific colors
		ExpertDisplayUtil.registerColor("mycolor", new ColorDTO(0, 0, 255)); //$NON-NLS-1$
		// Colours are given as RGB components from 0 to 255.
		ExpertDisplayUtil.registerColor("output", new ColorDTO(221, 219, 221)); //$NON-NLS-1$

		// add actions
		ActionRegistry reg = ActionRegistry.getInstance();
		// Each action is registered under a short key; print here and the print button command
		// below each get their own GePrintAction instance.
		reg.registerAction("init", new CaseInitAction());
		reg.registerAction("treuhand", new UtilInfoMandataireAction());
		reg.registerAction("print", new GePrintAction());
		reg.registerAction("open", new GeFileOpenAction());

		// bind buttons to commands
		ButtonCommands.register("/print.cmd", new GePrintAction());
		// Button command paths map to actions, so the release and add-document buttons trigger the
		// same kinds of action as the window's menu and toolbar.
		ButtonCommands.register("/release.cmd", new ReleaseAction());
		ButtonCommands.register("/add.document.cmd", new UserDocumentsAction());

		// add icons to the image registry
		GuiUtil.getImageRegistry().put("icon.GE", createIconDesc("GE_icon.gif")); //$NON-NLS-1$
		// Both icons must be in the registry before the link actions below, which refer to them by
		// these keys.
		GuiUtil.getImageRegistry().put("icon.CH", createIconDesc("CH_icon.gif")); //$NON-NLS-1$
		
		// link images to URLs and add them to the menu
		reg.addCustomMenuAction("menu.docs", new ButtonOpenLinkAction("label.menu.documents.document_1",
				"https://www.ge.ch/c/imp-guides-getaxpm", "icon.GE", false)); //$NON-NLS-1$ //$NON-NLS-2$
		// Entries are added in this order, which the menu is expected to show; each uses a label
		// key, a target, an icon key and false.
		reg.addCustomMenuAction("menu.docs", new ButtonOpenLinkAction("label.menu.documents.document_2",
				"https://www.ge.ch/c/guidepm2025sa", "icon.GE", false)); //$NON-NLS-1$ //$NON-NLS-2$
		reg.addCustomMenuAction("menu.docs", new ButtonOpenLinkAction("label.menu.documents.document_3",
				"https://www.ge.ch/c/guidepm2025af", "icon.GE", false)); //$NON-NLS-1$ //$NON-NLS-2$
		reg.addCustomMenuAction("menu.docs", new ButtonOpenLinkAction("label.menu.documents.document_4",
				"https://www.ge.ch/c/imp-difi", "icon.GE", false)); //$NON-NLS-1$ //$NON-NLS-2$
		reg.addCustomMenuAction("menu.docs", new ButtonOpenLinkAction("label.menu.documents.document_5",
				"https://www.ge.ch/c/imp-difi", "icon.GE", false)); //$NON-NLS-1$ //$NON-NLS-2$
		reg.addCustomMenuAction("menu.docs", new ButtonOpenLinkAction("label.menu.documents.document_6",
				"https://www.ge.ch/c/imp-difi", "icon.GE", false)); //$NON-NLS-1$ //$NON-NLS-2$
		reg.addCustomMenuAction("menu.docs", new ButtonOpenLinkAction("label.menu.documents.document_7",
				"https://www.ge.ch/document/election-domicile-entreprises-personnes-morales" //$NON-NLS-1$
				, "icon.GE", false)); //$NON-NLS-1$

		// Link entries use icon.GE for cantonal pages and icon.CH for federal ones.
		reg.addCustomMenuAction("menu.links", new ButtonOpenLinkAction("label.menu.links.link_9", //$NON-NLS-1$
				"https://www.ge.ch/lc/calcul-impot-sa", "icon.GE", false)); //$NON-NLS-1$ //$NON-NLS-2$
		reg.addCustomMenuAction("menu.links", new ButtonOpenLinkAction("label.menu.links.link_10", //$NON-NLS-1$
				"https://www.ge.ch/lc/calcul-impot-af", "icon.GE", false)); //$NON-NLS-1$ //$NON-NLS-2$
		reg.addCustomMenuAction("menu.links", new ButtonOpenLinkAction("label.menu.links.link_1", //$NON-NLS-1$
				"https://www.ge.ch/inscription-aux-e-demarches/inscription-entreprises", //$NON-NLS-1$
				"icon.GE", false)); //$NON-NLS-1$
		reg.addCustomMenuAction("menu.links", new ButtonOpenLinkAction("label.menu.links.link_2", //$NON-NLS-1$
				"https://www.ge.ch/remplir-declaration-fiscale-mon-entreprise/demander-delai-declaration-mon" +
						"-entreprise", "icon.GE", //$NON-NLS-1$ //$NON-NLS-2$
				false));
		reg.addCustomMenuAction("menu.links", new ButtonOpenLinkAction("label.menu.links.link_3", //$NON-NLS-1$
				"https://www.ge.ch/publication?titre=information+fiscale&type=182&dossier=All&organisation=51",
				"icon.GE", false)); //$NON-NLS-1$ //$NON-NLS-2$

		reg.addCustomMenuAction("menu.links", new ButtonOpenLinkAction("label.menu.links.link_4", //$NON-NLS-1$
				"https://www.estv.admin.ch/estv/fr/accueil/impot-anticipe/taux-dinteret.html", //$NON-NLS-1$
				"icon.CH", false)); //$NON-NLS-1$
		reg.addCustomMenuAction("menu.links", new ButtonOpenLinkAction("label.menu.links.link_5", //$NON-NLS-1$
				"https://www.admin.ch/opc/fr/classified-compilation/19900333/index.html", //$NON-NLS-1$
				"icon.CH", false)); //$NON-NLS-1$
		reg.addCustomMenuAction("menu.links", new ButtonOpenLinkAction("label.menu.links.link_6", //$NON-NLS-1$
				"https://www.admin.ch/opc/fr/classified-compilation/19900329/index.html", //$NON-NLS-1$
				"icon.CH", false)); //$NON-NLS-1$
		reg.addCustomMenuAction("menu.links", new ButtonOpenLinkAction("label.menu.links.link_7", //$NON-NLS-1$
				"https://silgeneve.ch/legis/program/books/RSG/htm/rsg_d3_15.htm", //$NON-NLS-1$
				"icon.GE", false)); //$NON-NLS-1$
		reg.addCustomMenuAction("menu.links", new ButtonOpenLinkAction("label.menu.links.link_8", //$NON-NLS-1$
				"https://silgeneve.ch/legis/program/books/RSG/htm/rsg_d3_17.htm", //$NON-NLS-1$
				"icon.GE", false)); //$NON-NLS-1$
		reg.addCustomMenuAction("menu.links", new ButtonOpenLinkAction("label.menu.links.link_11", //$NON-NLS-1$
				"https://www.ge.ch/impot-societes/obligations-fiscales-lors-liquidation", //$NON-NLS-1$
				"icon.GE", false)); //$NON-NLS-1$


		// sets the specific print icons which is used while printing
		GuiUtil.getImageRegistry().put("icon.print", createIconDesc("print-only.gif")); //$NON-NLS-1$ //$NON-NLS-2$

		// Set filename-convention
		TaxFileConfig.setInstance(new TaxmeGeFilename());

		// Set positions for OK and CANCEL button
		FormNavigationPart.setOkCancelPostion(2);

		// Application config and window class are set last, once every registry the window relies
		// on has been filled.
		final ApplicationConfig appConfig = new GeCdApplicationConfig();
		ApplicationConfig.setInstance(appConfig);
		Taxme.setImplementation(GeTaxWindow.class);
	}

	/**
	 * Creates an {@link ImageDescriptor} for an icon image with the specified name.
	 *
	 * @param name the name of the icon image to create an image descriptor for
	 * @return created {@link ImageDescriptor} instance
	 */
	private static ImageDescriptor createIconDesc(final String name) {
		try {
			// The icon path from the config becomes a file URL; a malformed path aborts start-up
			// with an unchecked exception.
			final URL url = new URL("file:" + TaxmeConfig.getIconFilePath(name));
			return ImageDescriptor.createFromURL(url);
		} catch (MalformedURLException e) {
			throw new RuntimeException("malformed url", e);
		}
	}

	@Nonnull
	private static MultiMethodSignatureVerifier readUpdateSignatureCertificate() {
		// Resolves to the configured certificate directory plus the PROD key file name.
		final String resourcePath = buildCertificateResourcePath(SIGNED_KEY_NAME_PROD);
		// The stream is closed by try-with-resources once the key has been read.
		try (InputStream cert = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath)) {
			// Update signatures made with either SHA256withRSA or SHA512withRSA are accepted
			// against this one public key.
			return new MultiMethodSignatureVerifier(
					new PKCS8PEMCertReader(cert).readPublicKey(),
					Arrays.asList(SignMethod.SHA256withRSA, SignMethod.SHA512withRSA), "");
		} catch (final IOException e) {
			// Start-up cannot continue without a verifier, so the IOException becomes an
			// IllegalStateException that names the resource path.
			throw new IllegalStateException("Could not read certificate for update verification @" + resourcePath, e);
		}
	}

	@Nonnull
	private static String buildCertificateResourcePath(@NonNull final String filename) {
		String resourceDir = TaxmeConfig.getString("update-site.certpath");
		// Blank covers null, empty and whitespace-only values, so a missing key also uses the
		// default directory.
		if (StringUtils.isBlank(resourceDir)) {
			resourceDir = "certs/prod";
		}
		// For example, with no key configured this gives "certs/prod/ge-signing_PROD.pub", and a
		// configured "certs/test" gives "certs/test/ge-signing_PROD.pub".
		return resourceDir + '/' + filename;
	}

}
