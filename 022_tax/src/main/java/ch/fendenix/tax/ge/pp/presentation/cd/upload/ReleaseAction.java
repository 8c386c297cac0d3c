/*
 * Releases a tax declaration from the desktop client by printing it, submitting it or depositing
 * it. run() wraps runInternal() and turns an UploadFailureException or any unexpected exception
 * into an error dialog whose text may hold help links; an InterruptedException means the user
 * cancelled and only gives a warning. runInternal() forces a save and opens the session's document
 * store, copying the tax file to a temporary file when the file system is read-only. The flow then
 * goes through mode choice and document selection, and either prints the forms with a barcode or
 * uploads. An upload reads a per-mode history, runs a browser login for DEPOT, runs an UploadTask,
 * then decrypts and saves the summary page, all with the request's one CryptoSession.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DDataDTO;
import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.action.menu.HelpMainhelpAction;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtilCD;
import ch.fendenix.tax.common.presentation.cd.util.SystemIdentifier;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.presentation.common.print.PrintRequest;
import ch.fendenix.tax.common.presentation.common.print.PrintUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.util.ZipHelper;
import ch.fendenix.tax.ge.pp.justificatifs.ResolvedCategory;
import ch.fendenix.tax.ge.pp.presentation.cd.GeDvbTaxCdSession;
import ch.fendenix.tax.ge.pp.presentation.cd.justificatifs.FSDocumentStore;
import ch.fendenix.tax.ge.pp.presentation.cd.justificatifs.UserDocumentsDialog;
import ch.fendenix.tax.ge.pp.transfer.utils.Barcode;
import ch.fendenix.tax.ge.pp.transfer.utils.BarcodeConfiguration;
import ch.fendenix.tax.ge.pp.transfer.utils.BarcodeProfile;
import ch.fendenix.tax.ge.pp.transfer.utils.PersistenceKeysRegistry;
import ch.fendenix.tax.ge.pp.upload.ReleaseMode;
import ch.fendenix.tax.ge.pp.utils.GeConstants;
import ch.ge.afc.ael.fo.teledeclaration.pp.EnumCodeErreurTeleversement;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.ReadOnlyFileSystemException;
import java.security.GeneralSecurityException;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.json.JsonObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Action releasing the tax declaration (print, submission or deposit).
 * </p>
 */
// @formatter:off
public class ReleaseAction extends ActionBase implements ButtonCommand {

	/**
	 * Configuration key for the URL of the login application
	 */
	private static final String LOGIN_URL_CONFIG_KEY = "televersement.login.url";

	/**
	 * Configuration key for the URL of the logout page
	 */
	private static final String LOGOUT_URL_CONFIG_KEY = "televersement.logout.url";

	//
	// Static members
	//

	/**
	 * Logger used by this class.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(ReleaseAction.class);

	/**
	 * Default message for unexpected error which shouldn't occur.
	 */
	private static final String DEFAULT_FAILURE_MSG_KEY = "label.upload.error";

	//
	// Constructors
	//

	// @formatter:off
	public ReleaseAction() {
		// menukey, key
		super("menu.upload", "Ctrl+U", "icon.upload");
	}

	/**
	 * Runs the release procedure and displays an error dialog in case of failure.
	 */
	// @formatter:on
	@Override
	public void run() {
		// errorMsg stays null on success and on interruption, so the error dialog below is shown
		// only for real failures.
		String errorMsg = null;
		try {

			LOG.info("TLV Starting upload procedure.");
			runInternal();
			LOG.info("TLV Upload procedure terminated.");

		} catch (UploadFailureException e) {

			// A failure with no message key falls back to the generic key, and its arguments are
			// dropped because they belong to the missing key.
			String errorMsgKey = e.getMessageKey();
			Object[] errorMsgArgs = null;
			if (errorMsgKey == null) {
				errorMsgKey = DEFAULT_FAILURE_MSG_KEY;
			} else {
				errorMsgArgs = e.getMsgArgs();
			}
			LOG.error("TLV Upload failure", e);
			errorMsg = Messages.translate(errorMsgKey, errorMsgArgs);

		} catch (InterruptedException e) {

			LOG.info("TLV Release was interrupted.");
			// Cancellation is reported as a warning and leaves errorMsg null, so no error dialog
			// follows.
			DialogUtil.showWarningDialog(TaxmeController.getInstance().getShell(), "release.action.error.cancelled");

		} catch (Exception e) {

			// Every other exception, runtime ones included, ends up with the generic translated
			// error message.
			LOG.error("TLV Unexpected failure during upload", e);
			errorMsg = Messages.translate(DEFAULT_FAILURE_MSG_KEY);

		}

		if (errorMsg != null) {
			// MessageWithLinkDialog is used so that anchors in the translated error text open the
			// help on click.
			MessageDialog dlg = new MessageWithLinkDialog(TaxmeController.getInstance().getShell(),
			    Messages.translate("title.error"),
			    null,
			    errorMsg,
			    MessageDialog.ERROR,
			    new String[] {
			        Messages.translate("label.button.ok") },
			    0);
			dlg.open();
		}
	}

	/**
	 * Runs the release procedure on the document store of the current tax file.
	 *
	 * @throws InterruptedException action was voluntarily interrupted but no error occured.
	 */
	private void runInternal() throws InterruptedException, UploadFailureException {

		String ipAddress = null;
		try {
			// Reads one line from a remote endpoint and keeps it as the client's public IP, only
			// for logging; a failure is logged and ipAddress stays null, and the release goes on
			// either way.
			URL url = new URL("https://api.ipify.org/");
			BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
			ipAddress = br.readLine();
		} catch (MalformedURLException e) {
			LOG.error("TLV Could not open URL to get public IP address");
		} catch (IOException e) {
			LOG.error("TLV could not read IP address from URL");
		}
		LOG.info("TLV Client IP address: " + ipAddress);

		LOG.info("TLV Beginning runInternal()");
		// variable initialization
		TaxmeController ctrl = TaxmeController.getInstance();
		GeDvbTaxCdSession session = (GeDvbTaxCdSession) ctrl.getTmoCdSession();
		Shell parentShell = ctrl.getShell();

		// check if changes to declaration have been made and ask for save
		if (!session.changesSaved()) {
			// Short-circuit order matters: a "no" answer skips saveFile, and a failed save also
			// aborts; both cases return quietly and show no error dialog.
			if (!DialogUtil.showYesNoDialog(parentShell, "release.action.save") || !ctrl.saveFile()) {
				// operation no longer possible
				LOG.info("TLV User cancelled mandatory save.");
				return;
			}
		}
		// touch whole datamodel to update dependent logic items
		if (ctrl.getMode() == Mode.EXPERT) {
			ctrl.getTmoCdSession().touchCompleteModel();
			ctrl.update();
		}

		try {
			// ************************************************************************
			// init steps
			// ***********************************************************************
			LOG.info("TLV Getting tax file");
			// The original file is kept here so that the read-only fallback can copy it and put it
			// back on the session afterwards.
			File taxFile = session.getFile();
			// The whole release flow, upload included, runs inside this try-with-resources, so the
			// store stays open until the flow ends and is then closed.
			try (FSDocumentStore documentStore = session.openDocumentStore()) {
				LOG.info("TLV Opening document store");
				assert documentStore != null : "TLV Document store not available on saved tax file.";
				// The catch below also covers anything thrown from inside
				// runInternal(documentStore), so a ReadOnlyFileSystemException raised there also
				// reruns the flow on a temporary copy.
				runInternal(documentStore);
			} catch (ReadOnlyFileSystemException rfe) {
				// copy tax file to temp folder and try again
				openDocumentstoreReadonlyFilesystem(session, taxFile);
			}
		} catch (IOException e) {
			// An IOException from opening or closing the store, or from the temporary-copy path,
			// becomes a failure with the key documents.action.error.
			throw new UploadFailureException("TLV Failed to access document store.", "documents.action.error", e);
		}
	}

	/**
	 * Reruns the release on a writable copy of the tax file: the session points at the copy while
	 * the store is open, and in every case the copy is deleted and the session file is reset to
	 * the original afterwards.
	 */
	private void openDocumentstoreReadonlyFilesystem(GeDvbTaxCdSession session, File taxFile)
	    throws IOException, InterruptedException, UploadFailureException {
		// File.createTempFile throws IllegalArgumentException when the prefix has fewer than three
		// characters, so a very short tax file name makes this fail; the empty suffix leaves the
		// name without an extension.
		File localFile = File.createTempFile(taxFile.getName(), "");
		// copy file
		FileUtils.copyFile(taxFile, localFile);
		// The session must point at the copy before openDocumentStore is called, so that the store
		// is read from the copy and not from the read-only original.
		session.setFile(localFile);
		try (FSDocumentStore documentStore = session.openDocumentStore()) {
			assert documentStore != null
			    : "Document store not available on saved tax file.";
			runInternal(documentStore);
		} finally {
			// delete temp file
			FileUtils.deleteQuietly(localFile);
			// set file to read correct documentstore next time
			session.setFile(null);
			session.setFile(taxFile);
		}
	}

	/**
	 * Runs the release steps on an open store. It returns quietly when the mode dialog is
	 * cancelled, when login gives no signature, after printing, or after the upload result has
	 * been shown; cancelling a later dialog throws InterruptedException.
	 */
	private void runInternal(FSDocumentStore documentStore) throws InterruptedException, UploadFailureException {
		LOG.info("TLV runInternal(documentStore)");
		TaxmeController ctrl = TaxmeController.getInstance();
		GeDvbTaxCdSession session = (GeDvbTaxCdSession) ctrl.getTmoCdSession();
		Shell parentShell = ctrl.getShell();
		// get data model state
		int dataModelState = session.getDataModelState();
		// Only data model states STATE_OK and STATE_WARNING count as ready for release; the dialog receives this flag
		// to decide which modes it offers.
		boolean readyForRelease = dataModelState == ModelItemDTO.STATE_OK
		    || dataModelState == ModelItemDTO.STATE_WARNING;

		LOG.info("TLV dataModelState= " + dataModelState);
		// This only checks that a declaration code is present; whether it is valid is computed
		// below as codeDeclaCorrect.
		boolean codeDeclaAvailable = (DataModelUtil.getValue(session.getDataModel(),
		    String.class,
		    "Stammdaten.Declaration.CodeDeclaration")
		    != null);
		// True when the store index lists at least one document; the flag goes to the mode dialog,
		// the barcode configuration and the app version in the login URL.
		boolean withAttachements = !documentStore.getIndex().getDocs().isEmpty();
		Boolean departDeces = DataModelUtil
		    .getValue(session.getDataModel(), Boolean.class, "Stammdaten.Declaration.DepartDeces");
		// The code is treated as correct either when its model item has state STATE_OK or when
		// DepartDeces is true; a null DepartDeces counts as false.
		boolean codeDeclaCorrect = session.getDataModel().get("Stammdaten.Declaration.CodeDeclaration").getState()
		    == ModelItemDTO.STATE_OK || departDeces != null && departDeces;
		LOG.info("TLV codeDeclaCorrect= " + codeDeclaCorrect);
		// **************************************************************************
		// 1. Release modus
		// **************************************************************************

		ReleaseDialog releaseDialog =
		    new ReleaseDialog(parentShell, withAttachements, readyForRelease, codeDeclaAvailable,
		        codeDeclaCorrect);
		releaseDialog.open();
		// A null mode means the dialog was closed without a choice; this return shows nothing,
		// unlike later cancellations.
		ReleaseMode releaseMode = releaseDialog.getReleaseMode();
		if (releaseMode == null) {
			LOG.info("Release mode dialog cancelled by user.");
			return;
		}

		// ************************************************************************
		// 2. Document Selection
		// **************************************************************************

		// Collect required categories
		LOG.info("TLV required documents by category");
		// Required document categories are resolved from both the data and the logic model, and
		// the documents dialog uses them for the chosen mode.
		List<ResolvedCategory> categories =
		    ResolvedCategory.resolveAll(session.getDataModel(), session.getLogicModel());

		// Display document selection dialog.
		LOG.info("TLV creating documents dialog");
		UserDocumentsDialog docsDialog =
		    new UserDocumentsDialog(parentShell, documentStore, categories, releaseMode);
		// Cancelling here throws InterruptedException, so run() shows the "cancelled" warning.
		if (docsDialog.open() != Dialog.OK) {
			throw new InterruptedException("TLV User interrupted documents selection..");
		}
		// ********************************************************************************************
		// 3. Barcode + Print:
		// **********************************************************************************************

		BarcodeConfiguration barcodeConfiguration = new BarcodeConfiguration(BarcodeProfile.CD, releaseMode)
		    .withAttachments(withAttachements)
		    .withSystemIdentifiers(SystemIdentifier.getOSIdentifier(), SystemIdentifier.getJVMIdentifier());

		// PRINT ends in this branch: it needs no history, no login and no upload, and it shares
		// only the barcode configuration with the other modes.
		if (releaseMode == ReleaseMode.PRINT) {

			FormRendererConfiguration configuration = GeConstants.newPrintConfiguration();
			// The timestamp is taken once and stored in the print configuration.
			long timestamp = System.currentTimeMillis();

			PrintRequest printRequest = PrintUtilCD.newPrintRequest()
			    .withConfiguration(configuration)
			    .withFormKeys(PrintUtil.getPrintAllKeys(session));

			PersistenceKeysRegistry persistenceKeysRegistry = session.getPersistenceKeysRegistry();
			// The barcode is built from the session's persistence keys and data model with the
			// shared configuration, then attached to the print configuration under the property
			// "barcode".
			Barcode barcodeGenerator = Barcode.newInstance(persistenceKeysRegistry, session.getDataModel());
			Barcode2DDataDTO barcode =
			    barcodeGenerator.generateDTO(barcodeConfiguration);

			configuration
			    .withTimestamp(timestamp)
			    .withProperty("barcode", barcode);

			// TEST : Dump XML of barcode file if in debug mode
			if (TaxmeConfig.isDebugEnabled()) {
				// The taxpayer number is required here and names the debug dump, which goes to a
				// relative path in the working directory, e.g. number 123 gives 123_interface.xml.
				String noContribuable = DataModelUtil
				    .getRequiredValue(session.getDataModel(), String.class,
				        "Stammdaten.Declaration.NoContribuable");
				try {
					File debugFile = new File(noContribuable + "_interface.xml");
					// The barcode payload is zipped, so it is unzipped before being written as
					// XML; a write failure is only logged and printing still goes on.
					FileUtils.writeByteArrayToFile(debugFile, ZipHelper.unzip(barcode.getData()));
					LOG.info("Debug file written: " + debugFile.getAbsolutePath());
				} catch (IOException e) {
					LOG.error("Failed to dump barcode file.", e);
				}
			}

			PrintUtilCD.printForms(printRequest);
			return;
		}
		LOG.info("TLV preparing UploadRequest");
		// The request keeps the crypto session, taxpayer number, names and timestamp that login,
		// decryption and saving the summary all use later.
		UploadRequest request =
		    UploadRequest.build(barcodeConfiguration, ctrl.getTmoCdSession().getDataModel());
		byte[] signature = null;
		List<UploadHistoryEntry> history;
		LOG.info("TLV preparing pre-upload Dialog");
		UploadResultStore resultStore;
		try {
			// DEPOT reads its store directory from user.depot and the other upload mode from
			// user.televersement; a relative setting such as "uploads" is resolved under the
			// user's home directory.
			Path uploadStoreDir =
			    Paths.get(TaxmeConfig.getString(releaseMode == ReleaseMode.DEPOT ? "user.depot" : "user.televersement"));
			if (!uploadStoreDir.isAbsolute()) {
				uploadStoreDir = Paths.get(TaxmeConfig.getUserHome()).resolve(uploadStoreDir);
			}
			resultStore = UploadResultStore.getInstance(uploadStoreDir);
			// History is looked up per taxpayer number, so the dialog below lists only earlier
			// releases for this taxpayer.
			history = resultStore.getHistory(request.getTaxPayerNumber());
		} catch (IOException e) {
			throw new UploadFailureException("TLV Failed to retrieve upload history.",
			    "release.action.error.history",
			    e);
		}

		// ************************************************************
		// 4. Vorgängige Prüfungen
		// ************************************************************
		// Display history
		LOG.info("TLV preparing uploadHistory Dialog");
		// The user sees earlier uploads and must confirm before anything is sent.
		UploadHistoryDialog dlg = new UploadHistoryDialog(parentShell, releaseMode, history);
		if (dlg.open() != Dialog.OK) {
			throw new InterruptedException("TLV User cancelled upload on history dialog.");
		}

		// ********************************************************
		// 5. Personalien Anzeigen und Einloggen
		// ********************************************************
		if (releaseMode == ReleaseMode.DEPOT) {
			LOG.debug("TLV Invoking login dialog.");
			// Login happens only in DEPOT mode; for SOUMISSION the signature stays null and the
			// upload goes on without it.
			UploadLoginDialog loginDlg = new UploadLoginDialog(ctrl.getShell(),
			    buildLoginURL(releaseMode.getAppVersion(withAttachements), request),
			    TaxmeConfig.getString(LOGOUT_URL_CONFIG_KEY));
			loginDlg.open();

			// Process JSON response
			JsonObject outcome = loginDlg.getOutcome();
			// A null outcome means the login dialog was closed without a response.
			if (outcome == null) {
				throw new InterruptedException("TLV User cancelled login request.");
			}
			LOG.debug("TLV Login outcome: {}", outcome);
			signature = processLoginOutcome(request, outcome);
			// A null signature means processLoginOutcome has already shown an error dialog, so the
			// flow ends without a second error from run().
			if (signature == null) {
				LOG.debug("TLV Signature is null");
				return;
			}
			// Wamnhinweis
			if (Window.OK != new DepotDialog(parentShell).open()) {
				throw new InterruptedException("TLV Cancelled before deposing.");
			}
		}

		// ************************************************
		// 6. Uploaden
		// ************************************************
		LOG.info("TLV beginning upload");
		// The crypto session is fetched now because its key later decrypts the server's summary
		// page.
		CryptoSession cryptoSession = request.getCryptoSession();
		LOG.info("TLV creating uploadTask");
		// For SOUMISSION the task gets a null signature.
		UploadTask uploadTask = new UploadTask(request, documentStore, signature);
		LOG.info("TLV opening upload dialog");
		UploadProgressDialog uploadDialog = new UploadProgressDialog(parentShell, releaseMode);
		try {
			uploadDialog.run(true, true, uploadTask);
		} catch (InvocationTargetException e) {
			// Errors are rethrown unwrapped, I/O causes get the I/O message key, and other causes
			// carry no key, so run() shows the generic message.
			Throwable cause = e.getCause();
			if (cause instanceof Error) {
				throw (Error) cause;
			} else if (cause instanceof IOException) {
				throw new UploadFailureException("I/O exception encountered during upload.",
				    "label.upload.error.io",
				    e);
			} else {
				throw new UploadFailureException("Exception encountered during upload.", e);
			}
		}

		// *************************************************
		// 7. Nachlauf
		// ************************************************
		LOG.info("TLV processing upload result");
		// The result is read only after the progress dialog has returned, i.e. once the task has
		// run.
		UploadResultDTO uploadResult = uploadTask.getUploadResult();
		if (uploadResult.isSuccess()) {
			LOG.info("TLV upload successfull");
			Path summaryPage;
			try {
				// Decrypt summary page with session symmetric key.
				LOG.info("TLV decrypt content");
				// The same session key that encrypted the login parameters decrypts the summary;
				// the cipher is reinitialised in decrypt mode first.
				Cipher cipher = cryptoSession.getCipher();
				cryptoSession.initCipher(cipher, Cipher.DECRYPT_MODE);
				byte[] resultContent = uploadResult.getContent();
				if (resultContent == null) {
					throw new UploadFailureException("TLV No summary page available in response.");
				}
				byte[] pageSynthese = cipher.doFinal(resultContent);

				// Save decrypted summary page to disk.
				summaryPage =
				    resultStore.save(pageSynthese, request.getLastName(), request.getFirstName(),
				        request.getTaxPayerNumber(),
				        request.getTimestamp());
			} catch (IOException e) {
				throw new UploadFailureException(
				    "TLV Failed to persist summary page",
				    "label.upload.error.summary",
				    e);
			} catch (GeneralSecurityException e) {
				throw new UploadFailureException("TLV Failed to decrypt server response", e);
			}

			// Show success dialog
			LOG.info("TLV open summary page.");
			// The decrypted summary is opened from the file that resultStore.save returned.
			LaunchUtil.launchPdfReader(summaryPage.toString());

			// PRINT has already returned, so only SOUMISSION and DEPOT get here, each with its own
			// success message.
			if (releaseMode == ReleaseMode.SOUMISSION) {
				LOG.info("TLV open soumission dialog.");
				TeleversementSuccessDialog dlgResult = new TeleversementSuccessDialog(parentShell);
				dlgResult.open();
			} else {
				LOG.info("TLV open depot dialog.");
				assert releaseMode == ReleaseMode.DEPOT;
				DialogUtil.showInfoDialog(parentShell, "release.action.depot.success");
			}
		} else {
			LOG.info("TLV displaying error dialog.");
			// A failure reported by the server is shown directly and does not throw, so run()
			// shows no second dialog.
			String errorMsg = uploadResult.getUserErrorMsg();
			assert errorMsg != null;
			new UploadErrorDialog(parentShell, errorMsg).open();
		}
	}

	/**
	 * Builds the login page URL
	 *
	 * @param appVersion registry app version
	 * @param request the upload content
	 * @return the url to be used to connect.
	 */
	@Nonnull
	private String buildLoginURL(String appVersion, UploadRequest request) throws UploadFailureException {
		// The URL has the form
		// login?periode=<year>&version=<appVersion>&provider=<profile>&cleSession=<key>&idDecla=<enc>&sno=<enc>&dd=<0|1>;
		// only dd carries no trailing ampersand.
		assert appVersion != null && request != null;
		String loginUrl = TaxmeConfig.getString(LOGIN_URL_CONFIG_KEY);
		if (loginUrl == null) {
			throw new UploadFailureException("Login URL not configured.");
		}
		StringBuilder url = new StringBuilder(loginUrl).append("?");
		url.append("periode=").append(ApplicationConfig.getInstance().getJahr()).append("&");
		url.append("version=").append(appVersion).append("&");
		url.append("provider=").append(BarcodeProfile.CD.getProviderString()).append("&");

		// crypto session key (wrapped by public key)
		CryptoSession cryptoSession = request.getCryptoSession();
		// The wrapped session key is sent as URL-safe Base64 without padding, so it needs no
		// further URL encoding.
		url.append("cleSession=")
		    .append(Base64.encodeBase64URLSafeString(cryptoSession.getWrappedKey()))
		    .append("&");

		// encrypt other information with session key
		try {
			Cipher cipher = cryptoSession.getCipher();
			// marshallParamValue reinitialises the cipher itself, so each encrypted parameter
			// starts from a fresh encryption state.
			cryptoSession.initCipher(cipher, Cipher.ENCRYPT_MODE);
			url.append("idDecla=")
			    .append(marshallParamValue(cryptoSession, cipher, request.getCodeDeclarationWithoutChecksum()))
			    .append("&");
			url.append("sno=")
			    .append(marshallParamValue(cryptoSession, cipher, request.getTaxPayerNumber()))
			    .append("&");
			// dd is "1" when the request marks the taxpayer as departed or deceased, else "0".
			url.append("dd=")
			    .append(request.isDepartDeces() ? "1" : "0");
		} catch (GeneralSecurityException e) {
			throw new UploadFailureException("Failed to encrypt URL parameter.", e);
		}
		LOG.debug("Login URL: {}", url);
		return url.toString();
	}

	/**
	 * Decypher the login outcome and display error dialog in case of error.
	 *
	 * @param request upload request
	 * @param outcome login response in json format.
	 * @return signature or {@code null} if in case of error (meaning that it cannot go forward, and an error popup has
	 *         already been displayed).
	 * @throws UploadFailureException total error (also for user feedback).
	 */
	@Nullable
	private byte[] processLoginOutcome(UploadRequest request, JsonObject outcome) throws UploadFailureException {
		// The outcome must hold a "code" and, for a success, a "resultat" with the encrypted
		// signature; absent keys read as null.
		assert outcome != null;
		String errorMsg = null;
		try {
			String codeStr = outcome.getString("code", null);
			String resultStr = outcome.getString("resultat", null);

			// resolve error message (internal error or user error, if any)
			EnumCodeErreurTeleversement code = EnumCodeErreurTeleversement.fromValue(codeStr);

			// Only the OK code yields a signature; every other code becomes a user message and a
			// null return.
			if (code == EnumCodeErreurTeleversement.OK) {

				CryptoSession cryptoSession = request.getCryptoSession();

				// Decrypt signature using crypto session key
				Cipher cipher = cryptoSession.getCipher();
				cryptoSession.initCipher(cipher, Cipher.DECRYPT_MODE);
				// Base64(true) decodes the URL-safe alphabet, and decrypting with the session key
				// gives the raw signature bytes.
				byte[] signature = cipher.doFinal(new Base64(true).decode(resultStr));
				LOG.debug("Signature successfuly decoded ({} bytes).", signature.length);
				return signature;

			} else {

				// The error code is mapped to a user-facing message; the dialog below shows it and
				// the method returns null.
				errorMsg = UploadResultDTO.resolveErrorMessage(code, null, null);
				LOG.error("Login failed with code: {}. Result: {}", code, resultStr);
			}
		} catch (NullPointerException | ClassCastException | IllegalArgumentException | GeneralSecurityException e) {
			// Parse or decrypt failures leave errorMsg null, so the method ends by throwing an
			// UploadFailureException with the login-failure key.
			LOG.error("Failed to unmarshall JSON parameter.", e);

		}

		// display error dialog in case of error and return.
		if (errorMsg != null) {
			UploadErrorDialog dlg = new UploadErrorDialog(TaxmeController.getInstance().getShell(), errorMsg);
			dlg.open();
			return null;
		}
		// default exception if none info is available.
		throw new UploadFailureException("Login failed.", "label.upload.login.fail", null);
	}

	/**
	 * Encypts and marshalls the input param value using the session cipher.
	 */
	private String marshallParamValue(CryptoSession cryptoSession, Cipher cipher, String value)
	    throws GeneralSecurityException {

		// Encodes the value as UTF-8, encrypts it with the session cipher and returns URL-safe
		// Base64 without padding, ready to append to a query string.
		assert cryptoSession != null && cipher != null && value != null;

		cryptoSession.initCipher(cipher, Cipher.ENCRYPT_MODE);
		byte[] ciphered = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeBase64URLSafeString(ciphered);
	}

	//
	// ButtonCommand implementation
	//

	public void init(IButtonItem buttonDTO) {
		// Nothing to do here.
	}

	// @formatter:off
	@Override
	public void execute(IButtonItem buttonDTO){
		// Button execution reuses the same flow and error handling as the menu action.
		run();
	}

	/**
	 * {@link MessageDialog} extension whose message may contain links opening the help.
	 *
	 */
	private static class MessageWithLinkDialog extends MessageDialog {
		/**
		 * @see {@link MessageDialog#MessageDialog(Shell, String, Image, String, int, String[], int)}
		 */
		// @formatter:off
		MessageWithLinkDialog( Shell parentShell, String dialogTitle,
                					   Image dialogTitleImage, String dialogMessage,
                					   int dialogImageType, String[] dialogButtonLabels,
                					   int defaultIndex){

			super(parentShell, dialogTitle,
				        dialogTitleImage,
				        dialogMessage,
				        dialogImageType,
				        dialogButtonLabels,
			          defaultIndex);
		}
		// @formatter:on

		@Override
		protected Control createMessageArea(Composite composite) {
			// create image
			Image image = getImage();
			// Lays out an optional image and a message like MessageDialog does, but shows the
			// message as an SWT Link so that anchor tags in it can be clicked.
			if (image != null) {
				imageLabel = new Label(composite, SWT.NULL);
				// The image background is matched to the label so the icon blends into the dialog.
				image.setBackground(imageLabel.getBackground());
				imageLabel.setImage(image);
				GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(
				    imageLabel);
			}

			if (message != null) {
				Link messageLabel = new Link(composite, getMessageLabelStyle());
				messageLabel.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						// For an SWT Link, event.text holds the clicked anchor's href, or its text
						// when there is none; it becomes the help target.
						HelpMainhelpAction help = new HelpMainhelpAction(getShell(), event.text);
						help.run();
					}
				});
				// Anchor tags in the message text render as links; all other text is shown as
				// plain text.
				messageLabel.setText(message);
				GridDataFactory
				    .fillDefaults()
				    .align(SWT.FILL, SWT.BEGINNING)
				    .grab(true, false)
				    .hint(convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH), SWT.DEFAULT)
				    .applyTo(messageLabel);
			}
			// The composite itself is returned, not the message control.
			return composite;
		}
	}
}
