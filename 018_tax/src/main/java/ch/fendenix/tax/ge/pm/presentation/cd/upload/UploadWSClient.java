package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.ge.pm.presentation.cd.justificatifs.FSDocumentStore;
import ch.fendenix.tax.ge.pm.presentation.cd.justificatifs.UploadedDocument;
import ch.ge.afc.ael.fo.teledeclaration.pm.EnumTypeOperationTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pm.ITeleDeclarationWS;
import ch.ge.afc.ael.fo.teledeclaration.pm.ParametreTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pm.PiecesJointes;
import ch.ge.afc.ael.fo.teledeclaration.pm.ResultatTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pm.TeleDeclarationService;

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
import javax.xml.ws.soap.MTOMFeature;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SOAP client related to upload web-service.
 *
 */
public class UploadWSClient {

	private static final Logger LOG = LoggerFactory.getLogger(UploadWSClient.class);

	private static final String WSDL_URL_CONFIG_KEY = "televersement.web.service.url";

	/**
	 * Upload the given form to the transmission web-service.
	 *
	 * @param monitor monitor to use for progression and cancellation notifications.
	 * @param request uploadRequest for the upload process
	 * @param signature optional signature of the form (the pdf and the barcode), which must
	 * be uploaded along the pdf and the barcode if not null. If null, only the form (barcode + pdf) should be
	 * uploaded.
	 * @param barcode the barcode form of the form (in XML)
	 * @param pdf the pdf form of the form
	 * @param documentStore store holding the attached documents
	 * @return the upload result information
	 * @throws IOException if the web service call fails
	 * @throws IllegalStateException in case the interface to the web service cannot be established.
	 * @throws InterruptedException if the operation is cancelled
	 * @throws GeneralSecurityException in case of security problem when encrypting the passed input streams.
	 */
	@SuppressWarnings("null")
	@Nonnull
	public UploadResultDTO upload(@Nonnull IProgressMonitor monitor, @Nonnull UploadRequest request, @Nullable byte[] signature, @Nonnull byte[] barcode,
		@Nullable byte[] pdf, FSDocumentStore documentStore)
		throws IOException, InterruptedException, GeneralSecurityException {
		Objects.requireNonNull(monitor, "Progress monitor cannot be null.");
		Objects.requireNonNull(request, "Upload request cannot be null.");
		Objects.requireNonNull(barcode, "Barcode cannot be null.");
		Objects.requireNonNull(pdf, "PDF file cannot be null.");
		Objects.requireNonNull(documentStore, "Document store cannot be null.");

		List<CountingDataSource> dataSources = new ArrayList<>();
		FSDocumentStore.Index index = documentStore.getIndex();
		// Work is counted in bytes; the int cast assumes the total stays below Integer.MAX_VALUE.
		int totalWork = barcode.length + pdf.length + (int) index.getTotalSize();
		monitor.beginTask(Messages.translate("label.upload.wait"), totalWork);

		ITeleDeclarationWS ws = getBinding();

		// 0. Just a pointer, shorter to type
		CryptoSession cryptoSession = request.getCryptoSession();

		// 1. Form header information
		ParametreTeleversement params = new ParametreTeleversement();
		params.setPeriode(ApplicationConfig.getInstance().getJahr());
		// Transmit the protected symmetric key.
		params.setCleSession(cryptoSession.getWrappedKey());

		// 2. Barcode
		CountingDataSource barcodeDS = new CountingDataSource.ByteArrayDataSource(cryptoSession, "barcode.xml", barcode);
		dataSources.add(barcodeDS);
		params.setDeclarationXml(new DataHandler(barcodeDS));

		// 3. PDF File
		CountingDataSource pdfDS = new CountingDataSource.ByteArrayDataSource(cryptoSession, "declaration.pdf", pdf);
		dataSources.add(pdfDS);
		params.setDeclarationPdf(new DataHandler(pdfDS));

		// 4. Operation
		params.setOperation(signature != null ? EnumTypeOperationTeleversement.DEPOT
			: EnumTypeOperationTeleversement.SOUMISSION);

		// 5. Signature, enciphered as well.
		Cipher cipher = null;
		if (signature != null) {
			cipher = cryptoSession.getCipher();
			cryptoSession.initCipher(cipher, Cipher.ENCRYPT_MODE);
			byte[] cipheredSignature = cipher.doFinal(signature);
			params.setSignature(cipheredSignature);
		}

		// 6. Joined documents
		List<PiecesJointes> attachments = params.getPiecesJointes();
		List<UploadedDocument> docs = index.getDocs();
		// The cipher is only fetched when something needs encrypting; the signature step may
		// already have fetched it.
		if (!docs.isEmpty() && cipher == null) {
			cipher = cryptoSession.getCipher();
		}
		int id = 0;
		for (UploadedDocument doc : docs) {
			PiecesJointes attachment = new PiecesJointes();
			// Ids are list positions, which the error handling later uses to find the failing
			// attachment.
			attachment.setId(id++);
			// Reinitialised before each doFinal so every field is encrypted independently with the
			// session key.
			cryptoSession.initCipher(cipher, Cipher.ENCRYPT_MODE);
			attachment.setDescription(cipher.doFinal(doc.getDescription().getBytes(StandardCharsets.UTF_8)));
			cryptoSession.initCipher(cipher, Cipher.ENCRYPT_MODE);
			attachment.setFilename(cipher.doFinal(doc.getOrigFilename().getBytes(StandardCharsets.UTF_8)));
			CountingDataSource dataSource = new CountingDataSource.UserDocumentDataSource(cryptoSession, doc);
			attachment.setContenu(new DataHandler(dataSource));
			dataSources.add(dataSource);
			attachment.setType(doc.getCategory().getUploadKey());
			attachments.add(attachment);
		}

		// 7. Call the WS in a different thread, since the call
		// is blocking and we would not be notified about cancellation.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		int totalWorkPrevDone = 0;
		int counter = 0;
		ResultatTeleversement result = null;
		try {
			int totalWorkDone = 0;
			Future<ResultatTeleversement> futureResponse = executor.submit(() -> ws.televerserDeclarationV3(params));
			do {
				try {
					checkCancellation(monitor);
					// Adds at most one data source per loop, so progress lags behind by up to one
					// second per source.
					if (dataSources.size() > counter) {
						totalWorkDone += dataSources.get(counter).getReadCounter();
						counter++;
					}
					monitor.worked(totalWorkDone - totalWorkPrevDone);
					monitor.subTask(Messages.translate("release.progress.percent", (float) totalWorkDone / totalWork));
					totalWorkPrevDone = totalWorkDone;
					// Waits one second at a time so cancellation is checked between waits while
					// the call blocks in the other thread.
					result = futureResponse.get(1, TimeUnit.SECONDS);
					break;
				} catch (InterruptedException e) {
					// cancellation
					futureResponse.cancel(true);
					throw e;
				} catch (ExecutionException e) {
					Throwable cause = e.getCause();
					// Errors are rethrown unchanged; any other failure becomes an IOException.
					if (cause instanceof Error) {
						throw (Error)cause;
					}
					throw new IOException("Call to web-service failed", e);
				} catch (@SuppressWarnings("unused") TimeoutException e) {
					// no problem but try again...
				}
			} while (true);
		} finally {
			// Stops the worker in every case, including cancellation and failure.
			executor.shutdownNow();
		}
		assert result != null : "Call is done without error but no result available.";
		byte[] resultContent = result.getResultat();
		LOG.info("Web service call completed. Outcome: [" + result.getCode() + "]  Info: [" + result.getInfo() + "]  Result: {"
			+ (resultContent != null ? resultContent.toString() : "null") + "} bytes.");
		return UploadResultDTO.process(result, docs);
	}

	/**
	 * Creates the web service client.
	 *
	 * @return the Tele declaration binding
	 * @throws IllegalStateException in case the interface to the web service cannot be established.
	 */
	private ITeleDeclarationWS getBinding() {
		String wsdlUrlStr = TaxmeConfig.getString(WSDL_URL_CONFIG_KEY);
		URL wsdlUrl;
		try {
			wsdlUrl = new URL(wsdlUrlStr);
		} catch (MalformedURLException e) {
			throw new IllegalStateException("Cannot parse WSDL URL config entry: " + WSDL_URL_CONFIG_KEY + "="
				+ wsdlUrlStr);
		}

		LOG.debug("Using wsdl: {}", wsdlUrl);
		TeleDeclarationService webService = new TeleDeclarationService(wsdlUrl);

		// MTOM with threshold 0 sends every binary part as an attachment regardless of size.
		ITeleDeclarationWS port = webService.getTeleDeclarationWSPort(new MTOMFeature(true, 0));
		BindingProvider provider = (BindingProvider) port;

		// The endpoint address announced by the service may carry a wrong host, so protocol, host and port
		// are taken from the WSDL URL instead.
		try {
			// Fix potential problems with endpoint address
			Map<String, Object> requestContext = provider.getRequestContext();
			@SuppressWarnings("null")
			@Nonnull
			URI portURI = new URI((String) requestContext.get(BindingProvider.ENDPOINT_ADDRESS_PROPERTY));
			// User info, path, query and fragment stay from the announced endpoint; only protocol,
			// host and port come from the WSDL URL.
			URI fixedURI = new URI(wsdlUrl.getProtocol(), portURI.getUserInfo(), wsdlUrl.getHost(), wsdlUrl
				.getPort(),
				portURI.getPath(), portURI.getQuery(), portURI.getFragment());
			requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, fixedURI.toString());
			LOG.info("Changed port binding URI from {} to {}", portURI, fixedURI);
		} catch (URISyntaxException e) {
			LOG.warn("Failed to parse port binding URI, WS call may fail", e);
		}
		return port;
	}

	/**
	 * <p>
	 * Check if the user has cancelled the form release.
	 * </p>
	 * @param monitor the monitor to know if a cancellation has been requested.
	 * @throws InterruptedException in case the monitor has been cancelled.
	 */
	private void checkCancellation(IProgressMonitor monitor) throws InterruptedException {
		assert monitor != null;
		if (monitor.isCanceled()) {
			throw new InterruptedException("Cancelled during upload.");
		}
	}
}
