package ch.fendenix.tax.vd.envoi;

import ch.fendenix.stubs.vdenvoi.VdEnvoiStandIn;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.vd.VdTestApplication;
import ch.fendenix.tax.vd.engine.expertdisplay.VdBarcodeGenerator;
import ch.fendenix.tax.vd.envoi.EnvoiElectroniqueOperation.OperationStatus;
import ch.fendenix.tax.vd.envoi.mocked.EnvoiElectroniqueServiceMocked;
import ch.fendenix.tax.vd.presentation.cd.VdDvbTaxCdSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.sun.net.httpserver.HttpsServer;

import junit.framework.TestCase;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The electronic submission as EnvoiElectroniqueAction joins it (barcode, di.zip of
 * TaxarchiveToStreamTask, the request, the service of envoi.env, EnvoiElectroniqueUploadTask), with
 * the user's answers given by the test: the application's mocked service and the HTTPS client
 * against the deposit service stand-in (its certificate is the bundled addi.crt and the trust store
 * of the test JVM).
 */
public class EnvoiElectroniqueTest extends TestCase {

	/** The server messages shown to the user and the answer to the overwrite question. */
	private static class User implements UploadUserCallbackHandler {
		/**
		 * Messages are kept in the order shown; the tests read the first one at index 0.
		 */
		final List<OperationStatus> shown = new ArrayList<>();
		final List<String> bodies = new ArrayList<>();
		final boolean replace;
		int asked;

		User(boolean replace) {
			this.replace = replace;
		}

		@Override
		public void showMsg(EnvoiElectroniqueServiceResponse response) {
			shown.add(response.getStatus());
			bodies.add(response.getMsgBody());
		}

		@Override
		public boolean showConfirmMsg(EnvoiElectroniqueServiceResponse loginResponse) {
			asked++;
			return replace;
		}
	}

	private VdDvbTaxCdSession session;

	@Override
	protected void setUp() throws Exception {
		VdTestApplication.start();
	}

	@Override
	protected void tearDown() throws Exception {
		TaxmeConfig.setValue(Environment.ENV_KEY, "mocked");
	}

	private User submit(String taxPayer, String controlCode) throws Exception {
		return submit(taxPayer, controlCode, true);
	}

	/**
	 * Barcode and archive share one timestamp. The archive length goes to the upload task
	 * alongside its stream.
	 */
	private User submit(String taxPayer, String controlCode, boolean replace) throws Exception {
		long timestamp = System.currentTimeMillis();
		byte[] barcode = session.generateBarcode(new VdBarcodeGenerator(timestamp)).getData();
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		new TaxarchiveToStreamTask(archive, session.getDataModel(), barcode, timestamp).run(new NullProgressMonitor());

		User user = new User(replace);
		EnvoiElectroniqueServiceRequest request = new EnvoiElectroniqueServiceRequest(3, controlCode, taxPayer, 2017);
		try {
			new EnvoiElectroniqueUploadTask(user, EnvoiElectroniqueConfiguration.getService(2017), request,
				new ByteArrayInputStream(archive.toByteArray()), null, archive.size(), 0).run(new NullProgressMonitor());
		} catch (InterruptedException e) {
			// the user did not replace the deposit (the action ends quietly)
			assertFalse(replace);
		}
		return user;
	}

	public void testMockedService() throws Exception {
		// Clears the deposits the mocked service counted in earlier tests. Otherwise they would
		// count toward the limit of three.
		EnvoiElectroniqueServiceMocked.reset();
		TaxmeConfig.setValue(Environment.ENV_KEY, "mocked");
		session = VdTestApplication.newSalaryDeclaration(new File(VdTestApplication.newFolder(), "Muster2017.tax"), "111.111.11", "ABCD12");

		// first deposit, then a replacement the user confirms
		User user = submit("111.111.11", "ABCD12");
		assertEquals(0, user.asked);
		assertEquals(OperationStatus.OK, user.shown.get(0));
		user = submit("111.111.11", "ABCD12");
		assertEquals(1, user.asked);
		assertEquals(OperationStatus.OK, user.shown.get(0));

		// another tax payer is refused at login
		user = submit("222.222.22", "ABCD12");
		assertEquals(OperationStatus.AUTHENTICATION_FAILED, user.shown.get(0));

		// three deposits at most
		submit("111.111.11", "ABCD12");
		user = submit("111.111.11", "ABCD12");
		// The limit is reported before any overwrite question is asked.
		assertEquals(0, user.asked);
		assertEquals(OperationStatus.MAX_UPLOAD_COUNT_REACHED, user.shown.get(0));
	}

	public void testHttpServiceOfTheStandIn() throws Exception {
		File store = VdTestApplication.newFolder();
		VdEnvoiStandIn standIn = new VdEnvoiStandIn(store);
		String controlCode = standIn.issueControlCode("111.111.11", 2017);
		// Port 0 lets the system pick a free port, read back for the local host setting below.
		HttpsServer server = VdEnvoiStandIn.start(standIn, 0, new File("../stubs/vd-envoi/keys/addi.p12"), "standin".toCharArray());
		try {
			TaxmeConfig.setValue(Environment.ENV_KEY, "local");
			TaxmeConfig.setValue(Environment.LOCAL_HOST_KEY, "localhost:" + server.getAddress().getPort());
			session = VdTestApplication.newSalaryDeclaration(new File(VdTestApplication.newFolder(), "Muster2017.tax"), "111.111.11", controlCode);

			User user = submit("111.111.11", "WRONG1");
			assertEquals(OperationStatus.AUTHENTICATION_FAILED, user.shown.get(0));

			user = submit("111.111.11", controlCode);
			assertEquals(OperationStatus.OK, user.shown.get(0));
			// The first accepted deposit's reference is the taxpayer number without dots, the year
			// and the deposit number 1.
			assertTrue(user.bodies.get(0), user.bodies.get(0).contains("11111111-2017-1"));

			// the stored di.zip holds the declaration, its barcode and the recapitulation
			List<String> entries = new ArrayList<>();
			try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(new File(store, "deposits/11111111-2017/di-1.zip")))) {
				for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
					entries.add(e.getName());
				}
			}
			assertEquals("[di.pdf, di.xml, recapitulatif.pdf]", entries.toString());

			// a second deposit the user does not want to replace the first one
			user = submit("111.111.11", controlCode, false);
			assertEquals(1, user.asked);
			assertEquals(OperationStatus.CANCEL_OVERWRITE_ACK_RETURN_CODE, user.shown.get(0));
			// Refusing the replacement stores nothing, so no second archive exists.
			assertFalse(new File(store, "deposits/11111111-2017/di-2.zip").exists());
		} finally {
			server.stop(0);
		}
	}
}
