/*
 * Drives electronic submission of a JU declaration against a local upload service. setUp has
 * JuUploadStandIn issue a Code DI, starts it on the port of the configured service URL and fills a
 * fresh session with a minimal declaration. archive builds the ZIP of the declaration in memory,
 * and upload sends such an archive through a client. The tests check the archive entries,
 * acceptance and refusal by the service, status and summary PDF for an entry kept in the upload
 * history, and the app's mock client. tearDown stops the server and marks the temporary files for
 * deletion.
 */
package ch.fendenix.tax.ju.upload.cd;

import ch.fendenix.stubs.juupload.JuUploadStandIn;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.presentation.common.print.FormRendererFactory;
import ch.fendenix.tax.common.presentation.common.util.FileImageSource;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.convert.AbstractConverter;
import ch.fendenix.tax.ju.Environment;
import ch.fendenix.tax.ju.JuUtil;
import ch.fendenix.tax.ju.presentation.cd.FileSystemDataResource;
import ch.fendenix.tax.ju.presentation.cd.JuDvbTaxCdSession;
import ch.fendenix.tax.ju.presentation.cd.util.JuCdApplicationConfig;
import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.upload.ArchiveGenerationTask;
import ch.fendenix.tax.ju.upload.UploadConfiguration;
import ch.fendenix.tax.ju.upload.UploadInfo;
import ch.fendenix.tax.ju.upload.UploadServiceClient;
import ch.fendenix.tax.ju.upload.UploadServiceClientFactory;
import ch.fendenix.tax.ju.upload.UploadServiceException;
import ch.fendenix.tax.ju.upload.UploadServiceMockClient;
import ch.fendenix.tax.ju.upload.UploadServiceMockClientFactory;
import ch.fendenix.tax.ju.upload.UploadStatusDTO;
import ch.fendenix.tax.ju.upload.UploadValidationStatus;
import ch.fendenix.tax.ju.upload.ws.UploadWebServiceConfiguration;
import ch.fendenix.tax.ju.utils.NullProgressMonitor;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import junit.framework.TestCase;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Electronic submission of the JU declaration as JuUploadAction and JuUploadShowHistoryAction run
 * it, without their dialogs: the archive of the declaration (ArchiveGenerationTask), the upload
 * client the app logs in with (environment LOCAL: the web-service client of 001_ch) against the
 * stand-in upload service (upload.service.url of the tests, see the pom), the upload history.
 */
public class JuUploadTest extends TestCase {

	/**
	 * Formatted tax payer number. With the dots removed it is the 11-digit number the Code DI is
	 * issued for, and as it stands it names the archive entries.
	 */
	private static final String NO = "201.234.567.88";

	/**
	 * Temporary directory handed to JuUploadStandIn; accepted archives land under its uploads
	 * folder, and the history file is written there too.
	 */
	private File store;
	private HttpServer server;
	/**
	 * The only Code DI issued in setUp, for NO and 2023.
	 */
	private String codeDI;
	private JuDvbTaxCdSession session;

	@Override
	protected void setUp() throws Exception {
		// Configuration and data resource come before the session is created, as in the session
		// test.
		TaxmeConfig.load(JuCdApplicationConfig.CD_APP_CONFIG);
		TaxmeConfig.setDataResource(FileSystemDataResource.getInstance());
		store = Files.createTempDirectory("ju-upload").toFile();
		JuUploadStandIn standIn = new JuUploadStandIn(store);
		// The dots are stripped here, so the code is issued for the digits-only number.
		codeDI = standIn.issueCodeDI(NO.replace(".", ""), 2023);
		// the port of upload.service.url (system property of the tests, see the pom)
		server = JuUploadStandIn.start(standIn, new UploadWebServiceConfiguration(ApplicationConfig.getInstance()).getServiceURL().getPort());

		// A fresh session per test, so the upload of one test leaves no data in the next one's
		// model.
		session = new JuDvbTaxCdSession();
		session.login(new CDAuthenticationData(""));
		set("Stammdaten.Declaration.NoContribuable", NO);
		set("Stammdaten.Monsieur.Nom", "Membrez");
		set("Stammdaten.Monsieur.Prenom", "Anne");
		set("Stammdaten.Monsieur.EtatCivil", Long.valueOf(1));
		set("Einkommen.AutresRevenus", Long.valueOf(65000));
		set("Televersement.Type", "WITH_CODE_DI");
	}

	@Override
	protected void tearDown() throws Exception {
		// A delay of 0 stops the server at once without waiting for exchanges still in progress.
		server.stop(0);
		// Files.walk lists each directory before its contents, and deleteOnExit removes files in
		// reverse order of registration, so at exit the files go before their directories; nothing
		// is deleted while the JVM runs.
		for (File f : Files.walk(store.toPath()).map(p -> p.toFile()).toArray(File[]::new)) {
			f.deleteOnExit();
		}
	}

	/**
	 * Same as the session test: a touched ModelItemDTO in a one-entry map per call to update.
	 */
	private void set(String dmk, Object value) {
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		session.update(Collections.singletonMap(dmk, item), true);
	}

	/** The archive of the declaration as JuUploadAction builds it for the Code DI. */
	private ArchiveGenerationTask archive(ByteArrayOutputStream out, String code) throws Exception {
		// The summary values for the current time and this code go into the model first, so the
		// archive built below comes from a model that already holds them.
		session.update(JuUtil.createSummaryPrintValues(Instant.now(), code), true);
		// French localization over the session's own data model.
		AbstractConverter.ConverterContext ctx = new AbstractConverter.ConverterContext(
			LocalizationHelper.newInstance(Locale.FRENCH), session.getDataModel(), null);
		// UploadInfo carries the Code DI and the app's system info into the archive.
		UploadInfo info = UploadInfo.newBuilder(session.getDataModel(), null).withCodeDI(code)
			.withSystemInfo(JuCdApplicationConfig.getSystemInfo()).build();
		// The task writes the whole archive into out; the remaining arguments are left null or
		// empty in these tests.
		ArchiveGenerationTask task = new ArchiveGenerationTask(session, ctx, new FileImageSource(new File(TaxmeConfig.getImageDir())),
			out, info, null, null, Collections.emptyList(), null);
		// Runs in the calling thread, so out is complete and getDigest is set when it returns.
		task.run(new NullProgressMonitor());
		return task;
	}

	/**
	 * Builds a new archive on every call and passes it to uploadWithCodeDI with the client's tax
	 * payer number, year and the archive's digest; it returns the GUID of the upload.
	 */
	private UUID upload(UploadServiceClient client, String code) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ArchiveGenerationTask task = archive(out, code);
		return client.uploadWithCodeDI(new MonitoredDataSource(null, out.toByteArray(), client.getNumeroContribuable(),
			client.getYear(), task.getDigest()), code);
	}

	/** JuUploadAction uploads only in navigation state 1 or 2; this declaration lacks the address. */
	public void testIncompleteDeclarationNotUploaded() {
		// Navigation state of the overview page, which sums up the state of the declaration.
		int state = session.getWizardDisplayInfo("Uebersicht").getNavigationDTO().getState();
		// JuUploadAction uploads only in the OK and WARNING states; the declaration here is in
		// neither, because the address is missing.
		assertTrue("state " + state, state != ModelItemDTO.STATE_OK && state != ModelItemDTO.STATE_WARNING);
	}

	public void testUploadWithCodeDI() throws Exception {
		// Logs in through the factory, which under environment LOCAL gives the web-service client
		// talking to the server started in setUp.
		UploadServiceClient client = UploadServiceClientFactory.login(NoContribuable.parse(NO), 2023);
		// Nothing is validated for this number and year before the first upload; after it, the
		// flag turns true.
		assertFalse(client.isValidationPerformed());
		// the Code DI dialog asks again for a code the service did not issue
		assertFalse(client.isCodeDIValid("ABCDEFGHJ"));
		// Only the code issued in setUp is valid for this number and year.
		assertTrue(client.isCodeDIValid(codeDI));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ArchiveGenerationTask task = archive(out, codeDI);
		Set<String> entries = new HashSet<>();
		// Reads back only the entry names from the in-memory ZIP.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				entries.add(e.getName());
			}
		}
		// declaration PDF, data file, barcode values, info.json (no justificatif asked for: no PJListRequest.pdf)
		assertEquals(new HashSet<>(java.util.Arrays.asList(NO + ".pdf", NO + ".tax", NO + ".xml", "info.json")), entries);
		// The digest is a string of 64 characters, and the same value goes to the service with the
		// archive.
		assertEquals(64, task.getDigest().length());

		UUID guid = client.uploadWithCodeDI(new MonitoredDataSource(null, out.toByteArray(), client.getNumeroContribuable(),
			client.getYear(), task.getDigest()), codeDI);
		// JuUploadStandIn keeps each accepted archive under uploads, named by the returned GUID.
		assertTrue(new File(store, "uploads/" + guid + ".zip").isFile());
		assertTrue(client.isValidationPerformed());

		// a second upload of the same year is refused by the service
		try {
			// A fresh archive with the same Code DI is refused by throwing
			// AlreadySubmittedException.
			upload(client, codeDI);
			fail("second upload accepted");
		} catch (ch.fendenix.tax.ju.upload.AlreadySubmittedException expected) {
			// ok
		}
	}

	public void testUploadHistoryStatus() throws Exception {
		UploadServiceClient client = UploadServiceClientFactory.login(NoContribuable.parse(NO), 2023);
		UUID guid = upload(client, codeDI);

		File historyFile = new File(store, "history.dat");
		// The temporary directory is new, so loadHistory starts from a file that does not exist
		// yet.
		UploadHistory history = UploadHistory.loadHistory(historyFile);
		history.addEntry(new UploadHistoryEntry(guid, client.getNumeroContribuable(), Instant.now(),
			UploadConfiguration.UploadType.WITH_CODE_DI, new ExpertDisplayInfoDTO[] { session.getExpertDisplayInfo("Synthese", Locale.FRENCH, ExpertDisplayInfoDTO.MODE_PRINT) }));
		// Writes the history to history.dat; the entry holds the GUID and the summary display of
		// the declaration.
		history.persist();

		// Loaded again from the file, so the entry checked has made the round trip through persist
		// and load.
		UploadHistoryEntry entry = UploadHistory.loadHistory(historyFile).getHistory(client.getNumeroContribuable()).iterator().next();
		assertEquals(guid, entry.getGuid());
		// Status is asked of the service by GUID; one GUID gives one status.
		List<UploadStatusDTO> statuses = client.getUploadStatus(Collections.singleton(entry.getGuid()));
		assertEquals(1, statuses.size());
		assertEquals(UploadValidationStatus.VALIDATED_WITH_CODE_DI, statuses.get(0).getValidationStatus());
		assertEquals(codeDI, statuses.get(0).getDeclarationCode());

		// the summary PDF of "Afficher la synthèse" (JuUploadShowHistoryAction.openSummary), before the viewer opens it
		FormRendererConfiguration config = JuUtil.newPrintConfiguration();
		// The summary page is set up from the Code DI in the service's status and the timestamp
		// stored in the history entry, not from the session.
		JuUtil.prepareSummaryPagePrint(config, statuses.get(0).getDeclarationCode(), entry.getPdfTimestamp());
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		// The display DTOs saved in the history entry are rendered with the session's data model
		// into an in-memory PDF.
		FormRendererFactory.createRenderEngine(config, 0, new AbstractConverter.ConverterContext(LocalizationHelper.newInstance(Locale.FRENCH),
			session.getDataModel(), null), new FileImageSource(new File(TaxmeConfig.getImageDir())))
			.render(Arrays.asList(entry.getSummaryExpertDisplayDTOs()), pdf);
		// PDFBox extracts the text so the test can check that both the Code DI and the formatted
		// number appear.
		try (PDDocument doc = PDDocument.load(pdf.toByteArray())) {
			String text = new PDFTextStripper().getText(doc);
			assertTrue(text, text.contains(codeDI) && text.contains(NO));
		}

		// "Valider sur le portail": the page handed to the browser
		assertEquals("http://localhost:8095/juratax/validation?contribuable=20123456788&guid=" + guid + "&type=2",
			client.getValidationURL(client.getNumeroContribuable(), guid, UploadConfiguration.UploadType.WITH_CODE_DI).toExternalForm());
	}

	/** environment=MOCKED: the app's own mock client instead of the web service. */
	public void testMockedEnvironment() throws Exception {
		UploadServiceMockClientFactory factory = new UploadServiceMockClientFactory();
		// For LOCAL the mock factory gives null, leaving that environment to the web-service
		// client.
		assertNull(factory.login(Environment.LOCAL, NoContribuable.parse(NO), 2023));
		UploadServiceClient client = factory.login(Environment.MOCKED, NoContribuable.parse(NO), 2023);
		// Under MOCKED the client is not the web-service client, so no request reaches the local
		// server.
		assertFalse(client instanceof ch.fendenix.tax.ju.upload.ws.UploadWebServiceClient);
		// The mock takes a Code DI that setUp never issued, and reports it validated right after
		// the upload.
		UUID guid = upload(client, "JVJ-K3R-5A4");
		assertTrue(client.isValidationPerformed());
		assertEquals(UploadValidationStatus.VALIDATED_WITH_CODE_DI,
			client.getUploadStatus(Collections.singleton(guid)).get(0).getValidationStatus());
		// the mock's simulated failure
		UploadServiceClient failing = factory.login(Environment.MOCKED, UploadServiceMockClient.FAIL_NUMBER, 2023);
		// The client logged in with FAIL_NUMBER fails the upload with UploadServiceException.
		try {
			upload(failing, "JVJ-K3R-5A4");
			fail("simulated error not thrown");
		} catch (UploadServiceException expected) {
			// the upload action offers the error report
		}
	}
}
