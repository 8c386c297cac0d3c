/*
 * Starts the JU desktop application by filling shared static state and then handing off to
 * TaxmeLauncher. main loads the configuration, sets the data resource and the wizard and expert
 * modes, and builds the update signature verifier from a public key on the classpath. It then
 * binds print, upload, import, database and browser commands to button ids and to action registry
 * entries, sets global UI switches, configures connections and registers state icons. The order
 * matters: configuration is read by the key and icon lookups, and everything must be in place
 * before launchTaxme starts the UI.
 */
package ch.fendenix.tax.ju.presentation.cd;

import ch.fendenix.lib.cryptutil.fileformats.X509PEM;
import ch.fendenix.lib.cryptutil.readers.PKCS8PEMCertReader;
import ch.fendenix.lib.update.signatures.MultiMethodSignatureVerifier;
import ch.fendenix.lib.update.signatures.SignMethod;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.Taxme;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeLauncher;
import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.BrowserExecuter;
import ch.fendenix.tax.common.presentation.cd.action.PrintAllAction;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommands;
import ch.fendenix.tax.common.presentation.cd.util.ConnectionUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;
import ch.fendenix.tax.common.presentation.cd.wizard.FormNavigationPart;
import ch.fendenix.tax.common.presentation.cd.wizard.OkCancelButtonsComposite;
import ch.fendenix.tax.ju.Environment;
import ch.fendenix.tax.ju.presentation.cd.action.HtmlAction;
import ch.fendenix.tax.ju.presentation.cd.action.JuPrintAction;
import ch.fendenix.tax.ju.presentation.cd.action.JuPrintJustificatifsAction;
import ch.fendenix.tax.ju.presentation.cd.action.JuTaxStatementImportAction;
import ch.fendenix.tax.ju.presentation.cd.action.JuUploadAction;
import ch.fendenix.tax.ju.presentation.cd.action.JuUploadShowHistoryAction;
import ch.fendenix.tax.ju.presentation.cd.dialog.ValorDatabaseDialog;
import ch.fendenix.tax.ju.presentation.cd.util.JuCdApplicationConfig;
import ch.fendenix.tax.ju.presentation.cd.util.TaxmeJuFilename;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("PMD.SignatureDeclareThrowsException")
public final class TaxmeJuLauncher {

	private static final Logger LOG = LoggerFactory.getLogger(TaxmeJuLauncher.class);

	/**
	 * One id is shared by createCustomMenu and both addCustomMenuAction calls, so the menu and its
	 * entries stay linked.
	 */
	private static final String UPLOAD_CUSTOM_MENU_ID = "menu.upload";

	/**
	 * File name of the update-signing public key, joined to the signing directory by
	 * getSigningCertificateResourcePath.
	 */
	public static final String SIGNED_KEY_NAME = "ju-signing_PROD.pub";

	private TaxmeJuLauncher() {
	}

	public static void main(String[] args) {
		// Must run first, because later steps read TaxmeConfig: the signing key directory and the
		// icon file paths.
		TaxmeConfig.load(JuCdApplicationConfig.CD_APP_CONFIG);
		TaxmeConfig.setDataResource(FileSystemDataResource.getInstance());
		TaxmeConfig.setExpertModeEnabled(false);
		TaxmeConfig.setWizardModeEnabled(true);

		// An IOException while reading the key stops startup here with IllegalStateException,
		// before any command is registered.
		MultiMethodSignatureVerifier updateVerifier = readUpdateSignatureKey();
		TaxmeConfig.setUpdateSignatureVerifier(updateVerifier);

		// The shares and bonds buttons use the same dialog command class; the two are told apart
		// only by the int passed in.
		ButtonCommands.register("/shares.database.cmd", new ValorDatabaseDialog.ValorDatabaseButtonCommand(1));
		ButtonCommands.register("/bonds.database.cmd", new ValorDatabaseDialog.ValorDatabaseButtonCommand(2));
		// The false instance prints the final declaration; the true instance prints a copy with a
		// watermark (see JuPrintAction.run).
		JuPrintAction printAct = new JuPrintAction(false);
		JuPrintAction printCopyAct = new JuPrintAction(true);
		JuPrintJustificatifsAction printJustificatifsAct = new JuPrintJustificatifsAction();
		ButtonCommands.register("/print.cmd", printAct);
		ButtonCommands.register("/printCopy.cmd", printCopyAct);
		ButtonCommands.register("/printJustificatifs.cmd", printJustificatifsAct);
		ButtonCommands.register("/open.url.cmd", new BrowserExecuter());
		// e-tax statement (e-relevé fiscal) of a bank, button of the statements page
		ButtonCommands.register("/import.ereleve.cmd", new JuTaxStatementImportAction());

		FormNavigationPart.setOkCancelPostion(2);
		ActionRegistry reg = ActionRegistry.getInstance();
		// The registry id "print" is bound to the copy instance, so anything that triggers that id
		// runs the watermarked-copy path, not the final declaration.
		reg.registerAction("print", printCopyAct);
		// the guide of the declaration (doc.dir), in the HTML window
		reg.addDocumentAction(new HtmlAction("guide.html", "label.menu.documents.guide"));

		// The same upload action objects back both the custom menu entries and the /upload.cmd and
		// /showUploadHistory.cmd buttons.
		JuUploadAction uploadAct = new JuUploadAction();
		JuUploadShowHistoryAction uploadShowHistoryAct = new JuUploadShowHistoryAction();
		reg.createCustomMenu(UPLOAD_CUSTOM_MENU_ID);
		reg.addCustomMenuAction(UPLOAD_CUSTOM_MENU_ID, uploadAct);
		reg.addCustomMenuAction(UPLOAD_CUSTOM_MENU_ID, uploadShowHistoryAct);
		ButtonCommands.register("/upload.cmd", uploadAct);
		ButtonCommands.register("/showUploadHistory.cmd", uploadShowHistoryAct);

		// These static switches are set before launchTaxme, so they are already in effect when the
		// UI comes up.
		PrintAllAction.setAskForSave(true);
		TaxFileConfig.setInstance(new TaxmeJuFilename());
		OkCancelButtonsComposite.setOkOnlyEnabledIfAllSubNavItemsTouched(true);

		ConnectionUtil.configure();
		LOG.info("Starting JuraTax {} - Environment {}", ApplicationConfig.getInstance().getApplicationVersion(), Environment.getCurrentEnvironment());
		// Icons go into the shared image registry before the window is created.
		setSpecificResources();
		// the JU window (help menu with the forms and guides page); the session is the
		// configuration's session.class (JuDvbTaxCdSession)
		Taxme.setImplementation(TaxmeJu.class);
		// Starts the UI with all the registrations above already in place.
		TaxmeLauncher.launchTaxme();
	}

	/**
	 * Registers four states (error, ok, missingvalue, warning), each with a normal icon and a
	 * ".transparent" key that is loaded from the matching _disabled gif.
	 */
	private static void setSpecificResources() {
		ImageRegistry imageRegistry = GuiUtil.getImageRegistry();
		imageRegistry.put("icon.state.error", createIconDesc("icon_red.gif"));
		imageRegistry.put("icon.state.error.transparent", createIconDesc("icon_red_disabled.gif"));
		imageRegistry.put("icon.state.ok", createIconDesc("icon_green.gif"));
		imageRegistry.put("icon.state.ok.transparent", createIconDesc("icon_green_disabled.gif"));
		imageRegistry.put("icon.state.missingvalue", createIconDesc("icon_white.gif"));
		imageRegistry.put("icon.state.missingvalue.transparent", createIconDesc("icon_white_disabled.gif"));
		imageRegistry.put("icon.state.warning", createIconDesc("icon_yellow.gif"));
		imageRegistry.put("icon.state.warning.transparent", createIconDesc("icon_yellow_disabled.gif"));
	}

	/**
	 * Prefixes the configured icon path with "file:"; for example, a path of
	 * /app/icons/icon_red.gif becomes file:/app/icons/icon_red.gif. A malformed URL is rethrown
	 * unchecked, so one bad path aborts startup.
	 */
	private static ImageDescriptor createIconDesc(String name) {
		try {
			URL url = new URL("file:" + TaxmeConfig.getIconFilePath(name));
			return ImageDescriptor.createFromURL(url);
		} catch (MalformedURLException e) {
			throw new RuntimeException("malformed url", e);
		}
	}

	// Currently unused.

	private static List<X509Certificate> readUpdateSitePinnedCertificates() {
		final Set<Path> paths;

		try {
			paths = Files.walk(Paths.get(getPinningCertificateResourcePath())).filter(candidate -> Files.isRegularFile(candidate))
				.collect(Collectors.toSet());
		} catch (IOException e) {
			throw new IllegalStateException("Could not load pinned certificate from " + getPinningCertificateResourcePath(), e);
		}

		final List<X509Certificate> pinningCertificates = new ArrayList<>();
		for(Path resourcePath : paths) {
			InputStream certStream = null;
			try {
				certStream = new BufferedInputStream(new FileInputStream(String.valueOf(resourcePath)));
			} catch(FileNotFoundException e) {
				throw new IllegalStateException("Could not find valid file for " + resourcePath, e);
			}
			final X509Certificate cert = new X509PEM().read(certStream);
			pinningCertificates.add(cert);
		}
		return pinningCertificates;
	}

	/**
	 * Opens the key as a classpath resource through the context class loader, not as a file path,
	 * and try-with-resources closes the stream. The RSA public key is read from it and wrapped in
	 * a verifier set up with the two methods SHA256withRSA and SHA512withRSA.
	 */
	private static MultiMethodSignatureVerifier readUpdateSignatureKey() {
		String resourcePath = getSigningCertificateResourcePath(SIGNED_KEY_NAME);
		try (InputStream cert = Thread.currentThread()
			.getContextClassLoader()
			.getResourceAsStream(resourcePath)) {
			RSAPublicKey pk = new PKCS8PEMCertReader(cert).readPublicKey();
			MultiMethodSignatureVerifier updateVerifier = new MultiMethodSignatureVerifier(pk,
				Arrays.asList(SignMethod.SHA256withRSA, SignMethod.SHA512withRSA), "");
			return updateVerifier;

		} catch(IOException e) {
			// The message includes the resolved classpath path, so a bad update-sign.certpath
			// setting can be seen in the log.
			throw new IllegalStateException("Could not read certificate for update verification @" + resourcePath, e);
		}
	}

	private static String getPinningCertificateResourcePath() {
		String resourceDir = TaxmeConfig.getString("update-site.certpath");
		if(StringUtils.isBlank(resourceDir)) {
			resourceDir = "certs/prod/pinning";
		}

		final URL resorceDirUrl = Thread.currentThread().getContextClassLoader().getResource(resourceDir);
		if(resorceDirUrl == null) {
			return "";
		}
		return resorceDirUrl.getPath();
	}

	/**
	 * Returns a classpath-relative path: the configured update-sign.certpath, or the default
	 * directory when blank, plus "/" and the name. For example, with no setting the result is
	 * certs/prod/signing/ju-signing_PROD.pub.
	 */
	private static String getSigningCertificateResourcePath(@Nonnull String filename) {
		String resourceDir = TaxmeConfig.getString("update-sign.certpath");
		// isBlank treats null, empty and whitespace-only values alike, so each of them falls back
		// to the default directory.
		if(StringUtils.isBlank(resourceDir)) {
			resourceDir = "certs/prod/signing";
		}
		return resourceDir + "/" + filename;
	}
}
