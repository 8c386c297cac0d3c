/*
 * Checks, on a saved GE PM declaration, which supporting document types the model requires and how
 * FSDocumentStore accepts, refuses, removes and edits attached PDFs. setUp logs in a fresh
 * GeDvbTaxCdSession, which set fills. The store is opened from the session only after the tax file
 * is saved, and it is reopened at the end to read back what the first store kept.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.justificatifs;

import ch.fendenix.tax.common.presentation.bd.cd.CDAuthenticationData;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pm.justificatifs.RequiredDocument;
import ch.fendenix.tax.ge.pm.justificatifs.RequiredDocumentType;
import ch.fendenix.tax.ge.pm.justificatifs.RequiredDocumentsByCategory;
import ch.fendenix.tax.ge.pm.justificatifs.UploadedDocumentType;
import ch.fendenix.tax.ge.pm.presentation.cd.DataResourceImpl;
import ch.fendenix.tax.ge.pm.presentation.cd.GeDvbTaxCdSession;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import junit.framework.TestCase;

/**
 * The supporting documents of a saved declaration as the documents dialog keeps them: the required ones
 * computed from the model, the PDFs added inside the tax file with the coded limits.
 */
public class FSDocumentStoreTest extends TestCase {

	private File dir;

	private GeDvbTaxCdSession session;

	@Override
	protected void setUp() throws Exception {
		TaxmeConfig.load(new File("config/cd/app-config.properties"));
		TaxmeConfig.setDataResource(new DataResourceImpl());
		dir = new File("target/test-justificatifs");
		dir.mkdirs();
		session = new GeDvbTaxCdSession();
		session.login(new CDAuthenticationData(""));
	}

	private void set(String dmk, Object value) {
		Map<String, ModelItemDTO> values = new HashMap<>();
		ModelItemDTO item = new ModelItemDTO(value);
		item.setTouched();
		values.put(dmk, item);
		session.update(values, false);
	}

	/**
	 * Writes a one-page PDF whose only text is its file name, so the pieces differ in content and
	 * the duplicate check cannot match two of them.
	 */
	private Path pdf(String name) throws Exception {
		File file = new File(dir, name);
		Document document = new Document();
		PdfWriter.getInstance(document, new FileOutputStream(file));
		document.open();
		document.add(new Paragraph(name));
		document.close();
		return file.toPath();
	}

	public void testJustificatifsRequisEtJoints() throws Exception {
		set("Selection.TypeDeclaration", 1L);
		set("Declaration.Form1.NombreEmployes", 12L);
		// An EnumSet, so a type required in several categories counts once and the comparison
		// ignores order.
		Set<RequiredDocumentType> required = EnumSet.noneOf(RequiredDocumentType.class);
		for (RequiredDocumentsByCategory category
			: RequiredDocumentsByCategory.resolveAll(session.getDataModel(), session.getLogicModel())) {
			for (RequiredDocument doc : category.getDocs()) {
				required.add(doc.getDocType());
			}
		}
		// Declaration type 1 with 12 employees yields exactly the annual accounts and the salary
		// certificates; an extra or missing type fails the equality.
		assertEquals(EnumSet.of(RequiredDocumentType.COMPTES_ANNUELS_SA, RequiredDocumentType.CERT_DE_SALAIRE_SA), required);

		File taxFile = new File(dir, "justificatifs.tax");
		// Deleted first so save starts from a new file rather than one left by an earlier run in
		// the same folder.
		taxFile.delete();
		session.setFile(taxFile);
		session.save();
		try (FSDocumentStore store = session.openDocumentStore()) {
			// Sized one over the limit so pieces[1] to pieces[MAX_FILE_COUNT] line up with the
			// file numbers; pieces[0] stays null.
			Path[] pieces = new Path[FSDocumentStore.MAX_FILE_COUNT + 1];
			for (int i = 1; i <= FSDocumentStore.MAX_FILE_COUNT; i++) {
				pieces[i] = pdf("piece" + i + ".pdf");
				store.addFile(pieces[i], UploadedDocumentType.AUTRES, "Pièce " + i);
			}
			assertEquals(10, store.getIndex().getDocs().size());
			try {
				store.addFile(pdf("piece11.pdf"), UploadedDocumentType.AUTRES, "Pièce 11");
				fail("an 11th document was added");
			} catch (MaxDocCountExceededException e) {
				// the limit of 10 files
			}

			UploadedDocument first = store.getIndex().getDocs().get(0);
			// Removing piece1 brings the count from 10 to 9, so the next refusal can only come
			// from the duplicate check and not from the count limit.
			store.remove(first);
			try {
				store.addFile(pieces[2], UploadedDocumentType.AUTRES, "encore");
				fail("the same document was added twice");
			} catch (DocAlreadyStoredException e) {
				// MD5 and content check
			}
			Path text = new File(dir, "notes.pdf").toPath();
			// The .pdf name alone is not enough, because the content is plain text.
			Files.write(text, "pas un PDF".getBytes(StandardCharsets.UTF_8));
			try {
				store.addFile(text, UploadedDocumentType.AUTRES, "notes");
				fail("a file that is no PDF was added");
			} catch (UnsupportedDocFormatException e) {
				// the iText check
			}
			File big = new File(dir, "grand.pdf");
			try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
				// setLength makes a file one byte over MAX_FILE_SIZE without writing data; its
				// content is no PDF either, so the expected size error shows that the size is
				// checked before the format.
				raf.setLength(FSDocumentStore.MAX_FILE_SIZE + 1);
			}
			try {
				store.addFile(big.toPath(), UploadedDocumentType.AUTRES, "grand");
				fail("a file over 40 MB was added");
			} catch (DocSizeLimitExceededException e) {
				// 40 MB per file
			} finally {
				big.delete();
			}
			store.update(store.getIndex().getDocs().get(0), UploadedDocumentType.COMPTES_ANNUELS, "Bilan 2025");
		}

		// the documents are kept inside the tax file
		try (FSDocumentStore store = session.openDocumentStore()) {
			// 10 accepted minus 1 removed leaves 9, and none of the three refused files was kept;
			// piece2, at index 0 after the removal, is the one edited above.
			assertEquals(9, store.getIndex().getDocs().size());
			// the edited document is listed last
			UploadedDocument doc = store.getIndex().getDocs().get(8);
			assertEquals(UploadedDocumentType.COMPTES_ANNUELS, doc.getCategory());
			assertEquals("Bilan 2025", doc.getDescription());
			assertEquals("piece2.pdf", doc.getOrigFilename());
		}
	}
}
