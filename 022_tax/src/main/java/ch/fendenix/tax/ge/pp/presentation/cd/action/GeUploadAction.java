/*
 * Uploads the declaration and shows the outcome. run wraps runInternal and turns every exception
 * into one translated error dialog. runInternal asks the user to save, loads the whole model in
 * mode 2, asks for confirmation, and runs an UploadTask in a progress dialog. On an OK code it
 * decrypts the server's PDF with the same CryptoSession, stores it and opens it, then shows a
 * result dialog in every case that does not throw. execute lets a button trigger the same flow.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;
import ch.fendenix.tax.ge.pp.presentation.cd.dialog.GeUploadDialog;
import ch.fendenix.tax.ge.pp.presentation.cd.dialog.GeUploadProgressDialog;
import ch.fendenix.tax.ge.pp.presentation.cd.dialog.GeUploadResultDialog;
import ch.fendenix.tax.ge.pp.presentation.cd.upload.CryptoSession;
import ch.fendenix.tax.ge.pp.presentation.cd.upload.PrepareUploadTask;
import ch.fendenix.tax.ge.pp.presentation.cd.upload.UploadFailureException;
import ch.fendenix.tax.ge.pp.presentation.cd.upload.UploadResultDTO;
import ch.fendenix.tax.ge.pp.presentation.cd.upload.UploadResultStore;
import ch.fendenix.tax.ge.pp.presentation.cd.upload.UploadTask;
import ch.ge.afc.ael.fo.teledeclaration.pp.EnumCodeErreurTeleversement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.apache.commons.io.IOUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeUploadAction extends ActionBase implements ButtonCommand {

	private static final Logger LOG = LoggerFactory.getLogger(GeUploadAction.class);

	/**
	 * Used when an UploadFailureException carries no key of its own, and for any unexpected
	 * exception.
	 */
	private static final String DEFAULT_FAILURE_MSG_KEY = "label.upload.error.connection";

	/**
	 * Default constructor.
	 */
	public GeUploadAction() {
		super("menu.upload", "Ctrl+U", "icon.upload");
	}

	@Override
	public void run() {

		// Stays null after a successful run or a cancelled confirmation dialog, so no error dialog
		// appears in those cases.
		String errorMsgKey = null;
		try {
			runInternal();
		} catch (final UploadFailureException e) {
			errorMsgKey = e.getMessageKey();
			if (errorMsgKey == null) {
				errorMsgKey = DEFAULT_FAILURE_MSG_KEY;
			}
			LOG.error("Upload failure", e);
		} catch (InterruptedException e) {
			// Reached when the save prompt is declined, or when the progress dialog throws
			// InterruptedException; this case is not logged.
			errorMsgKey = "label.upload.error.1";
		} catch (Exception e) {
			// Runtime exceptions land here too, but Errors are not caught and leave run.
			errorMsgKey = DEFAULT_FAILURE_MSG_KEY;
			LOG.error("Unexpected failure during upload", e);
		}
		if (errorMsgKey != null) {
			DialogUtil.showErrorDialog(Messages.translate(errorMsgKey), new Object[0]);
		}
	}

	private void runInternal() throws InterruptedException, UploadFailureException {
		final TaxmeController ctrl = TaxmeController.getInstance();

		if (!ctrl.askForSave()) {
			// Declining the save prompt is reported as an InterruptedException so that run shows
			// its own message for it.
			throw new InterruptedException("User cancelled upload process");
		}

		// Display.getCurrent returns null off an SWT UI thread, so this method must run on one.
		final Shell parentShell = Display.getCurrent().getActiveShell();

		// Das ganze Modell muss initialisiert werden, weil sonst nur
		// die bereits betretenen Parts ins xml geschrieben werden

		if (ctrl.getMode() == 2) {
			ctrl.getTmoCdSession().touchCompleteModel();
			ctrl.update();
		}

		// Show confirmation dialog
		final GeUploadDialog dlg = new GeUploadDialog(parentShell);
		// Cancelling here returns with no exception, so run shows no error.
		if (dlg.open() != Window.OK) {
			return;
		}

		// The session is created before the upload starts, so a crypto setup failure aborts before
		// anything is sent. The same session later decrypts the response.
		final CryptoSession cryptoSession = newCipherSession();
		final UploadTask uploadTask = new UploadTask(cryptoSession);

		GeUploadProgressDialog uploadDialog = new GeUploadProgressDialog(parentShell);
		try {
			// Only InvocationTargetException is caught here; an InterruptedException passes
			// straight up to run.
			uploadDialog.run(true, true, uploadTask);
		} catch (InvocationTargetException e) {
			final Throwable cause = e.getCause();
			// Errors from the task are rethrown unwrapped so they escape run. Any other cause
			// becomes a failure with no key, which run shows as the default connection message.
			if (cause instanceof Error) {
				throw (Error) cause;
			} else {
				throw new UploadFailureException("Exception encountered during upload", e);
			}
		}

		/*
		 * Wir haben jetzt die Antwort vom eTDEA bekommen. Die Prüfung, ob der Upload erfolgreich war, erfolgt
		 * im Folgenden. Ist das der Fall, muss die Bestätigungsseite lokal persistiert werden.
		 */

		UploadResultDTO uploadResult = uploadTask.getUploadResult();
		PrepareUploadTask.UserInfoDTO userInfo = uploadTask.getUserInfo();

		EnumCodeErreurTeleversement errorCode = uploadResult.errorCode;
		if (errorCode.equals(EnumCodeErreurTeleversement.OK)) {
			InputStream pageSynthese = null;
			File summaryPage;
			try {
				Cipher cipher = cryptoSession.getCipher();
				// The session's cipher is set to decrypt mode before it wraps the response stream.
				cryptoSession.initCipher(cipher, Cipher.DECRYPT_MODE);
				// Server sent an encrypted PDF
				pageSynthese = new CipherInputStream(uploadResult.getResultat(), cipher);
				// save reads through the decrypting stream, so decryption happens while the file
				// is written.
				summaryPage = UploadResultStore.getInstance().save(pageSynthese,
					userInfo.lastName,
					userInfo.firstName,
					userInfo.codeDeclaration,
					userInfo.timestamp);
			} catch (IOException e) {
				// I/O failures get their own message key; security failures have none and fall
				// back to the default.
				throw new UploadFailureException("Failed to persist summary page", "label.upload.error.io", e);
			} catch (GeneralSecurityException e) {
				// Pretty ugly error, just display generic message
				throw new UploadFailureException("Failed to decrypt server response", e);
			} finally {
				// Runs on success and on failure; if the cipher setup threw, pageSynthese is still
				// null and closeQuietly skips it.
				IOUtils.closeQuietly(pageSynthese);
			}
			LaunchUtil.launchPdfReader(summaryPage.getAbsolutePath());
		} else {
			// A non-OK code is only logged here; the user learns of it through the result dialog
			// below.
			LOG.error("Upload failed with error code {}", errorCode);
		}

		// Shown for both success and error codes, with the DTO carrying the code.
		GeUploadResultDialog dlgResult = new GeUploadResultDialog(parentShell, uploadResult);
		dlgResult.open();
	}

	/**
	 * Wraps a GeneralSecurityException into an UploadFailureException with no message key.
	 */
	private CryptoSession newCipherSession() throws UploadFailureException {
		final CryptoSession cryptoSession;
		try {
			cryptoSession = CryptoSession.newInstance();
		} catch (GeneralSecurityException e) {
			throw new UploadFailureException("Failed to initialize cryptographic session", e);
		}
		return cryptoSession;
	}

	/**
	 * Nothing to set up; execute below just calls run, so a button behaves like the menu action.
	 */
	public void init(IButtonItem buttonDTO) {
		// nothing to do
	}

	@Override
	public void execute(IButtonItem buttonDTO) {
		run();
	}

}
