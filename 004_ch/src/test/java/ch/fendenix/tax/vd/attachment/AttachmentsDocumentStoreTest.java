/*
 * Exercises the attachment store of a tax declaration. The session-based tests switch attachments
 * on through a touched model item, add files through the store the session opens, then build the
 * submission zip with AttachmentsToStreamTask and read it back entry by entry. Each store is
 * opened in try-with-resources and closed before the zip is built or the session changes file. The
 * first test also follows the attachments through Save As and a deletion; another opens a store
 * straight on a folder and moves that folder; the last adds two different files with the same
 * name.
 */
package ch.fendenix.tax.vd.attachment;

import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.VdTestApplication;
import ch.fendenix.tax.vd.attachment.category.UploadedAttachmentCategory;
import ch.fendenix.tax.vd.attachment.exception.DocAlreadyStoredException;
import ch.fendenix.tax.vd.envoi.AttachmentsToStreamTask;
import ch.fendenix.tax.vd.presentation.cd.VdDvbTaxCdSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The attachments of a declaration (File > Attachments): PDFs and images stored in the tax file
 * with their category, listed, packed with their index pj.xml for the submission, carried over by
 * Save As, deleted.
 */
public class AttachmentsDocumentStoreTest extends TestCase {

	/**
	 * The stored documents are expected in the order they were added, so index 0 is Guide.pdf with
	 * its CTB1 category.
	 */
	public void testAttachmentsInTheTaxFile() throws Exception {
		VdTestApplication.start();
		File folder = VdTestApplication.newFolder();
		// The taxpayer number is given with dots here; the index in pj.xml is expected to carry it
		// as 11111111.
		VdDvbTaxCdSession session = VdTestApplication.newSalaryDeclaration(new File(folder, "Muster2017.tax"), "111.111.11", "ABCD12");
		// The flag goes through the same update call as a user entry, and setTouched marks the
		// item as entered.
		ModelItemDTO enable = new ModelItemDTO(Boolean.TRUE);
		enable.setTouched();
		session.update(Collections.singletonMap("Einkommen.Selection.EnableAttachments", enable), false);

		try (AttachmentsDocumentStore store = session.openDocumentStore()) {
			store.addFile(Paths.get("config/cd/doc/Guide.pdf"), UploadedAttachmentCategory.REVENU_INDEPENDENT_CTB1, "");
			// an image is stored as PDF
			store.addFile(Paths.get("config/cd/doc/Calendrier_fiscal.png"), UploadedAttachmentCategory.ETAT_TITRES, "");
			// The same file added a second time, under another category, must raise
			// DocAlreadyStoredException; the catch lets the test go on.
			try {
				store.addFile(Paths.get("config/cd/doc/Guide.pdf"), UploadedAttachmentCategory.LOTERIE, "");
				fail("the same PDF twice");
			} catch (DocAlreadyStoredException e) {
				// refused
			}
			// Two, not three: the refused add leaves no document behind.
			assertEquals(2, store.getAttachmentsContainer().getDocs().size());
			assertEquals(UploadedAttachmentCategory.REVENU_INDEPENDENT_CTB1, store.getAttachmentsContainer().getDocs().get(0).getCategory());
		}

		// pj.zip of the submission: the PDFs and their index (checked against its schema)
		ByteArrayOutputStream pj = new ByteArrayOutputStream();
		// The task is given only the output stream; the zip is read back from the bytes it wrote.
		new AttachmentsToStreamTask(pj).run(new NullProgressMonitor());
		// TreeMap sorts the entry names, so the key list compares in a fixed order whatever order
		// the zip used.
		Map<String, String> entries = new TreeMap<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(pj.toByteArray()))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				// ZipInputStream signals end of stream at the end of each entry, so toByteArray
				// reads exactly the current entry.
				entries.put(e.getName(), new String(IOUtils.toByteArray(zip), StandardCharsets.UTF_8));
			}
		}
		// The PNG comes back as Calendrier_fiscal.pdf. Uppercase sorts before lowercase, so the
		// order is C, G, then pj.
		assertEquals("[Calendrier_fiscal.pdf, Guide.pdf, pj.xml]", entries.keySet().toString());
		String index = entries.get("pj.xml");
		assertTrue(index, index.contains("<numeroContribuable>11111111</numeroContribuable>"));
		// Guide.pdf is filed under code 2.01, the code its category gets in the index.
		assertTrue(index, index.contains("<codeFamille>2.01</codeFamille><identifiants><identifiant>Guide.pdf</identifiant>"));
		assertTrue(index, index.contains("<codeFamille>7.01</codeFamille>"));

		// Save As takes the attachments along; deleting one in the new file leaves the old one
		session.setFile(new File(folder, "Copie2017.tax"));
		// After setFile the save writes the new file, and its store is expected to hold both
		// documents.
		session.save();
		try (AttachmentsDocumentStore store = session.openDocumentStore()) {
			assertEquals(2, store.getAttachmentsContainer().getDocs().size());
			// Removes the first document from the copy only.
			store.remove(store.getAttachmentsContainer().getDocs().get(0));
			assertEquals(1, store.getAttachmentsContainer().getDocs().size());
		}
		session.setFile(null);
		session.setFile(new File(folder, "Muster2017.tax"));
		try (AttachmentsDocumentStore store = session.openDocumentStore()) {
			// Still two: the deletion in the copy left the original's store untouched.
			assertEquals(2, store.getAttachmentsContainer().getDocs().size());
		}
	}

	/**
	 * Builds the store directly on a path, without a session.
	 */
	public void testStoreOpenedInAnotherFolder() throws Exception {
		VdTestApplication.start();
		File folder = VdTestApplication.newFolder();
		try (AttachmentsDocumentStore store = new AttachmentsDocumentStore(new File(folder, "doc").toPath())) {
			store.addFile(Paths.get("config/cd/doc/Guide.pdf"), UploadedAttachmentCategory.ETAT_TITRES, "");
		}
		// the store's folder moved: its index still finds the document
		FileUtils.moveDirectory(new File(folder, "doc"), new File(folder, "moved"));
		try (AttachmentsDocumentStore store = new AttachmentsDocumentStore(new File(folder, "moved").toPath())) {
			assertEquals(1, store.getAttachmentsContainer().getDocs().size());
		}
	}

	/**
	 * Two files with the same name must both be kept and packed under distinct entry names.
	 */
	public void testTwoDocumentsOfTheSameName() throws Exception {
		VdTestApplication.start();
		File folder = VdTestApplication.newFolder();
		VdDvbTaxCdSession session = VdTestApplication.newSalaryDeclaration(new File(folder, "Muster2017.tax"), "111.111.11", "ABCD12");
		ModelItemDTO enable = new ModelItemDTO(Boolean.TRUE);
		enable.setTouched();
		session.update(Collections.singletonMap("Einkommen.Selection.EnableAttachments", enable), false);

		// two different PDFs, both named releve.pdf, from two folders
		File first = new File(VdTestApplication.newFolder(), "releve.pdf");
		File second = new File(VdTestApplication.newFolder(), "releve.pdf");
		// Copied from different sources, so the second add is not refused as a duplicate of the
		// first.
		FileUtils.copyFile(new File("config/cd/doc/Guide.pdf"), first);
		FileUtils.copyFile(new File("config/cd/doc/compte_distinct.pdf"), second);
		try (AttachmentsDocumentStore store = session.openDocumentStore()) {
			store.addFile(first.toPath(), UploadedAttachmentCategory.REVENU_INDEPENDENT_CTB1, "");
			store.addFile(second.toPath(), UploadedAttachmentCategory.ETAT_TITRES, "");
			assertEquals(2, store.getAttachmentsContainer().getDocs().size());
		}

		// both go into pj.zip, each with its own content
		ByteArrayOutputStream pj = new ByteArrayOutputStream();
		new AttachmentsToStreamTask(pj).run(new NullProgressMonitor());
		// Raw bytes this time, so the PDFs can be compared exactly with their sources.
		Map<String, byte[]> entries = new TreeMap<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(pj.toByteArray()))) {
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
				entries.put(e.getName(), IOUtils.toByteArray(zip));
			}
		}
		// The first file keeps releve.pdf and the second gets the _1 suffix; pj.xml sorts first
		// because p comes before r.
		assertEquals("[pj.xml, releve.pdf, releve_1.pdf]", entries.keySet().toString());
		assertTrue(Arrays.equals(FileUtils.readFileToByteArray(first), entries.get("releve.pdf")));
		assertTrue(Arrays.equals(FileUtils.readFileToByteArray(second), entries.get("releve_1.pdf")));
	}
}
