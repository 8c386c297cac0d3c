/*
 * Answers the electronic filing calls of EnvoiElectroniqueService locally, without any remote
 * exchange. The taxpayer number in the login request selects a Case. login stores that Case in an
 * EnvoiElectroniqueSessionMocked, and the other calls read it back from the session. A static
 * EnumMap shared by all instances records, for each Case, how many uploads were made and whether
 * overwriting was confirmed. This gives the order login then upload, and for each later round
 * login, confirmOverwrite, upload. Responses are loaded from XML resources beside the class or
 * built directly, and reset empties the shared state.
 */
package ch.fendenix.tax.vd.envoi.mocked;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.vd.attachment.AttachmentsDocumentStore;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueOperation.OperationStatus;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueService;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueServiceException;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueServiceRequest;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueServiceResponse;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueServiceSession;
import ch.fendenix.tax.vd.presentation.cd.VdDvbTaxCdSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service de test pour le client. Le comportement peut être controller via le N°BCC saisi dans le mandat transmit lors du login.
 */
public class EnvoiElectroniqueServiceMocked implements EnvoiElectroniqueService {
	private static final Logger LOG = LoggerFactory.getLogger(EnvoiElectroniqueServiceMocked.class);

	/**
	 * Known taxpayer numbers and the behaviour they select. forTaxPayerNumber compares with
	 * equals, so any other number, null included, yields null, which login handles like
	 * LOGIN_FAILED.
	 */
	static public enum Case {
		OK("11111111"), LOGIN_FAILED("00000000");

		private final String taxPayerNumber;

		public String getTaxPayerNumber() {
			return taxPayerNumber;
		}

		private Case(final String taxPayerNumber) {
			this.taxPayerNumber = taxPayerNumber;
		}

		static public Case forTaxPayerNumber(final String _taxPayerNumber) {
			for (final Case c : values()) {
				if (c.getTaxPayerNumber().equals(_taxPayerNumber))
					return c;
			}
			return null;
		}
	}

	/**
	 * Upload state of one Case. The first upload creates it with uploadCount 1. Later uploads
	 * raise the count, and overwriteValidated is set by confirmOverwrite and cleared by the next
	 * upload.
	 */
	private static class CaseEntry {
		boolean overwriteValidated = false;
		int uploadCount = 1;
	}

	/**
	 * Static and keyed only by Case, so every session using the same taxpayer number shares one
	 * entry, and entries live until reset is called.
	 */
	private static final EnumMap<Case, CaseEntry> UPLAODED_CASES = new EnumMap<>(Case.class);

	public static final int MAX_UPLOAD_COUNT = 3;
	public static final int MAX_LOGIN_ATTEMPT = 3;

	/**
	 * Example: the first login for OK finds no entry and returns OK. After one or two uploads,
	 * login returns the confirm-overwrite XML. Once uploadCount equals MAX_UPLOAD_COUNT (3), login
	 * reports MAX_UPLOAD_COUNT_REACHED. The session is created before the branch, so even a failed
	 * login gets one.
	 */
	@Override
	public EnvoiElectroniqueServiceResponse login(final EnvoiElectroniqueServiceRequest request) throws EnvoiElectroniqueServiceException, IOException, InterruptedException {
		final Case c = check(request);
		final EnvoiElectroniqueServiceSession session = new EnvoiElectroniqueSessionMocked(request, c);
		final EnvoiElectroniqueServiceResponse response;
		if (c == null || c == Case.LOGIN_FAILED) {
			response = EnvoiElectroniqueServiceResponse.loadXML(session,
				EnvoiElectroniqueServiceMocked.class.getResourceAsStream("600_LOGIN_FAILED.xml"));
		} else {
			final CaseEntry ce = UPLAODED_CASES.get(c);
			if (ce != null) {
				if (ce.uploadCount == MAX_UPLOAD_COUNT) {
					response = buildResponse(session, OperationStatus.MAX_UPLOAD_COUNT_REACHED, "Max upload count reached");
				} else {
					response = EnvoiElectroniqueServiceResponse.loadXML(session,
						EnvoiElectroniqueServiceMocked.class.getResourceAsStream("800_CONFIRM_OVERWRITE.xml"));
				}
			} else {
				response = buildResponse(session, OperationStatus.OK, null);
			}
		}
		return response;
	}

	/**
	 * Accepts only the session given by login. The first upload for a Case creates its entry. A
	 * repeat upload is refused once uploadCount equals MAX_UPLOAD_COUNT, and otherwise also
	 * refused unless confirmOverwrite ran since the previous upload.
	 */
	@Override
	public EnvoiElectroniqueServiceResponse upload(final EnvoiElectroniqueServiceSession session, InputStream taxArchiveStream, InputStream attachmentsStream)
		throws EnvoiElectroniqueServiceException, IOException, InterruptedException {
		final Case c = check(session);
		final EnvoiElectroniqueServiceRequest request = session.getRequest();
		// Compares the Case kept in the session since login with the Case derived again from the
		// session's request, and refuses a mismatch.
		if (c != check(request))
			throw new EnvoiElectroniqueServiceException("Login request data differs from upload request data");
		final CaseEntry ce = UPLAODED_CASES.get(c);
		if (ce != null) {
			if (ce.uploadCount == MAX_UPLOAD_COUNT)
				throw new EnvoiElectroniqueServiceException("Max upload count already reached");
			++ce.uploadCount;
			if (!ce.overwriteValidated)
				throw new EnvoiElectroniqueServiceException("Upload attempt without validating overwritting of previous case");
			// Clearing the flag means each further upload needs its own confirmOverwrite.
			ce.overwriteValidated = false;
		} else {
			UPLAODED_CASES.put(c, new CaseEntry());
		}

		// The archive is copied to a temporary file deleted at JVM exit. The input stream is read
		// to its end but not closed here.
		File di = File.createTempFile("vdtax_di_mock", ".zip");
		di.deleteOnExit();
		OutputStream diOutputStream = new FileOutputStream(di);
		int diRead = 0;
		byte[] diBytes = new byte[1024];
		while ((diRead = taxArchiveStream.read(diBytes)) != -1) {
			diOutputStream.write(diBytes, 0, diRead);
		}
		diOutputStream.close();

		// Attachment settings come from the controller's current session, not from the session
		// argument. The cast requires that session to be a VdDvbTaxCdSession.
		final VdDvbTaxCdSession cdSession = (VdDvbTaxCdSession) TaxmeController.getInstance().getTmoCdSession();

		AttachmentsDocumentStore documentStore = cdSession.openDocumentStore();
		int numberOfAttachments = documentStore.getAttachmentsContainer().getDocs().size();

		// The attachments stream is consumed only when attachments are enabled and the store holds
		// at least one document. Otherwise it is left unread.
		if (cdSession.isAttachmentsEnabled() && numberOfAttachments > 0) {
			File pj = File.createTempFile("vdtax_pj_mock", ".zip");
			pj.deleteOnExit();
			OutputStream pjOutputStream = new FileOutputStream(pj);
			int pjRead = 0;
			byte[] pjBytes = new byte[1024];
			while ((pjRead = attachmentsStream.read(pjBytes)) != -1) {
				pjOutputStream.write(pjBytes, 0, pjRead);
			}
			pjOutputStream.close();
		}

		LOG.info("Upload archive saved on disk from mocked upload service: {}");

		return EnvoiElectroniqueServiceResponse.loadXML(session, EnvoiElectroniqueServiceMocked.class.getResourceAsStream("200_UPLOAD_OK.xml"));
	}

	/**
	 * Valid only after a first upload and only once per round. It sets the flag that the next
	 * upload consumes.
	 */
	@Override
	public EnvoiElectroniqueServiceResponse confirmOverwrite(final EnvoiElectroniqueServiceSession session)
		throws EnvoiElectroniqueServiceException, IOException, InterruptedException {
		final Case c = check(session);
		final CaseEntry ce = UPLAODED_CASES.get(c);
		if (ce == null)
			throw new EnvoiElectroniqueServiceException("No overwritting to validate");
		if (ce.overwriteValidated)
			throw new EnvoiElectroniqueServiceException("Overwritting already validated");
		ce.overwriteValidated = true;
		return buildResponse(session, OperationStatus.OK, null);
	}

	/**
	 * Same preconditions as confirmOverwrite, but it changes no state. The entry keeps its count,
	 * and no confirmation is recorded.
	 */
	@Override
	public EnvoiElectroniqueServiceResponse cancelOverwrite(final EnvoiElectroniqueServiceSession session)
		throws EnvoiElectroniqueServiceException, IOException, InterruptedException {
		final Case c = check(session);
		final CaseEntry ce = UPLAODED_CASES.get(c);
		if (ce == null)
			throw new EnvoiElectroniqueServiceException("No overwritting to cancel");
		if (ce.overwriteValidated)
			throw new EnvoiElectroniqueServiceException("Overwritting already validated");
		return buildResponse(session, OperationStatus.CANCEL_OVERWRITE_ACK_RETURN_CODE, "Overwritting cancelled");
	}

	/**
	 * The response carries only the session, status and message, and the remaining fields are
	 * null.
	 */
	private EnvoiElectroniqueServiceResponse buildResponse(EnvoiElectroniqueServiceSession session, OperationStatus status, String msg) {
		return new EnvoiElectroniqueServiceResponse(session, status, null, msg, null, null);
	}

	/**
	 * Throws NullPointerException for a null request. Otherwise maps the request's taxpayer number
	 * to a Case, or to null when unknown.
	 */
	private Case check(final EnvoiElectroniqueServiceRequest request) {
		if (request == null)
			throw new NullPointerException();
		return Case.forTaxPayerNumber(request.getTaxPayer());
	}

	/**
	 * Accepts only live sessions of the type created by login. Other session types give
	 * IllegalArgumentException, and disposed ones give IllegalStateException. The Case returned
	 * may be null.
	 */
	private Case check(final EnvoiElectroniqueServiceSession session) {
		if (session == null)
			throw new NullPointerException();
		if (!(session instanceof EnvoiElectroniqueSessionMocked))
			throw new IllegalArgumentException();
		if (session.isDisposed())
			throw new IllegalStateException("Session is disposed");
		return ((EnvoiElectroniqueSessionMocked) session).getCase();
	}

	/**
	 * Afterwards every Case counts as never uploaded, so its next login returns OK.
	 */
	public static void reset() {
		UPLAODED_CASES.clear();
	}
}
