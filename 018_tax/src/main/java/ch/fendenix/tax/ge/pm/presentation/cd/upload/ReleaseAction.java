/*
 * Uploads the active tax declaration, or prints it with a barcode, from the desktop client. run()
 * stamps the time, delegates to runInternal() and turns any failure into a translated error dialog
 * whose links can be clicked. runInternal() makes sure the file is saved and keeps the document
 * store open while its overload runs. That overload asks for a release mode, the required
 * documents and a history confirmation, and in DEPOT mode a login that yields a signature, before
 * running the upload task in a modal progress dialog. The request's crypto session encrypts the
 * login URL parameters and decrypts both the login signature and the server's summary page.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.upload;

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
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.presentation.common.print.PrintRequest;
import ch.fendenix.tax.common.presentation.common.print.PrintUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pm.engine.expertdisplay.GeBarcodeGenerator;
import ch.fendenix.tax.ge.pm.envoi.ReleaseMode;
import ch.fendenix.tax.ge.pm.justificatifs.RequiredDocumentsByCategory;
import ch.fendenix.tax.ge.pm.presentation.cd.GeDvbTaxCdSession;
import ch.fendenix.tax.ge.pm.presentation.cd.justificatifs.FSDocumentStore;
import ch.fendenix.tax.ge.pm.presentation.cd.justificatifs.UserDocumentsDialog;
import ch.fendenix.tax.ge.pm.transfer.utils.BarcodeConfiguration;
import ch.fendenix.tax.ge.pm.transfer.utils.BarcodeProfile;
import ch.fendenix.tax.ge.pm.utils.GeConstants;
import ch.ge.afc.ael.fo.teledeclaration.pm.EnumCodeErreurTeleversement;

import jakarta.json.JsonObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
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
 * Action used to release (upload) the data from the currently active document to the FO.
 */
public class ReleaseAction extends ActionBase implements ButtonCommand {

	/**
	 * Configuration key for the base URL of the login dialog; buildLoginURL throws
	 * UploadFailureException when it has no value.
	 */
	private static final String LOGIN_URL_CONFIG_KEY = "televersement.login.url"; //$NON-NLS-1$

	/**
	 * Configuration key for the logout URL, which is passed unchanged to the login dialog.
	 */
	private static final String LOGOUT_URL_CONFIG_KEY = "televersement.logout.url"; //$NON-NLS-1$

	private static final Logger LOG = LoggerFactory.getLogger(ReleaseAction.class);

	/** Fallback error message used when no message is provided in the displayed exception. */
	private static final String DEFAULT_FAILURE_MSG_KEY = "label.upload.error";

	/**
	 * Set at the start of each run(). The print barcode, the print configuration and the stored
	 * summary page of that run all reuse this one value. It is null before the first run().
	 */
	private Long timestamp;

	/** CTOR for Action used to launch the upload. */
	public ReleaseAction() {
		super("menu.upload", "Ctrl+U", "icon.upload"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** @see org.eclipse.jface.action.Action#run() */
	@Override
	public void run() {
		// Captured before any other step, so every artifact of one release attempt carries the
		// same instant.
		this.timestamp = Long.valueOf(System.currentTimeMillis());
		String errorMsg = null;
		try {
			LOG.info("TLV Starting upload procedure."); //$NON-NLS-1$
			runInternal();
			LOG.info("TLV Upload procedure terminated."); //$NON-NLS-1$
		} catch (UploadFailureException e) {
			// Without a message key the generic label is used and the arguments are dropped,
			// because they belong to the missing key's format.
			String errorMsgKey = e.getMessageKey();
			Object[] errorMsgArgs = null;

			if (errorMsgKey == null) {
				errorMsgKey = DEFAULT_FAILURE_MSG_KEY;
			} else {
				errorMsgArgs = e.getMsgArgs();
			}

			LOG.error("TLV Upload failure", e); //$NON-NLS-1$
			errorMsg = Messages.translate(errorMsgKey, errorMsgArgs);
		} catch (InterruptedException e) {
			// A cancellation only shows a warning; errorMsg stays null, so the error dialog below
			// is skipped.
			LOG.info("TLV Release was interrupted."); //$NON-NLS-1$
			DialogUtil.showWarningDialog(
				TaxmeController.getInstance().getShell(),
				"release.action.error.cancelled");
		} catch (Exception e) {
			// Runtime exceptions land here too, such as a failed cast of the session, and get the
			// generic message.
			LOG.error("TLV Unexpected failure during upload", e); //$NON-NLS-1$
			errorMsg = Messages.translate(DEFAULT_FAILURE_MSG_KEY);
		}

		// errorMsg is non-null only after a failure. MessageWithLinkDialog renders it in a Link
		// widget, so anchors in the translated text open the help action.
		if (errorMsg != null) {
			// Show error message
			MessageDialog dlg = new MessageWithLinkDialog(
				TaxmeController.getInstance().getShell(),
				Messages.translate("title.error"),
				null, errorMsg, MessageDialog.ERROR,
				new String[] { Messages.translate("label.button.ok") },
				0);
			dlg.open();
		}
	}

	/**
	 * Aux content for {@link #run()}. Note that the exceptions allowed on the throws clause will result in a simple
	 * error dialog, as opposed to the exceptions handled on the method body, which will all result on an error
	 * message. <br>
	 * Remember to keep this method as simple as possible. The user will be prompted only for error message
	 * regarding the issues and exception thrown / handled here.
	 * @throws InterruptedException Releasing the document was cancelled at some point.
	 * @throws UploadFailureException All non-interrupt (error) conditions encountered.
	 */
	private void runInternal() throws InterruptedException, UploadFailureException {
		LOG.info("TLV Beginning runInternal()"); //$NON-NLS-1$
		TaxmeController ctrl = TaxmeController.getInstance();
		// The cast requires the active session to be a GeDvbTaxCdSession; any other type throws
		// ClassCastException, which run() reports as an unexpected failure.
		GeDvbTaxCdSession session = (GeDvbTaxCdSession) ctrl.getTmoCdSession();
		Shell parentShell = ctrl.getShell();
		// Check for save status
		if (!session.changesSaved() &&
			(!DialogUtil.showYesNoDialog(parentShell, "release.action.save")
				|| !ctrl.saveFile())) {
			// Reached only with unsaved changes when the user answers no or the save fails;
			// short-circuit evaluation runs saveFile() only after a yes. Returning here shows no
			// dialog at all.
			LOG.info("TLV User cancelled mandatory save."); //$NON-NLS-1$
			return;
		}
		// In expert mode the complete model is touched and the controller updated before the
		// continuation reads the model states.
		if (ctrl.getMode() == Mode.EXPERT) {
			ctrl.getTmoCdSession().touchCompleteModel();
			ctrl.update();
		}

		// Open the tax file and the documents store for the rest of this session.
		 try {
		 LOG.info("TLV Getting tax file");
		 session.getFile();
			// Try-with-resources closes the store when the continuation returns or throws, so it
			// stays open through the whole upload. An IOException from opening or closing it
			// becomes an UploadFailureException with key documents.action.error.
			try (FSDocumentStore documentStore = session.openDocumentStore()) {
				LOG.info("TLV Opening document store");
				// Checked only when assertions are enabled; otherwise a null store fails later
				// inside the continuation.
				assert documentStore != null : "Document store not available on saved tax file.";
				runInternal(documentStore);
			}
		} catch (IOException e) {
			throw new UploadFailureException("Failed to access document store.", "documents.action.error", e);
		}
	}

 	/**
	 * Auxiliary method used by {@link #runInternal()} as a continuation after the document store has been instatiated
	 * and all necessary integrity checks on the tax file have been performed.
	 * @param documentStore
	 * @throws InterruptedException Releasing the document was cancelled at some point.
	 * @throws UploadFailureException All non-interrupt (error) conditions encountered.
	 */
	private void runInternal(FSDocumentStore documentStore) throws InterruptedException, UploadFailureException {
		LOG.info("TLV runInternal(documentStore)");
		TaxmeController ctrl = TaxmeController.getInstance();
		GeDvbTaxCdSession session = (GeDvbTaxCdSession) ctrl.getTmoCdSession();
		Shell parentShell = ctrl.getShell();
		int dataModelState = session.getDataModelState();

		// Only data model states STATE_OK and STATE_WARNING count as ready. The flag is only passed on to the release
		// dialog and blocks nothing here.
		boolean readyForRelease = (dataModelState == ModelItemDTO.STATE_OK
			|| dataModelState == ModelItemDTO.STATE_WARNING);
		LOG.info("TLV dataModelState= "+dataModelState);
		
		// SA declarations read the code from Declaration.Form1; all others read it from
		// Declaration_af.Form1_af.
		String codeDeclaDmk = "";
		session.getDataModel();
  	if (session.isDeclarationSA()) {
			codeDeclaDmk = "Declaration.Form1.CodeDeclaration";
		} else {
			codeDeclaDmk = "Declaration_af.Form1_af.CodeDeclaration";
		}
		// Available means the item has a non-null string value. Correct means the item's state is
		// exactly STATE_OK, so a warning state counts as available but not correct.
		boolean codeDeclaAvailable = DataModelUtil.getValue(Objects.requireNonNull(session.getDataModel()), String.class, codeDeclaDmk) != null;
		boolean codeDeclaCorrect = session.getDataModel().get(codeDeclaDmk).getState() == ModelItemDTO.STATE_OK;
		LOG.info("TLV codeDeclaCorrect= "+codeDeclaCorrect);
		
		// True when the store index holds at least one document. It feeds the release dialog, the
		// barcode configuration and the app version in the login URL.
		boolean withAttachements = !documentStore.getIndex().getDocs().isEmpty();
		LOG.info("TLV codeDeclaDmk= "+codeDeclaDmk);
		// Select release mode
		ReleaseDialog releaseDialog = new ReleaseDialog(parentShell, withAttachements, readyForRelease, codeDeclaAvailable, codeDeclaCorrect);
		releaseDialog.open();
		// A null mode means the dialog was closed without a choice; the method returns quietly and
		// run() shows nothing.
		ReleaseMode releaseMode = releaseDialog.getReleaseMode();
		if (releaseMode == null) {
			LOG.info("TLV Release mode dialog cancelled by user."); //$NON-NLS-1$
			return;
		}

		// Open the list with all the required documents

		LOG.info("TLV required documents by category"); //$NON-NLS-1$
		List<@NonNull RequiredDocumentsByCategory> categories = RequiredDocumentsByCategory.resolveAll(session.getDataModel(), session.getLogicModel());
 		UserDocumentsDialog docsDialog = new UserDocumentsDialog(parentShell, documentStore, categories, releaseMode);
		// Any result other than OK throws InterruptedException, so run() shows the cancellation
		// warning.
		if (docsDialog.open() != Dialog.OK) {
			throw new InterruptedException("User interrupted documents selection..");
		}

		// Built before the PRINT branch, but only the upload request uses it; printing builds its
		// own generator.
		BarcodeConfiguration barcodeConfiguration = new BarcodeConfiguration(BarcodeProfile.CD, releaseMode)
			.withAttachments(withAttachements)
			.withSystemIdentifiers(SystemIdentifier.getOSIdentifier(), SystemIdentifier.getJVMIdentifier());

		// PRINT ends here after printing; there is no history, login or upload.
		if(releaseMode == ReleaseMode.PRINT) {
			printBarcode(session);
			return;
		}
		LOG.info("TLV preparing UploadRequest"); //$NON-NLS-1$
		// The request carries the crypto session that is used below for the login URL, the
		// signature and the summary page.
		UploadRequest request = UploadRequest.build(barcodeConfiguration, ctrl.getTmoCdSession().getDataModel());
		// Stays null unless a DEPOT login succeeds, so a SOUMISSION upload hands null to the task.
		byte[] signature = null;

		/* Preparing pre-upload information ( history/login ). */
		LOG.info("TLV preparing pre-upload Dialog"); //$NON-NLS-1$
		UploadResultStore resultStore;
		List<UploadHistoryEntry> history;
		try {
			/* Retrieve upload storage directory */
			Path uploadStoreDir = Paths.get(TaxmeConfig.getString(
				(releaseMode == ReleaseMode.DEPOT) ? "user.depot"
					: "user.televersement"));
			// A relative directory is resolved against the user home. For example, a configured
			// "televersement" becomes <home>/televersement.
			if (!uploadStoreDir.isAbsolute()) {
				uploadStoreDir = Paths.get(TaxmeConfig.getUserHome())
					.resolve(uploadStoreDir);
			}

			/* Retrieve upload history */
			resultStore = UploadResultStore.getInstance(uploadStoreDir);
			// History is looked up by declaration code, so only earlier releases of this
			// declaration are listed.
			history = resultStore.getHistory(request.getCodeDeclaration());
		} catch (IOException e) {
			LOG.error("TLV error preparing the history", e); //$NON-NLS-1$
			throw new UploadFailureException("Failed to retrieve upload history.",
				"release.action.error.history", e);
		}

		/* Prompt for upload/depot upload history */
		LOG.info("TLV preparing uploadHistory Dialog"); //$NON-NLS-1$
		UploadHistoryDialog dlg = new UploadHistoryDialog(
			parentShell, releaseMode, history);
		// Closing or cancelling the history dialog aborts with the cancellation warning.
		if (dlg.open() != Dialog.OK) {
			throw new InterruptedException("User cancelled upload on history dialog.");
		}

		/* Perform login only on DEPOT mode */
		if (releaseMode == ReleaseMode.DEPOT) {

			/* Create and open login popup */
			LOG.info("TLV Invoking login dialog."); //$NON-NLS-1$
			// The app version depends on the mode and on whether attachments exist; the login URL
			// carries it in its version parameter.
			UploadLoginDialog loginDlg = new UploadLoginDialog(ctrl.getShell(),
				buildLoginURL(releaseMode.getAppVersion(withAttachements), request),
				TaxmeConfig.getString(LOGOUT_URL_CONFIG_KEY));
			loginDlg.open();

			/* Process the login result */
			JsonObject outcome = loginDlg.getOutcome();
			// A null outcome means the login dialog closed without a result, which counts as a
			// cancellation.
			if (outcome == null) {
				throw new InterruptedException("TLV User cancelled login request.");
			}
			LOG.debug("TLV Login outcome: {}", outcome); //$NON-NLS-1$
			signature = processLoginOutcome(request, outcome);

			// processLoginOutcome has already shown its own error dialog here, so the method
			// returns without a second message.
			if (signature == null) {
				LOG.debug("TLV Signature is null");
				return;
			}
			/* Depot dialog before sending the document to FO */
			DepotDialog depotDialog = new DepotDialog(parentShell);

			// Dialog.OK comes from the deposit button. Any other result, including closing the dialog,
			// cancels.
			if (Dialog.OK != depotDialog.open()) {
				// Giving up at the final confirmation is reported as a cancellation, not as an
				// error.
				throw new InterruptedException("Cancelled before deposing.");
			}
		}
		LOG.info("TLV beginning upload");

		/* Extract cipher session before the upload */
		CryptoSession cryptoSession = request.getCryptoSession();

		// The task receives the request, the still-open document store and the signature (null
		// outside DEPOT).
		LOG.info("TLV creating uploadTask");
		UploadTask uploadTask = new UploadTask(request, documentStore, signature);
		UploadProgressDialog uploadDialog = new UploadProgressDialog(parentShell, releaseMode);

		// With JFace's run(fork, cancelable, ...) the task runs off the UI thread and can be
		// cancelled. An InterruptedException from it propagates to run(), where it becomes the
		// cancellation warning.
		try {
			// Upload progress dialog must block the GUI entirely.
			uploadDialog.run(true, true, uploadTask);
		} catch (InvocationTargetException e) {
			/* Throw the exception to the display handler. */
			Throwable cause = e.getCause();
			// Errors are rethrown unchanged. IOException causes get the I/O message key; any other
			// cause is wrapped without a key argument.
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			/* There will never be a interrupted exception here */
			if (cause instanceof IOException) {
				throw new UploadFailureException(
					"I/O exception encountered during upload.", "label.upload.error.io", e);
			} else {
				throw new UploadFailureException(
					"Exception encountered during upload.", e);
			}
		}
		LOG.info("TLV processing upload result"); //$NON-NLS-1$
		// Read only after the modal dialog returns, so the task has finished.
		UploadResultDTO uploadResult = uploadTask.getUploadResult();

		/* If success we will store and display the summary page and success dialog or error. */
		if (uploadResult.isSuccess()) {
			LOG.info("TLV upload successfull"); //$NON-NLS-1$
			Path summaryPage;
			try {
				LOG.info("TLV decrypt content"); //$NON-NLS-1$
				// The response is decrypted with this request's own session cipher, reinitialised
				// in decrypt mode.
				Cipher cipher = cryptoSession.getCipher();
				cryptoSession.initCipher(cipher, Cipher.DECRYPT_MODE);
				byte[] resultContent = uploadResult.getContent();
				if (resultContent == null) {
					throw new UploadFailureException("No summary page available in response.");
				}
				byte[] pageSynthese = cipher.doFinal(resultContent);
				LOG.info("TLV preparing summary page"); //$NON-NLS-1$
				// The plain page is stored under taxpayer number, company name, declaration code
				// and this run's timestamp. The returned path is then opened in the PDF reader.
				summaryPage = resultStore.save(pageSynthese,
					request.getTaxPayerNumber(), request.getCompanyName(),
					request.getCodeDeclaration(), this.timestamp);
			} catch (IOException e) {
				LOG.info("TLV error display summary page" + e);
				throw new UploadFailureException("Failed to persist summary page",
					"label.upload.error.summary", e);
			} catch (GeneralSecurityException e) {
				LOG.info("TLV error display summary page 2" + e);
				throw new UploadFailureException("Failed to decrypt server response", e);
			}
			LOG.info("TLV open summary page."); //$NON-NLS-1$
			LaunchUtil.launchPdfReader(summaryPage.toString());

			// PRINT returned earlier, so the else branch expects DEPOT, which the assertion
			// checks.
			if (releaseMode == ReleaseMode.SOUMISSION) {
				LOG.info("TLV open soumission dialog."); //$NON-NLS-1$
				TeleversementSuccessDialog dlgResult = new TeleversementSuccessDialog(parentShell);
				dlgResult.open();
			} else {
				LOG.info("TLV open depot dialog."); //$NON-NLS-1$
				assert releaseMode == ReleaseMode.DEPOT;
				DialogUtil.showInfoDialog(
					parentShell,
					"release.action.depot.success");
			}
		} else {
			LOG.info("TLV displaying error dialog."); //$NON-NLS-1$
			// The flag tells UploadErrorDialog whether the server blamed the taxpayer's data.
			String errorMsg = uploadResult.getUserErrorMsg();
			assert errorMsg != null;

			new UploadErrorDialog(parentShell, errorMsg, uploadResult.isContribuableError()).open();
		}
	}

	/**
	 * Prints every form except the two expert barcode forms. The barcode bytes and this run's
	 * timestamp are added as properties of the print configuration.
	 */
	private void printBarcode(@NonNull GeDvbTaxCdSession session) {
		FormRendererConfiguration configuration = GeConstants.newPrintConfiguration();
		@NonNull List<FormKey> printKeys = PrintUtil.getPrintAllKeys(session);
		// Removal goes by FormKey equality; a key that is not in the list is ignored.
		printKeys.remove(new FormKey("Barcode#", Mode.EXPERT));
		printKeys.remove(new FormKey("Barcode_af#", Mode.EXPERT));

		PrintRequest printRequest = PrintUtilCD.newPrintRequest()
			.withConfiguration(configuration)
			.withFormKeys(printKeys);

		GeBarcodeGenerator barcodeGenerator = new GeBarcodeGenerator(false, timestamp, ReleaseMode.PRINT, false);
		// The barcode is generated for PRINT mode with the same timestamp that is set on the
		// configuration.
		final byte[] barcode = session.generateBarcode(barcodeGenerator).getData();
		configuration
			.withTimestamp(timestamp)
			.withProperty("barcode", barcode);

		// In debug mode the barcode is also written to a file relative to the working directory,
		// named <number>-<code>_PM_<SA|AF>.xml, for example 123-456_PM_SA.xml. An IOException is
		// only logged, and printing goes on.
		if(TaxmeConfig.isDebugEnabled()) {
			try {
				String noContribuableDmk = "";
				String codeDeclaDmk = "";
				Map<String, ModelItemDTO> dataModel = session.getDataModel();
				ModelItemDTO selectionSA = dataModel.get("Selection.SA");
				// The type is read from the Selection.SA item itself: SA only when that item
				// exists and its value is true.
				boolean isDeclarationSA = selectionSA != null && selectionSA.getValue() != null &&  (boolean) selectionSA.getValue();
				if(isDeclarationSA) {
					noContribuableDmk = "Declaration.Form1.NumeroContribuable";
					codeDeclaDmk = "Declaration.Form1.CodeDeclaration";
				} else {
					noContribuableDmk = "Declaration_af.Form1_af.NumeroContribuable";
					codeDeclaDmk = "Declaration_af.Form1_af.CodeDeclaration";
				}
				String noContribuable = DataModelUtil.getValue(session.getDataModel(), String.class, noContribuableDmk);
				String codeDeclaration = DataModelUtil.getValue(session.getDataModel(), String.class, codeDeclaDmk);
				File debugFile = new File(noContribuable +'-' + codeDeclaration + "_PM_" + (isDeclarationSA?"SA":"AF") + ".xml");
				FileUtils.writeByteArrayToFile(debugFile, barcode);
				LOG.info("Debug file written: " + debugFile.getAbsolutePath());
			} catch (IOException e) {
				LOG.error("Failed to dump barcode file.", e);
			}
		}

		// Runs whether or not the debug dump worked.
		PrintUtilCD.printForms(printRequest);
	}

	/**
	 * Builds the login URL using the information in the given upload request.
	 * @param appVersion
	 * @param request
	 */
	@Nonnull
	private String buildLoginURL(String appVersion, UploadRequest request) throws UploadFailureException {
		assert appVersion != null && request != null;
		String loginUrl = TaxmeConfig.getString(LOGIN_URL_CONFIG_KEY);
		if (loginUrl == null) {
			throw new UploadFailureException("Login URL not configured.");
		}
		// For example:
		// <base>?periode=<year>&version=<v>&provider=<p>&cleSession=<key>&idDecla=<enc>&sno=<enc>.
		// The last parameter has no trailing ampersand.
		StringBuilder url = new StringBuilder(loginUrl).append("?");
		url.append("periode=")
			.append(ApplicationConfig.getInstance().getJahr()).append("&");
		url.append("version=")
			.append(appVersion).append("&");
		url.append("provider=")
			.append(BarcodeProfile.CD.getProviderString()).append("&");
		CryptoSession cryptoSession = request.getCryptoSession();
		// The wrapped session key goes in URL-safe Base64, so the receiver can unwrap it and read
		// the encrypted parameters that follow.
		url.append("cleSession=")
			.append(Base64.encodeBase64URLSafeString(cryptoSession.getWrappedKey()))
			.append("&");
		try {
			Cipher cipher = cryptoSession.getCipher();
			cryptoSession.initCipher(cipher, Cipher.ENCRYPT_MODE);
			// marshallParamValue reinitialises the cipher before each value, so idDecla and sno
			// are encrypted independently. A GeneralSecurityException from either becomes an
			// UploadFailureException.
			url.append("idDecla=")
				.append(marshallParamValue(cryptoSession, cipher, request.getCodeDeclarationWithoutChecksum()))
				.append("&");
			url.append("sno=")
				.append(marshallParamValue(cryptoSession, cipher, request.getTaxPayerNumber()));
		} catch (GeneralSecurityException e) {
			throw new UploadFailureException("Failed to encrypt URL parameter.", e);
		}

		LOG.debug("Login URL: {}", url); //$NON-NLS-1$
		return url.toString();
	}

	/**
	 * On code OK it returns the decrypted signature. Any other known code shows an error dialog
	 * and returns null. If parsing or decryption fails, errorMsg stays null and the method throws
	 * with key label.upload.login.fail.
	 */
	@Nullable
	private byte[] processLoginOutcome(UploadRequest request, JsonObject outcome) throws UploadFailureException {
		assert outcome != null;
		String errorMsg = null;
		try {
			// Unmarshal the message values.
			String codeStr = outcome.getString("code", null);
			// Both fields default to null when absent. A null resultat with code OK fails while
			// decoding, and the catch below handles it.
			String resultStr = outcome.getString("resultat", null);

			EnumCodeErreurTeleversement code = EnumCodeErreurTeleversement.fromValue(codeStr);
			if (code == EnumCodeErreurTeleversement.OK) {
				// Decrypt the signature.
				CryptoSession cryptoSession = request.getCryptoSession();
				Cipher cipher = cryptoSession.getCipher();
				cryptoSession.initCipher(cipher, Cipher.DECRYPT_MODE);
				// Base64(true) is the URL-safe decoder of commons-codec. The decoded bytes are
				// decrypted with this request's session cipher.
				byte[] signature = cipher.doFinal(new Base64(true).decode(resultStr));
				LOG.debug("Signature successfuly decoded ({} bytes).", signature.length); //$NON-NLS-1$
				return signature;
			} else {
				// The message is resolved from the code alone; both extra arguments are null.
				errorMsg = UploadResultDTO.resolveErrorMessage(code, null, null);
				LOG.error("Login failed with code: {}. Result: {}", code, resultStr); //$NON-NLS-1$
			}
		} catch (NullPointerException | ClassCastException | IllegalArgumentException | GeneralSecurityException e) {
			LOG.error("Failed to unmarshall JSON parameter.", e); //$NON-NLS-1$
		}

		if (errorMsg != null) {
			/* Login has failed, notify the user and return null. */
			UploadErrorDialog dlg = new UploadErrorDialog(TaxmeController.getInstance().getShell(), errorMsg, false);
			dlg.open();
			return null;
		}
		throw new UploadFailureException("Login failed.",
			"label.upload.login.fail", null); //$NON-NLS-1$
	}

	/**
	 * Encrypts the UTF-8 bytes of value and returns them as unpadded URL-safe Base64, ready for a
	 * query string.
	 */
	private String marshallParamValue(CryptoSession cryptoSession, Cipher cipher, String value)
		throws GeneralSecurityException {
		assert cryptoSession != null && cipher != null && value != null;
		cryptoSession.initCipher(cipher, Cipher.ENCRYPT_MODE);
		byte[] ciphered = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeBase64URLSafeString(ciphered);
	}

	/** @see ch.fendenix.tax.common.presentation.cd.util.ButtonCommand#init(ch.fendenix.tax.common.presentation.cd.items.IButtonItem) */
	@Override
	public void init(IButtonItem buttonDTO) {
		// Nothing to init
	}

	/** @see ch.fendenix.tax.common.presentation.cd.util.ButtonCommand#execute(ch.fendenix.tax.common.presentation.cd.items.IButtonItem) */
	@Override
	public void execute(IButtonItem buttonDTO) {
		// Just runs
		run();
	}

	/**
	 * Error dialog whose message area is an SWT Link instead of a label, so anchors in the message
	 * can be clicked.
	 */
	private static class MessageWithLinkDialog extends MessageDialog {

		/** @see MessageDialog#MessageDialog(Shell, String, Image, String, int, String[], int) */
		MessageWithLinkDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
			int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
			super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels,
				defaultIndex);
		}

		/** @see MessageDialog#createMessageArea(Composite) */
		@Override
		protected Control createMessageArea(Composite composite) {

			// create image
			final Image image = getImage();
			if (image != null) {
				// Fills the imageLabel field inherited from the dialog, just as the standard
				// message area does.
				imageLabel = new Label(composite, SWT.NULL);
				image.setBackground(imageLabel.getBackground());
				imageLabel.setImage(image);
				GridDataFactory
					.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(
						imageLabel);
			}
			// create message
			if (message != null) {
				final Link messageLabel = new Link(composite, getMessageLabelStyle());
				// Addlistener:
				messageLabel.addSelectionListener(
					new SelectionAdapter() {

						@Override
						public void widgetSelected(SelectionEvent event) {
							// SWT puts the selected anchor's href, or its text when there is none,
							// into event.text; the help action receives it with this dialog's
							// shell.
							final HelpMainhelpAction help = new HelpMainhelpAction(
								MessageWithLinkDialog.this.getShell(), event.text);
							help.run();
						}
					});
				// The text is set after the listener is registered; the anchors inside it become
				// the clickable parts.
				messageLabel.setText(message);
				// The width hint keeps the message at least the standard minimum message-area
				// width, and the height is left free.
				GridDataFactory
					.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
					.hint(convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH),
						-1).applyTo(messageLabel);
			}
			// The composite passed in is returned, as createMessageArea requires.
			return composite;
		}
	}
}
