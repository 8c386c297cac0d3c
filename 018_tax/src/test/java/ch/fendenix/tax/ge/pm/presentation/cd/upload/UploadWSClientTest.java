/*
 * Runs a SOUMISSION release end to end: the upload forms' PDF, the barcode and one annual-accounts
 * PDF go through UploadWSClient to a local TeleDeclarationStandIn service on a free port, and the
 * answer is checked either as a success carrying an encrypted summary PDF or as a refusal with a
 * translated message. setUp saves a fresh declaration in target/test-upload before each test.
 * standIn must run before soumission, because it sets the service URL the client uses. The last
 * test needs no service and only checks the messages for every upload error code.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.util.PrintUtilCD;
import ch.fendenix.tax.common.presentation.common.print.PrintUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pm.engine.expertdisplay.GeBarcodeGenerator;
import ch.fendenix.tax.ge.pm.envoi.ReleaseMode;
import ch.fendenix.tax.ge.pm.justificatifs.UploadedDocumentType;
import ch.fendenix.tax.ge.pm.presentation.cd.DataResourceImpl;
import ch.fendenix.tax.ge.pm.presentation.cd.GeDvbTaxCdSession;
import ch.fendenix.tax.ge.pm.presentation.cd.justificatifs.FSDocumentStore;
import ch.fendenix.tax.ge.pm.transfer.utils.BarcodeConfiguration;
import ch.fendenix.tax.ge.pm.transfer.utils.BarcodeProfile;
import ch.fendenix.tax.ge.pm.utils.GeConstants;
import ch.fendenix.tax.ge.pm.utils.SharedUtils;
import ch.ge.afc.ael.fo.teledeclaration.pm.EnumCodeErreurTeleversement;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import junit.framework.TestCase;

import org.eclipse.core.runtime.NullProgressMonitor;

import stubs.ge.teledeclaration.TeleDeclarationStandIn;

/**
 * A release in mode SOUMISSION as ReleaseAction and UploadTask do it: the upload PDF and barcode XML of
 * the declaration, with an attachment, sent encrypted through UploadWSClient to the tele-declaration
 * stand-in, which answers with the summary PDF (encrypted with the session key) or an error code.
 */
public class UploadWSClientTest extends TestCase {

	private File dir;

	private GeDvbTaxCdSession session;

	/** Starts a stand-in accepting the given tax year and points the app at it. */
	private static void standIn(int periode) throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket is closed again before the service
		// starts, so the service can bind that port itself.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("teledeclaration.port", String.valueOf(port));
		System.setProperty("teledeclaration.periode.pm", String.valueOf(periode));
		System.setProperty("teledeclaration.keys", "../stubs/ge-teledeclaration/keys");
		TeleDeclarationStandIn.main(new String[0]);
		TaxmeConfig.setValue("televersement.web.service.url", "http://localhost:" + port + "/teledeclaration/pm?wsdl");
	}

	@Override
	protected void setUp() throws Exception {
		TaxmeConfig.load(new File("config/cd/app-config.properties"));
		TaxmeConfig.setDataResource(new DataResourceImpl());
		dir = new File("target/test-upload");
		dir.mkdirs();
		session = new GeDvbTaxCdSession();
		session.login(new CDAuthenticationData(""));
		set("Selection.TypeDeclaration", 1L);
		set("Declaration.Form1.RaisonSociale", "Horlogerie du Rhône SA");
		set("Declaration.Form1.NumeroContribuable", "060123456");
		set("Declaration.Form1.CodeDeclaration", "12-345-678 ABC");
		set("Declaration.Form2.ResultatFiscalICC", 250000L);
		File taxFile = new File(dir, "release.tax");
		// Deleted first so the store opened from this file starts without documents from an
		// earlier run.
		taxFile.delete();
		session.setFile(taxFile);
		session.save();
	}

	private void set(String dmk, Object value) {
		Map<String, ModelItemDTO> values = new HashMap<>();
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		values.put(dmk, item);
		session.update(values, false);
	}

	private UploadResultDTO soumission(UploadRequest request) throws Exception {
		// The same timestamp goes into the printed PDF and into the barcode, so both parts of one
		// submission carry the request's timestamp.
		long timestamp = request.getTimestamp();
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		PrintUtil.print(session, PrintUtilCD.newPrintRequest()
			.withFormKeys(SharedUtils.getUploadFormKeys(session))
			.withConfiguration(GeConstants.newPrintConfiguration().withTimestamp(timestamp)), pdf, true);
		byte[] barcode = session.generateBarcode(
			new GeBarcodeGenerator(false, timestamp, ReleaseMode.SOUMISSION, true)).getData();
		try (FSDocumentStore store = session.openDocumentStore()) {
			// The store is kept in the tax file, and adding bilan.pdf a second time would be
			// refused as a duplicate, so it is added only when no document is stored yet.
			if (store.getIndex().getDocs().isEmpty()) {
				File bilan = new File(dir, "bilan.pdf");
				Document document = new Document();
				PdfWriter.getInstance(document, new FileOutputStream(bilan));
				document.open();
				document.add(new Paragraph("Bilan 2025"));
				document.close();
				Path path = bilan.toPath();
				store.addFile(path, UploadedDocumentType.COMPTES_ANNUELS, "Bilan 2025");
			}
			// Called inside the try so the store is still open while the client uses it.
			return new UploadWSClient().upload(new NullProgressMonitor(), request, null, barcode, pdf.toByteArray(), store);
		}
	}

	public void testSoumissionAvecPageDeSynthese() throws Exception {
		standIn(2025);
		UploadRequest request = UploadRequest.build(new BarcodeConfiguration(BarcodeProfile.CD, ReleaseMode.SOUMISSION)
			.withAttachments(true), session.getDataModel());
		UploadResultDTO result = soumission(request);
		assertTrue(result.getUserErrorMsg(), result.isSuccess());

		// the summary page comes encrypted with the session key of the request
		Cipher cipher = request.getCryptoSession().getCipher();
		// The cipher from the request's own crypto session is switched to decryption, so the
		// answer is read with the key created for this request.
		request.getCryptoSession().initCipher(cipher, Cipher.DECRYPT_MODE);
		byte[] synthese = cipher.doFinal(result.getContent());
		// ISO-8859-1 maps each byte to one char, so the first five bytes are compared exactly with
		// the PDF header.
		assertEquals("%PDF-", new String(synthese, 0, 5, StandardCharsets.ISO_8859_1));

		// stored under the code déclaration with its control code, listed in the history
		UploadResultStore store = UploadResultStore.getInstance(new File(dir, "televersement").toPath());
		Path page = store.save(synthese, request.getTaxPayerNumber(), request.getCompanyName(),
			request.getCodeDeclaration(), request.getTimestamp());
		// For this declaration the file name starts with the year 2025, the taxpayer number
		// 060123456 and Horl from the company name, joined by hyphens and an underscore.
		assertTrue(page.getFileName().toString().startsWith("2025-060123456-Horl_"));
		// getHistory is keyed by the code déclaration, so the page saved under 12-345-678 ABC must
		// appear in it.
		assertTrue(store.getHistory(request.getCodeDeclaration()).stream().anyMatch(e -> e.getFile().equals(page)));
	}

	public void testRefusDuServiceAvecSonMessage() throws Exception {
		// a service that takes only 2024 refuses the 2025 declaration with ERR_CONTROLE_METIER
		standIn(2024);
		UploadResultDTO result = soumission(UploadRequest.build(
			new BarcodeConfiguration(BarcodeProfile.CD, ReleaseMode.SOUMISSION), session.getDataModel()));
		assertFalse(result.isSuccess());
		assertEquals(Messages.translate("label.upload.error.enum.metier"), result.getUserErrorMsg());
	}

	public void testUnMessagePourChaqueCodeDErreur() {
		for (EnumCodeErreurTeleversement code : EnumCodeErreurTeleversement.values()) {
			// Both extra arguments are null, so the message depends on the code alone.
			String message = UploadResultDTO.resolveErrorMessage(code, null, null);
			// OK is the success code and the only one expected to have no message.
			if (code == EnumCodeErreurTeleversement.OK) {
				assertNull(message);
			} else {
				assertNotNull(code.name(), message);
				assertFalse(code + ": " + message, message.startsWith("!"));
			}
		}
	}
}
