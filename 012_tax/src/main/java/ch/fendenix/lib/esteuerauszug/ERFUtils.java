package ch.fendenix.lib.esteuerauszug;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.common.filespecification.PDFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment;

/**
 * Utilities for e-tax statement PDFs (e-relevé fiscal, e-Steuerauszug).
 */
public final class ERFUtils {

	/** Namespace of the statement XML (eCH-0196); the embedded file that holds it is the statement. */
	private static final String ECH_0196_NAMESPACE = "http://www.ech.ch/xmlns/eCH-0196/";

	private ERFUtils() {
	}

	/**
	 * Takes the eCH-0196 XML of an e-tax statement out of its PDF: the first file embedded in the
	 * document (names tree "EmbeddedFiles") or attached to a page whose content is an eCH-0196
	 * document.
	 *
	 * @param pdf the statement PDF
	 * @return the XML as stored in the PDF
	 * @throws ERFException if the file cannot be read as PDF, or holds no e-tax statement
	 */
	public static byte[] extractEmbeddedXml(Path pdf) throws ERFException {
		try (PDDocument doc = PDDocument.load(pdf.toFile())) {
			// Document-level embedded files come first, then page attachments in page order; the
			// first match wins.
			List<PDComplexFileSpecification> files = new ArrayList<>();
			PDDocumentNameDictionary names = doc.getDocumentCatalog().getNames();
			if (names != null && names.getEmbeddedFiles() != null) {
				collect(names.getEmbeddedFiles(), files);
			}
			for (PDPage page : doc.getPages()) {
				for (PDAnnotation annotation : page.getAnnotations()) {
					if (annotation instanceof PDAnnotationFileAttachment) {
						// Simple file specifications carry no embedded stream and are skipped.
						PDFileSpecification spec = ((PDAnnotationFileAttachment) annotation).getFile();
						if (spec instanceof PDComplexFileSpecification) {
							files.add((PDComplexFileSpecification) spec);
						}
					}
				}
			}
			for (PDComplexFileSpecification spec : files) {
				PDEmbeddedFile file = embeddedFile(spec);
				if (file == null) {
					continue;
				}
				// Read while the document is still open; the bytes stay usable after
				// try-with-resources closes it.
				byte[] content = file.toByteArray();
				if (isTaxStatement(content)) {
					return content;
				}
			}
		} catch (IOException e) {
			throw new ERFException("Cannot read PDF " + pdf + ": " + e.getMessage(), e);
		}
		// Reached also when there are embedded files but none names the namespace.
		throw new ERFException("No e-tax statement embedded in " + pdf);
	}

	private static void collect(PDNameTreeNode<PDComplexFileSpecification> node,
		List<PDComplexFileSpecification> files) throws IOException {
		// Leaf nodes of the names tree hold entries, inner nodes hold kids; both are walked.
		Map<String, PDComplexFileSpecification> entries = node.getNames();
		if (entries != null) {
			files.addAll(entries.values());
		}
		List<PDNameTreeNode<PDComplexFileSpecification>> kids = node.getKids();
		if (kids != null) {
			for (PDNameTreeNode<PDComplexFileSpecification> kid : kids) {
				collect(kid, files);
			}
		}
	}

	private static PDEmbeddedFile embeddedFile(PDComplexFileSpecification spec) {
		// The Unicode entry is preferred and the plain one is the fallback; null means the spec
		// embeds no file.
		PDEmbeddedFile file = spec.getEmbeddedFileUnicode();
		if (file == null) {
			file = spec.getEmbeddedFile();
		}
		return file;
	}

	/**
	 * True if the content names the eCH-0196 namespace in its first 4 KB, where the root element of
	 * a statement stands.
	 */
	private static boolean isTaxStatement(byte[] content) {
		String head = new String(content, 0, Math.min(content.length, 4096), StandardCharsets.UTF_8);
		return head.contains(ECH_0196_NAMESPACE);
	}
}
