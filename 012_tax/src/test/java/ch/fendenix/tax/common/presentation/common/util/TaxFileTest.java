/*
 * JUnit tests for TaxFile, which keeps a model map and a list of named, commented attachments in
 * one file on disk. Tests that only read open the resources "empty.tax", "newformat.tax" and
 * "oldformat.tax" directly. Tests that change a file first copy a resource, or create an empty
 * file, in the temp directory. Most checks are run twice: once on the same TaxFile object, and
 * once on a new TaxFile opened on the same path, so that what was written to disk is checked as
 * well as what is held in memory. The helpers getContent and getResource read file text and find
 * resources next to this class.
 */
package ch.fendenix.tax.common.presentation.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import junit.framework.TestCase;

/**
 * Tests for TaxFiles
 *
 */
public class TaxFileTest extends TestCase {

    /**
     * The other tests depend on these fixtures: "empty.tax" has no attachments, and
     * "newformat.tax" has exactly one, named "sample37491.txt".
     */
    public void testGetAttachments() throws Exception {
        TaxFile tf = new TaxFile(getResource("empty.tax"), null);
        List attachments = tf.getAttachments();
        assertEquals(0, attachments.size());

        tf = new TaxFile(getResource("newformat.tax"), null);
        attachments = tf.getAttachments();
        assertEquals(1, attachments.size());
        TaxFileAttachment att = (TaxFileAttachment) attachments.get(0);
        assertEquals("sample37491.txt", att.getFileName());
    }

    public void testGetAttachmentFileByAttachment() throws Exception {
        TaxFile tf = new TaxFile(getResource("newformat.tax"), null);
        List attachments = tf.getAttachments();
        TaxFileAttachment att = (TaxFileAttachment) attachments.get(0);
        // getContent joins the lines of the extracted file, so the single stored line comes back
        // as "Hello World".
        File f = tf.getAttachmentFile(att);
        assertEquals("Hello World", getContent(f));

        // A null attachment must fail with NullPointerException. It must not return null the way
        // an unknown name does.
        try {
            TaxFileAttachment tfa = null;
            tf.getAttachmentFile(tfa);
            fail("NullPointerException expected");
        } catch (NullPointerException expected) {
            assertTrue(true);
        }
    }

    public void testGetAttachmentFileByFileName() throws Exception {
        TaxFile tf = new TaxFile(getResource("newformat.tax"), null);
        File f = tf.getAttachmentFile("sample37491.txt");
        assertEquals("Hello World", getContent(f));
        // An unknown name returns null instead of throwing; only a null name throws.
        assertNull(tf.getAttachmentFile("invalid.txt"));

        try {
            String fileName = null;
            tf.getAttachmentFile(fileName);
            fail("NullPointerException expected");
        } catch (NullPointerException expected) {
            assertTrue(true);
        }
    }

    public void testRemoveAttachmentByAttachment() throws Exception {
        // The resource is copied to a temp file because removeAttachment changes the file, and the
        // other tests still need the unchanged resource.
        File tmp = File.createTempFile("test", ".tax");
        tmp.deleteOnExit();
        IOUtil.copy(getResource("newformat.tax"), tmp);
        TaxFile tf = new TaxFile(tmp, null);

        List attachments = tf.getAttachments();
        TaxFileAttachment att = (TaxFileAttachment) attachments.get(0);
        tf.removeAttachment(att);
        assertEquals(0, tf.getAttachments().size());

        // Removing an attachment the file does not contain must not throw; nothing else is checked
        // for that case.
        att = new TaxFileAttachment("invalidfileName.txt", null, 0, tf);
        tf.removeAttachment(att);

        try {
            att = null;
            tf.removeAttachment(att);
            fail("NullPointerException expected");

        } catch (NullPointerException expected) {
            assertTrue(true);
        }
    }

    public void testRemoveAttachmentByFileName() throws Exception {
        File tmp = File.createTempFile("test", ".tax");
        tmp.deleteOnExit();
        IOUtil.copy(getResource("newformat.tax"), tmp);
        TaxFile tf = new TaxFile(tmp, null);

        tf.removeAttachment("sample37491.txt");
        assertEquals(0, tf.getAttachments().size());

        // As with the attachment object, an unknown file name is ignored without an exception.
        tf.removeAttachment("invalidfileName.txt");

        try {
            String fileName = null;
            tf.removeAttachment(fileName);
            fail("NullPointerException expected");

        } catch (NullPointerException expected) {
            assertTrue(true);
        }

    }

    public void testPutAttachmentFile() throws Exception {
        File tax = File.createTempFile("test", ".tax");
        tax.deleteOnExit();

        File attachment = File.createTempFile("sample", ".txt");
        attachment.deleteOnExit();
        String content;
        {
            StringBuffer sb = new StringBuffer();
            // 10000 repeats of the 11-character "Hello World" give 110000 characters with no line
            // break, so getContent must return the whole text unchanged.
            for (int i = 0; i < 10000; i++) {
                sb.append("Hello World");
            }
            content = sb.toString();
        }

        PrintWriter pw = new PrintWriter(new FileOutputStream(attachment));
        pw.write(content);
        pw.close();

        TaxFile tf = new TaxFile(tax, null);
        // The new temp file is empty, so a model is saved first and the attachment is added to a
        // file that already holds a model.
        tf.saveModel((Map) Collections.singletonMap("test", "value"));
        tf.putAttachmentFile(attachment, "MyComment");
        assertEquals(1, tf.getAttachments().size());

        TaxFileAttachment tfa = tf.getAttachments().get(0);
        assertEquals("MyComment", tfa.getComment());
        // getSize must equal the byte length of the source file; for this ASCII text that is
        // 110000.
        assertEquals(attachment.length(), tfa.getSize());
        assertEquals(attachment.getName(), tfa.getFileName());

        File f = tf.getAttachmentFile(tfa);
        assertEquals(content, getContent(f));
        Map model = tf.readModel();
        assertEquals("value", model.get("test"));

        // Nochmal alles einlesen und pruefen
        tf = new TaxFile(tax, null);
        assertEquals(1, tf.getAttachments().size());
        tfa = tf.getAttachments().get(0);
        assertEquals("MyComment", tfa.getComment());
        assertEquals(attachment.length(), tfa.getSize());
        assertEquals(attachment.getName(), tfa.getFileName());

        f = tf.getAttachmentFile(tfa);
        assertEquals(content, getContent(f));
        model = tf.readModel();
        assertEquals("value", model.get("test"));

        // Falsche Datei hinzufuegen sollte einen Fehler werfen
        f = new File("dvb-tax-model-12345678909876543210");
        f.deleteOnExit();
        try {
            tf.putAttachmentFile(f, "Falsches File");
            fail("IllegalArgumentException erwartet");
        } catch (IllegalArgumentException iae) {
            assertTrue(true);
        }

        // Null als eingabe
        try {
            tf.putAttachmentFile(null, null);
            fail("NullPointerException erwartet");
        } catch (NullPointerException iae) {
            assertTrue(true);
        }

        // Nun sollte das File ersetzt werden
        content = "A new Content";
        pw = new PrintWriter(new FileOutputStream(attachment));
        pw.write(content);
        pw.close();
        tf.putAttachmentFile(attachment, null);

        assertEquals(1, tf.getAttachments().size());

        tfa = tf.getAttachments().get(0);
        // A null comment passed to putAttachmentFile is read back as "" and not as null.
        assertEquals("", tfa.getComment());
        assertEquals(attachment.length(), tfa.getSize());
        assertEquals(attachment.getName(), tfa.getFileName());

        f = tf.getAttachmentFile(tfa);
        assertEquals(content, getContent(f));
    }

    /**
     * An attachment with a name of one or two letters (e.g. "ab.txt") is opened again.
     */
    public void testGetAttachmentFileShortName() throws Exception {
        File tax = File.createTempFile("test", ".tax");
        tax.deleteOnExit();
        // createTempFile reserves a unique name, and delete plus mkdir turns it into a directory.
        // The attachment can then have the exact name "ab.txt" without colliding with other files.
        File dir = File.createTempFile("attachment", "");
        dir.delete();
        dir.mkdir();
        dir.deleteOnExit();
        File attachment = new File(dir, "ab.txt");
        attachment.deleteOnExit();
        PrintWriter pw = new PrintWriter(new FileOutputStream(attachment));
        pw.write("Hello World");
        pw.close();

        TaxFile tf = new TaxFile(tax, null);
        tf.saveModel((Map) Collections.singletonMap("test", "value"));
        tf.putAttachmentFile(attachment, null);

        File f = tf.getAttachmentFile("ab.txt");
        assertEquals("Hello World", getContent(f));
    }

    public void testReadOldTaxFile() throws Exception {
        // The old format must still be readable through readModel; the known key proves that the
        // model was parsed.
        TaxFile tf = new TaxFile(getResource("oldformat.tax"), null);
        Map model = tf.readModel();
        assertNotNull(model.get("Berufskosten.Wochenaufenthalt.OrtToPrint"));
    }

    /**
     * Konvertiere ein alte TaxFile zu einem Neuen.
     */
    public void testConvertTaxFile() throws Exception {
        // kopiere oltFile
        File tmp = File.createTempFile("test", ".tax");
        tmp.deleteOnExit();
        IOUtil.copy(getResource("oldformat.tax"), tmp);
        TaxFile tf = new TaxFile(tmp, null);

        // Lese und speichere ohne grund
        Map model = tf.readModel();
        tf.saveModel(model);

        // Nun muss die File Converted sein.
        ZipFile zf = new ZipFile(tmp);
        // Reading and saving an old-format file without changes must rewrite it as a zip that
        // contains the model entry, and reopening it must still give the same key.
        assertNotNull(zf.getEntry("dvb-tax-model-12345678909876543210"));

        zf.close();

        // Einlesen und pruefen
        tf = new TaxFile(tmp, null);
        model = tf.readModel();
        assertNotNull(model.get("Berufskosten.Wochenaufenthalt.OrtToPrint"));
    }

    public void testUpdateNewTaxFile() throws Exception {
        File tmp = File.createTempFile("test", ".tax");
        tmp.deleteOnExit();
        IOUtil.copy(getResource("newformat.tax"), tmp);
        TaxFile tf = new TaxFile(tmp, null);

        // Check taxfile content
        List attachments = tf.getAttachments();
        // The fixture attachment is 11 bytes, the length of "Hello World", and its comment is
        // "File1".
        TaxFileAttachment attachment = (TaxFileAttachment) attachments.get(0);
        assertEquals("sample37491.txt", attachment.getFileName());
        assertEquals(11, attachment.getSize());
        assertEquals("File1", attachment.getComment());

        // add a another attachment file
        File file2 = File.createTempFile("ZZanotherFile", ".txt");
        file2.deleteOnExit();
        PrintWriter pw = new PrintWriter(new FileOutputStream(file2));
        for (int i = 0; i < 10000; i++) {
            pw.write("This is a long file");
        }
        pw.close();
        tf.putAttachmentFile(file2, "File2");

        // check file
        attachments = tf.getAttachments();
        // Attachments are expected in the order they were added: the existing one at index 0 and
        // the new one at index 1.
        attachment = (TaxFileAttachment) attachments.get(0);
        assertEquals("sample37491.txt", attachment.getFileName());
        assertEquals(11, attachment.getSize());
        assertEquals("File1", attachment.getComment());

        attachment = (TaxFileAttachment) attachments.get(1);
        assertEquals(file2.getName(), attachment.getFileName());
        assertEquals(file2.length(), attachment.getSize());
        assertEquals("File2", attachment.getComment());

        // save model
        Map model = tf.readModel();
        // Saving the model again must keep both attachments in the file.
        tf.saveModel(model);

        // check files again
        assertEquals(2, tf.getAttachments().size());

        // delete file1
        tf.removeAttachment("sample37491.txt");
        assertEquals(1, tf.getAttachments().size());
        attachment = tf.getAttachments().get(0);
        assertEquals(file2.getName(), attachment.getFileName());

        // save model without noting changed
        model = tf.readModel();
        // Saving after a removal must not bring the removed attachment back.
        tf.saveModel(model);
        // check files again
        assertEquals(1, tf.getAttachments().size());
    }

    public void testCreateFile() throws Exception {
        File tmp = File.createTempFile("test", ".tax");
        tmp.deleteOnExit();
        Map model = Collections.singletonMap("test", "a");
        // The second argument is "" here rather than null. Saving the same model twice on a new
        // file must not throw; nothing else is asserted.
        TaxFile tf = new TaxFile(tmp, "");
        tf.saveModel(model);
        tf.saveModel(model);
    }

    public void testSetComment() throws Exception {
        File tmp = File.createTempFile("test", ".tax");
        tmp.deleteOnExit();
        IOUtil.copy(getResource("newformat.tax"), tmp);
        TaxFile tf = new TaxFile(tmp, null);

        // Check taxfile content
        List attachments = tf.getAttachments();
        TaxFileAttachment attachment = (TaxFileAttachment) attachments.get(0);
        assertEquals("sample37491.txt", attachment.getFileName());
        assertEquals("File1", attachment.getComment());

        // add a another attachment file
        File file2 = File.createTempFile("ZZanotherFile", ".txt");
        file2.deleteOnExit();
        PrintWriter pw = new PrintWriter(new FileOutputStream(file2));
        pw.write("This is a another file");
        pw.close();
        tf.putAttachmentFile(file2, "File2");

        // This list was fetched before the second file was added. The test expects a comment set
        // directly on its first element to appear in a later getAttachments and to survive
        // reopening the file.
        attachment = (TaxFileAttachment) attachments.get(0);
        attachment.setComment("The New Comment");

        // setComment with a null comment stores "", as putAttachmentFile does.
        tf.setComment(file2.getName(), null);

        // check
        attachments = tf.getAttachments();
        attachment = (TaxFileAttachment) attachments.get(0);
        assertEquals("sample37491.txt", attachment.getFileName());
        assertEquals("The New Comment", attachment.getComment());

        attachment = (TaxFileAttachment) attachments.get(1);
        assertEquals(file2.getName(), attachment.getFileName());
        assertEquals("", attachment.getComment());

        // Check neu einlesen
        tf = new TaxFile(tf.getFile(), null);
        attachments = tf.getAttachments();
        attachment = (TaxFileAttachment) attachments.get(0);
        assertEquals("sample37491.txt", attachment.getFileName());
        assertEquals("The New Comment", attachment.getComment());

        attachment = (TaxFileAttachment) attachments.get(1);
        assertEquals(file2.getName(), attachment.getFileName());
        assertEquals("", attachment.getComment());

        // Null als eingabe
        try {
            // A null file name must fail with NullPointerException.
            tf.setComment(null, "blabla");
            fail("NullPointerException erwartet");
        } catch (NullPointerException iae) {
            assertTrue(true);
        }
    }

    /**
     * readLine drops line breaks, so content containing them would not compare equal. Every file
     * compared here is a single line.
     */
    private String getContent(File file) throws Exception {
        BufferedReader br = new BufferedReader(new FileReader(file));

        try {
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();

        } finally {
            br.close();
        }
    }

    /**
     * getClass().getResource resolves the name against this class's package. Going through URI
     * turns escapes such as %20 back into a path, and new File(URI) only accepts file: URLs.
     */
    private File getResource(final String name) throws Exception {
        URL url = getClass().getResource(name);
        if (url == null) {
            throw new Exception("missing resource. name=" + name);
        }
        return new File(new URI(url.toString()));
    }
}
