/*
 * Client side of an electronic tax-return submission over HTTP: login, cancelOverwrite and
 * confirmOverwrite send GET requests, while upload posts a multipart form with the zipped return,
 * optional attachments and request fields. Every call goes through execute, which checks the
 * session, runs the request on a one-shot worker thread using the session's own connection
 * manager, and maps the worker's failure back to the caller's checked exceptions.
 * ServiceResponseHandler reads the reply as a ZIP archive, may save and open a receipt PDF, and
 * parses the response XML into the result. The static ACCUSE_RECEPTION_ENABLED flag is read both
 * by upload, which then adds the tax-post field, and by the handler, which then looks for the
 * receipt PDF.
 */
package ch.fendenix.tax.vd.envoi.http;

import ch.fendenix.lib.update.VersionUtil;
import ch.fendenix.lib.update.exception.ConfigurationException;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueOperation;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueService;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueServiceException;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueServiceRequest;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueServiceResponse;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueServiceSession;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueSpecification;
import ch.fendenix.tax.vd.envoi.ServiceUnavailableException;
import ch.fendenix.tax.vd.presentation.cd.VdDvbTaxCdSession;
import ch.fendenix.tax.vd.presentation.cd.util.VdUtil;

import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnvoiElectroniqueServiceHttp implements EnvoiElectroniqueService {

	private static final Logger LOG = LoggerFactory.getLogger(EnvoiElectroniqueServiceHttp.class);
	
	/**
	 * Entry names looked up in the reply archive, and the subfolder of the save directory that
	 * receives receipts.
	 */
	public static final String AR_PDF = "AR.pdf";
	public static final String DI_RESPONSE_XML = "diResponse.xml";
	public static final String RECEIPT_DIR = "receipt";
	
	/**
	 * The host name of the target service
	 */
	private final String hostName;

	/**
	 * @param hostName the host name of the target service, never <code>null</code>
	 * @throws NullPointerException if any argument is null
	 */
	public EnvoiElectroniqueServiceHttp(String hostName) {

		if (hostName == null) {
			throw new NullPointerException("target host name cannot be null");
		}

		// TODO: check host name here
		this.hostName = hostName;
	}
	
	@Override
	public EnvoiElectroniqueServiceResponse login(EnvoiElectroniqueServiceRequest request)
			throws EnvoiElectroniqueServiceException, IOException, InterruptedException {

		if (request == null) {
			throw new NullPointerException("request cannot be null");
		}
		
		HttpGet httpRequest = new HttpGet(EnvoiElectroniqueSpecification.formatURLEnvoi(hostName, EnvoiElectroniqueOperation.LOGIN, request));

		// Creating the session builds its TLS connection manager, so an SSL setup failure surfaces
		// here as IOException before anything is sent.
		EnvoiElectroniqueServiceSession session = new EnvoiElectroniqueSessionHttp(request);
		return execute(session, httpRequest);
	}

	@Override
	public EnvoiElectroniqueServiceResponse upload(EnvoiElectroniqueServiceSession uploadSession, InputStream taxarchiveStream,
												   InputStream attachmentsStream) throws EnvoiElectroniqueServiceException, IOException, InterruptedException {

		// The attachment count and the attachments switch come from the application's current
		// document session, not from the arguments, and this lookup runs before the null checks;
		// the cast throws ClassCastException if that session is of another kind.
		VdDvbTaxCdSession cdSession = (VdDvbTaxCdSession) TaxmeController.getInstance().getTmoCdSession();
		
		if (uploadSession == null || taxarchiveStream == null) {
			throw new NullPointerException("invalid null argument");
		}

		EnvoiElectroniqueServiceRequest request = uploadSession.getRequest();

		// create the HTTP request
		HttpPost httpRequest = new HttpPost(EnvoiElectroniqueSpecification.formatURLEnvoi(
			hostName, EnvoiElectroniqueOperation.UPLOAD, request));

		// The stream argument alone does not decide whether attachments are sent: with attachments
		// disabled or zero documents in the container, attachmentsStream is never used.
		int numberOfAttachments = cdSession.openDocumentStore().getAttachmentsContainer().getDocs().size();
		
		// create the HTTP request entity
		MultipartEntityBuilder builder = getMultipartEntityBuilder(taxarchiveStream, request);
		
		// si les annexes sont activées et que le conteneur d'annexes n'est pas vide, on les ajoute à l'envoi
		if(cdSession.isAttachmentsEnabled() && numberOfAttachments > 0) {
			// The builder keeps a reference to the stream and reads it only when the entity is
			// written during execute, which is why the debug copy below drains the stream and then
			// calls reset() on it.
			builder.addBinaryBody("file-pj-input", attachmentsStream, ContentType.create("application/zip"), "pj.zip");

			if (TaxmeConfig.isDebugEnabled()) {
				createLocalCopy(attachmentsStream);
			}
		}

		// With receipts enabled, the tax-post field is added here and the response handler checks
		// the same flag to decide whether to look for AR.pdf.
		if(VdDvbTaxCdSession.ACCUSE_RECEPTION_ENABLED) {
			builder.addTextBody("tax-post", request.getTaxPost(), ContentType.TEXT_PLAIN);
		}

		// build the (multi-part) request entity
		HttpEntity entity = builder.build();
		httpRequest.setEntity(entity);

		// execute the request
		return execute(uploadSession, httpRequest);
	}

	/**
	 * Drains attachmentsStream into memory, writes it as pj.zip under the configured user folder
	 * in the home directory (replacing any earlier copy), then calls reset() on the stream. Any
	 * IOException or ConfigurationException is only logged, and the upload continues.
	 */
	private void createLocalCopy(InputStream attachmentsStream) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			IOUtils.copy(attachmentsStream, baos);
			byte[] bytes = baos.toByteArray();
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			Path zipFile = Paths.get(System.getProperty("user.home"), VersionUtil.loadVersionConfig().getUserFolder(), "pj.zip");
			// Creates the user folder on first use; Files.copy would fail on a missing parent
			// directory.
			Files.createDirectories(zipFile.getParent());
			Files.copy(bais, zipFile, StandardCopyOption.REPLACE_EXISTING);
			attachmentsStream.reset();
			bais.reset();
		} catch (IOException | ConfigurationException e) {
			LOG.error("Failed to persist barcode on disk", e);
		}
	}

	/**
	 * Fields common to every upload: the provider value and tax year as text, the client version
	 * barcode, the operating system name and version from system properties, and the return
	 * archive as di.zip under the file-input part.
	 */
	private MultipartEntityBuilder getMultipartEntityBuilder(InputStream taxarchiveStream, EnvoiElectroniqueServiceRequest request) {
		return MultipartEntityBuilder.create()
    		.setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
    		.setBoundary(null) // null -> utilise le boundary par défaut
    		.setCharset(StandardCharsets.UTF_8)
    		.addTextBody("provider", String.valueOf(3), ContentType.TEXT_PLAIN)
    		.addTextBody("control-code", request.getControlCode(), ContentType.TEXT_PLAIN)
    		.addTextBody("tax-payer", request.getTaxPayer(), ContentType.TEXT_PLAIN)
    		.addTextBody("provider-version", TaxmeConfig.getApplicationVersionBarcode(), ContentType.TEXT_PLAIN)
    		.addTextBody("tax-year", String.valueOf(request.getTaxYear()), ContentType.TEXT_PLAIN)
    		.addTextBody("os", System.getProperty("os.name"), ContentType.TEXT_PLAIN)
    		.addTextBody("os-version", System.getProperty("os.version"), ContentType.TEXT_PLAIN)
			.addBinaryBody("file-input", taxarchiveStream, ContentType.create("application/zip"), "di.zip");
	}
	
	
	/**
	 * Both overwrite answers build their URL from the session's original request and send no body.
	 */
	@Override
	public EnvoiElectroniqueServiceResponse confirmOverwrite(EnvoiElectroniqueServiceSession session)
			throws EnvoiElectroniqueServiceException, IOException, InterruptedException {
		return executeSimpleGet(session, EnvoiElectroniqueOperation.CONFIRM_OVERWRITE);
	}

	@Override
	public EnvoiElectroniqueServiceResponse cancelOverwrite(EnvoiElectroniqueServiceSession session)
			throws EnvoiElectroniqueServiceException, IOException, InterruptedException {
		return executeSimpleGet(session, EnvoiElectroniqueOperation.CANCEL_OVERWRITE);
	}

	/**
	 * Simple version: GET is used, no parameters are sent to the server
	 */
	private EnvoiElectroniqueServiceResponse executeSimpleGet(EnvoiElectroniqueServiceSession session, EnvoiElectroniqueOperation operation)
			throws EnvoiElectroniqueServiceException, IOException, InterruptedException {

		// Assertions run only with -ea; without them, execute still rejects a null session.
		assert session != null && operation != null;

		return execute(session, 
				new HttpGet(EnvoiElectroniqueSpecification.formatURLEnvoi(
						hostName, operation, session.getRequest())));
	}

	/**
	 * Executes the given request with the given session handle.
	 * 
	 * This methods takes care to abort a running request in case an interrupt is issued.
	 * 
	 * @param session the session handle
	 * @param httpRequest the HTTP request
	 * @return a non {@code null} service response instance
	 */
	private EnvoiElectroniqueServiceResponse execute(final EnvoiElectroniqueServiceSession session, final HttpRequestBase httpRequest)
			throws EnvoiElectroniqueServiceException, IOException, InterruptedException {

		assert httpRequest != null;

		// Only sessions of this package's HTTP type carry a connection manager. A disposed session
		// is refused because EnvoiElectroniqueSessionHttp.dispose shuts that manager down.
		if (session == null) {
			throw new NullPointerException("Session handle cannot be null");
		} else if (session instanceof EnvoiElectroniqueSessionHttp == false) {
			throw new IllegalArgumentException("Illegal session handle received, only "
					+ EnvoiElectroniqueSessionHttp.class + " is supported");
		} else if (session.isDisposed()) {
			throw new IllegalArgumentException("Provided session is already disposed");
		}

		LOG.debug("Service connection: {}", httpRequest.getRequestLine());

		final EnvoiElectroniqueSessionHttp sessionHttp = (EnvoiElectroniqueSessionHttp) session;
		// A fresh single-thread executor per call lets this thread wait interruptibly on
		// Future.get while the worker blocks in the HTTP client. shutdownNow in the finally block
		// interrupts the worker and ends its thread in every outcome.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			// service request execution
			Future<EnvoiElectroniqueServiceResponse> call = executor.submit(() -> {
			  
	        // prepare HTTP client
	        HttpClient client = HttpClientBuilder.create()
	            .setConnectionManager(sessionHttp.getConnectionManager())
	            .build();

	        // execute request (this methods blocks until the response is completely received)
	        return client.execute(httpRequest, new ServiceResponseHandler(session));
			});

			// wait for response AND propagate exceptions
			return call.get();

		} catch (ExecutionException e) {

			// The worker's exception arrives wrapped in ExecutionException, and each known type is
			// rethrown as itself so callers see the declared exceptions.
			final Throwable cause = e.getCause();
			if (cause instanceof Error) {
				// rethrow error
				throw (Error) cause;
			} else if (cause instanceof InterruptedException) {
				throw (InterruptedException) cause;
			} else if (cause instanceof IOException) {
				// Example: the handler wraps a failed XML parse as
				// IOException(EnvoiElectroniqueServiceException), because handleResponse may only
				// throw IOException. This branch unwraps it back into
				// EnvoiElectroniqueServiceException.
				final Throwable ioCause = cause.getCause();
				if (ioCause instanceof EnvoiElectroniqueServiceException) {
					// EnvoiElectroniqueServiceException must be handled separately
					throw (EnvoiElectroniqueServiceException) ioCause;
				} else {
					throw (IOException) cause;
				}
			} else if (cause instanceof RuntimeException) {
				// rethrow any runtime exception (that is not an error)
				throw (RuntimeException) cause;
			} else {
				// wrap any undeclared checked exception in RuntimeException
				throw new RuntimeException("Undeclared throwable", cause);
			}

		} catch (InterruptedException e) {
			// Interrupting the waiting thread aborts the request so that the worker's blocking I/O
			// ends. The InterruptedException is then rethrown unchanged.
			try {
				// stop HTTP execution
				httpRequest.abort();
			} catch (UnsupportedOperationException e1) {
				// abort not supported; ignored
			}
			throw e;
		} finally {
			executor.shutdownNow();
		}
	}

	/**
	 * Response handler that consumes a zipped stream and creates the corresponding {@link EnvoiElectroniqueServiceResponse}
	 * object to return. The received response is assumed to be a ZIP archive that contains the
	 * response XML and, if acknowledgements of receipt are enabled, the receipt PDF.
	 */
	public static class ServiceResponseHandler implements ResponseHandler<EnvoiElectroniqueServiceResponse> {

		/**
		 * Passed to loadXML so that the parsed response is tied to the session that made the
		 * request.
		 */
		private final EnvoiElectroniqueServiceSession session;
		/**
		 * Defaults to true, so the receipt is opened in the desktop viewer unless
		 * setOpenPdfReader(false) is called before the response is handled.
		 */
		private boolean openPdfReader = true;
		
		ServiceResponseHandler(EnvoiElectroniqueServiceSession session) {
			assert session != null;
			this.session = session;
		}

		@Override
		public EnvoiElectroniqueServiceResponse handleResponse(HttpResponse httpResponse) throws IOException {

			StatusLine statusLine = httpResponse.getStatusLine();
			final int httpCode = statusLine.getStatusCode();

			LOG.debug("Response received from server: {} {} {}",
					statusLine.getProtocolVersion(), httpCode, statusLine.getReasonPhrase());

			// check HTTP status code (server must return 200 OK)
			if (httpCode != 200) {
				throw new ServiceUnavailableException("HTTP service returned non-OK code: " + httpCode);
			}

			// HTTP entity will be null if the server returned no response
			HttpEntity uploadResult = httpResponse.getEntity();
			if (uploadResult == null) {
				throw new IOException("No http entity in response");
			}
			
			// Both branches unpack the archive the same way; only the receipt branch also stores
			// AR.pdf.
			if(!VdDvbTaxCdSession.ACCUSE_RECEPTION_ENABLED) {
				return processResponseNoReceipt(uploadResult);
			} else {
				return processResponseWithReceipt(uploadResult);
			}
		}

		private EnvoiElectroniqueServiceResponse processResponseWithReceipt(HttpEntity uploadResult) throws IOException {
			ZipInputStream resultIs = new ZipInputStream(uploadResult.getContent());
			
			Map<String, byte[]> extractedFiles = extractFilesFromZip(resultIs); 
			
			// An archive with no entries is refused. A non-empty archive is accepted here even
			// without diResponse.xml.
			if (extractedFiles.keySet().isEmpty()) {
      	throw new IOException("Response is empty");
      }
    	
			// A missing AR.pdf is not an error; only the response XML is parsed in every case.
			if (extractedFiles.keySet().contains(AR_PDF)) {
				String saveDir = TaxmeConfig.getSaveDir().getAbsolutePath();
				File saveReceiptDir = new File(saveDir + File.separator + RECEIPT_DIR);
				if (!saveReceiptDir.exists())
					saveReceiptDir.mkdirs();
				LocalDateTime now = LocalDateTime.now();
				String dateTime = dtf.format(now);
				// The name joins AR_, the taxpayer number and the local time formatted by dtf, so
				// receipts saved in different seconds get different files.
				String fileName = "AR_" + 
						VdUtil.getTaxpayerNumber() + "_" + dateTime +".pdf";
		
				File receipt = new File(saveDir + File.separator + RECEIPT_DIR + File.separator + fileName);
				try {
					// FileUtils creates any missing parent folders. A FileNotFoundException is
					// rethrown as a plain IOException.
					FileUtils.writeByteArrayToFile(receipt, extractedFiles.get(AR_PDF));
				} catch (FileNotFoundException e) {
					throw new IOException(e);
				}
				// A failure to open the viewer is only logged, since the receipt was already
				// written.
				if (openPdfReader) {
					try {
						Desktop.getDesktop().open(receipt);
					} catch (Exception e) {
						LOG.warn("Could not open receipt PDF {}", receipt, e);
					}
				}
			}
			try {
        // Parse errors are wrapped in IOException to pass through ResponseHandler, and execute
        // unwraps them again.
        InputStream is = new ByteArrayInputStream(extractedFiles.get(DI_RESPONSE_XML));
				return EnvoiElectroniqueServiceResponse.loadXML(session, is);
			} catch (EnvoiElectroniqueServiceException e) {
				throw new IOException(e);
			}
		}
		
		private EnvoiElectroniqueServiceResponse processResponseNoReceipt(HttpEntity uploadResult) throws IOException {
			ZipInputStream resultIs = new ZipInputStream(uploadResult.getContent());
			
			Map<String, byte[]> extractedFiles = extractFilesFromZip(resultIs); 
			
			if (extractedFiles.keySet().isEmpty()) {
      	throw new IOException("Response is empty");
      }
    	
			try {
        InputStream is = new ByteArrayInputStream(extractedFiles.get(DI_RESPONSE_XML));
				return EnvoiElectroniqueServiceResponse.loadXML(session, is);
			} catch (EnvoiElectroniqueServiceException e) {
				throw new IOException(e);
			}

		}

		/**
		 * Buffers every entry in memory, keyed by its name in the archive; a repeated name keeps
		 * the bytes of the last such entry. The byte-by-byte read loop ends at -1, which
		 * ZipInputStream returns at the end of the current entry, not of the whole archive.
		 */
		private static Map<String, byte[]> extractFilesFromZip(ZipInputStream resultIs) throws IOException {
			ZipEntry ze = null;   
			Map<String, byte[]> extraxtedFiles = new HashMap<>();
    	while ((ze = resultIs.getNextEntry()) != null) {
    		LOG.info("Unzipping "+ze.getName());    		
    		ByteArrayOutputStream fout = new ByteArrayOutputStream();
    		for( int c = resultIs.read(); c != -1; c = resultIs.read() ) {
    				fout.write(c);
    		}
    		resultIs.closeEntry();
    		fout.close();
    		extraxtedFiles.put(ze.getName(), fout.toByteArray());
    	}

    	resultIs.close();
    	return extraxtedFiles;
		}

		/**
		 * Takes effect only if it is called before handleResponse processes a receipt.
		 */
		public void setOpenPdfReader(boolean openPdfReader) {
			this.openPdfReader = openPdfReader;
		}
	}

	/**
	 * DateTimeFormatter is immutable, so this one static instance serves every handler.
	 */
	static private final DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
}
