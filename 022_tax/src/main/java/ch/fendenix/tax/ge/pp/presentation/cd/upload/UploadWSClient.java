package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.ge.pp.presentation.cd.justificatifs.FSDocumentStore;
import ch.fendenix.tax.ge.pp.presentation.cd.justificatifs.UserDocument;
import ch.ge.afc.ael.fo.teledeclaration.pp.EnumTypeOperationTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pp.ITeleDeclarationWS;
import ch.ge.afc.ael.fo.teledeclaration.pp.ParametreTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pp.PiecesJointes;
import ch.ge.afc.ael.fo.teledeclaration.pp.ResultatTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pp.TeleDeclarationService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.activation.DataHandler;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.soap.MTOMFeature;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A programmatic client to the actual upload web-service (configured at {@link #WSDL_URL_CONFIG_KEY}).<br>
 * The client handles:
 * <ul>
 * <li>the interaction with the web-service;</li>
 * <li>the encryption of all the data as needed;</li>
 * <li>the {@link UserDocument documents} (submitted as attachments).</li>
 * </ul>
 */
public class UploadWSClient {

	private static final Logger LOG = LoggerFactory.getLogger(UploadWSClient.class);

	private static final String WSDL_URL_CONFIG_KEY = "televersement.web.service.url";

	/**
	 * Invokes the WS to execute an upload operation.
	 *
	 * @param monitor
	 *            a reporting facility for progress/cancellation
	 * @param request
	 *            info about the current client session (e.g., crypto data)
	 * @param signature
	 *            , optional, a digital signature (may be null)
	 * @param barcode
	 *            , the content of the "barcode file" (as an XML document)
	 * @param pdf
	 *            , the content of the "main declaration" (as a PDF file)
	 * @param documentStore
	 *            the "document store" holding the file data of all the attached
	 *            {@link UserDocument Documents}
	 * @return the (wrapped) response from the web-service
	 * @throws IOException
	 *             , if the connection to the web-service should fail or if some data/document cannot be read
	 * @throws InterruptedException
	 *             if the progress monitor was cancelled by the user
	 * @throws GeneralSecurityException
	 *             , in some rare cases where the cryptographic functions have problems
	 */
	@Nonnull
	public UploadResultDTO upload(
		@Nonnull final IProgressMonitor monitor,
		@Nonnull final UploadRequest request,
		@Nullable final byte[] signature,
		@Nonnull final byte[] barcode,
		@Nullable final byte[] pdf,
		final FSDocumentStore documentStore)
		throws IOException, InterruptedException, GeneralSecurityException {

		// Preconditions
		Objects.requireNonNull(monitor, "Progress monitor cannot be null.");
		Objects.requireNonNull(request, "Upload request cannot be null.");
		Objects.requireNonNull(barcode, "Barcode cannot be null.");
		Objects.requireNonNull(pdf, "PDF file cannot be null.");
		Objects.requireNonNull(documentStore, "Document store cannot be null.");

		// Data sources whose read counters are used for progress reporting
		final List<CountingDataSource> dataSources = new ArrayList<>();

		// Calculate the total size for progress reporting
		final FSDocumentStore.Index index = documentStore.getIndex();
		// Progress unit is bytes read from the data sources; the int cast assumes the total fits
		// in an int.
		final int totalWork = barcode.length + pdf.length + (int) index.getTotalSize();
		monitor.beginTask(Messages.translate("label.upload.wait"), totalWork);

		// Get the (proxy-)objects for the WS call...
		final ITeleDeclarationWS ws = getBinding();

		final CryptoSession cryptoSession = request.getCryptoSession();

		// The parameter data
		final ParametreTeleversement params = new ParametreTeleversement();
		params.setPeriode(ApplicationConfig.getInstance().getJahr());

		// The session (wrapped) key
		params.setCleSession(cryptoSession.getWrappedKey());

		// Prepare document handlers
		// The barcode
		final CountingDataSource barcodeDS = new CountingDataSource.ByteArrayDataSource(cryptoSession, "barcode.xml", barcode);
		dataSources.add(barcodeDS);
		params.setDeclarationXml(new DataHandler(barcodeDS));

		// The definitive PDF
		final CountingDataSource pdfDS = new CountingDataSource.ByteArrayDataSource(cryptoSession, "declaration.pdf", pdf);
		dataSources.add(pdfDS);
		params.setDeclarationPdf(new DataHandler(pdfDS));

		// The operation type
		params.setOperation(signature != null ? EnumTypeOperationTeleversement.DEPOT
			: EnumTypeOperationTeleversement.SOUMISSION);

		// The (encrypted) signature
		Cipher cipher = null;
		if (signature != null) {
			cipher = cryptoSession.getCipher();
			// The cipher is initialised again before each doFinal, here and for every attachment
			// field below.
			cryptoSession.initCipher(cipher, Cipher.ENCRYPT_MODE);
			final byte[] cipheredSignature = cipher.doFinal(signature);
			params.setSignature(cipheredSignature);
		}

		// Document attachments (with metadata)
		final List<PiecesJointes> attachments = params.getPiecesJointes();
		final List<UserDocument> docs = index.getDocs();
		if (!docs.isEmpty()) {
			// The cipher is fetched only when needed and reused if the signature step already
			// created one.
			if (cipher == null) {
				cipher = cryptoSession.getCipher();
			}
		}
		int id = 0;
		for (final UserDocument doc : docs) {
			final PiecesJointes attachment = new PiecesJointes();
			// The ids 0, 1, 2 follow the order of docs; resolveErrorMessage uses info as an index
			// into the same list.
			attachment.setId(id++);

			cryptoSession.initCipher(cipher, Cipher.ENCRYPT_MODE);
			attachment.setDescription(
				cipher.doFinal(doc.getDescription().getBytes(StandardCharsets.UTF_8)));
			cryptoSession.initCipher(cipher, Cipher.ENCRYPT_MODE);
			attachment.setFilename(
				cipher.doFinal(doc.getOrigFilename().getBytes(StandardCharsets.UTF_8)));

			final CountingDataSource dataSource = new CountingDataSource.UserDocumentDataSource(cryptoSession, doc);
			attachment.setContenu(new DataHandler(dataSource));
			dataSources.add(dataSource);

			attachment.setType(doc.getCategory().getUploadKey());

			attachments.add(attachment);
		}

		// The call in a separate thread, so we can check progress and cancellation each second
		// and periodically send info to the progress-bar
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		int totalWorkPrevDone = 0;
		ResultatTeleversement result = null;
		try {
			final Future<ResultatTeleversement> futureResponse = executor
				.submit(() -> ws.televerserDeclarationV3(params));
			// Loop for checking cancellation until the call returns
			do {
				try {
					checkCancellation(monitor);
					final int totalWorkDone = dataSources.stream().mapToInt(CountingDataSource::getReadCounter).sum();
					// Only the increment since the last poll is reported, since worked() adds to
					// the total.
					monitor.worked(totalWorkDone - totalWorkPrevDone);
					monitor.subTask(Messages.translate("release.progress.percent", ((float) totalWorkDone / totalWork)));
					totalWorkPrevDone = totalWorkDone;
					// Waits at most 1 second, then loops to check cancellation again.
					result = futureResponse.get(1, TimeUnit.SECONDS);
					break;
				} catch (final InterruptedException e) {
					// On cancel, the call is interrupted before the exception goes up.
					futureResponse.cancel(true);
					throw e;
				} catch (final ExecutionException e) {
					// Errors are rethrown as they are, any other failure is reported as an I/O failure
					final Throwable cause = e.getCause();
					// Errors are rethrown unchanged; any other failure becomes an IOException.
					if (cause instanceof Error) {
						throw (Error) cause;
					}
					throw new IOException("Call to web-service failed", e);
				} catch (final TimeoutException e) {
					// Expected, we'll loop
				}
			} while (true);
		} finally {
			// shutdownNow also stops a call still running when leaving by an exception.
			executor.shutdownNow();
		}
		// The loop ends only after get returned or threw, so result is set here.
		assert result != null : "Call is done without error but no result available.";
		final byte[] resultContent = result.getResultat();
		LOG.info("Web service call completed. Outcome: [{}] Info: [{}] Result: {} bytes.",
			result.getCode(),
			result.getInfo(),
			resultContent != null ? resultContent.length : "(null)");
		return UploadResultDTO.process(result, docs);
	}

	/**
	 * Looks for the URL of the web-service (the WSDL) in the program's {@link TaxmeConfig configuration} (at entry
	 * {@link #WSDL_URL_CONFIG_KEY}) and returns a SOAP port to communicate with the web-service.
	 *
	 * @return a SOAP port, conforming the WSDL configuration file
	 * @see TeleDeclarationService
	 * @see ITeleDeclarationWS
	 */
	private ITeleDeclarationWS getBinding() {
		final String wsdlUrlStr = TaxmeConfig.getString(WSDL_URL_CONFIG_KEY);
		URL wsdlUrl;
		try {
			wsdlUrl = new URL(wsdlUrlStr);
		} catch (final MalformedURLException e) {
			throw new IllegalStateException("Cannot parse WSDL URL config entry: " + WSDL_URL_CONFIG_KEY + "="
				+ wsdlUrlStr);
		}
		LOG.debug("Using wsdl: {}", wsdlUrl);
		final TeleDeclarationService webService = new TeleDeclarationService(wsdlUrl);
		final ITeleDeclarationWS port = webService
			.getTeleDeclarationWSPort(new WebServiceFeature[] {
				// enable MTOM protocol
				new MTOMFeature(true, 0)
			});
		final BindingProvider provider = (BindingProvider) port;

		try {
			// Use the protocol, host and port of the WSDL URL for the endpoint address
			final Map<String, Object> requestContext = provider.getRequestContext();
			final URI portURI = new URI((String) requestContext
				.get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY));
			// Keeps path, query and fragment of the endpoint from the WSDL but takes protocol,
			// host and port from the configured URL.
			final URI fixedURI = new URI(wsdlUrl.getProtocol(),
				portURI.getUserInfo(), wsdlUrl.getHost(), wsdlUrl.getPort(),
				portURI.getPath(), portURI.getQuery(), portURI.getFragment());
			requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY,
				fixedURI.toString());
			LOG.info("Changed port binding URI from {} to {}", portURI, fixedURI);

			// Set chunk size to 4 KiB
			requestContext.put("com.sun.xml.internal.ws.transport.http.client.streaming.chunk.size", 0x1000);
		} catch (final URISyntaxException e) {
			// On a parse failure the endpoint from the WSDL is kept unchanged.
			LOG.warn("Failed to parse port binding URI, WS call may fail", e);
		}

		return port;
	}

	private void checkCancellation(final IProgressMonitor monitor) throws InterruptedException {
		assert monitor != null;
		if (monitor.isCanceled()) {
			// Cancellation is reported as InterruptedException, which upload passes on to its
			// caller.
			throw new InterruptedException("Cancelled during upload.");
		}
	}
}
