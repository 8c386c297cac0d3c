package ch.fendenix.tax.ge.pp.calculimpot.repartition.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

/**
 * The tool RepartitionNormalizer on a repartition HSQLDB script with rows added by hand: HSQLDB
 * writes the script out again in its own form (rows in key order, its spacing).
 */
public class RepartitionNormalizerTest extends TestCase {

	public void testNormalizesHandEditedScript() throws Exception {
		File dir = Files.createTempDirectory("repartition").toFile();
		try {
			String base = new File(dir, "repartition").getPath();
			// This is an HSQLDB file database at base. SHUTDOWN writes the table and its row into
			// base.script, which is the file the test then appends to.
			Connection c = DriverManager.getConnection("jdbc:hsqldb:file:" + base, "sa", "");
			Statement s = c.createStatement();
			s.execute("CREATE TABLE REPART_KEYS(CODE VARCHAR(20) PRIMARY KEY, KEY_REVENU VARCHAR(200))");
			s.execute("INSERT INTO REPART_KEYS VALUES('11.01','RevenuBrut')");
			s.execute("SHUTDOWN");
			c.close();
			File script = new File(base + ".script");
			// The appended rows are out of key order and have extra spacing, as a hand edit would
			// leave them.
			Files.write(script.toPath(), "INSERT INTO REPART_KEYS VALUES ( '21.01' , 'RevenuBrut' )\nINSERT INTO REPART_KEYS VALUES('11.50','Total')\n"
				.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);

			// the name with its extension: refused, nothing written
			assertFalse(RepartitionNormalizer.normalize(script.getPath()));

			// Only the name without its extension is accepted.
			assertTrue(RepartitionNormalizer.normalize(base));
			String text = FileUtils.readFileToString(script, StandardCharsets.UTF_8);
			// The check is indexOf > 0 because the rows come after the table definition. They must
			// be sorted by code and use HSQLDB's own spacing.
			assertTrue(text, text.indexOf("INSERT INTO REPART_KEYS VALUES('11.01','RevenuBrut')\n"
				+ "INSERT INTO REPART_KEYS VALUES('11.50','Total')\n"
				+ "INSERT INTO REPART_KEYS VALUES('21.01','RevenuBrut')") > 0);
			// Exactly two files must remain in the folder after normalizing, so any extra file
			// left behind fails the test.
			assertEquals(2, dir.list().length);
		} finally {
			FileUtils.deleteQuietly(dir);
		}
	}
}
