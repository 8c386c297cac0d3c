package ch.fendenix.tax.common.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * The GE PM model built by the Ant task of build.xml from the parts of config/cd/model.
 */
public class EngineXMLAntTaskTest extends TestCase {

	private final File dir = new File("target/test-ant").getAbsoluteFile();

	private void runModelTarget(File conf, File out) {
		// A fresh Project for each run, so properties from one build do not carry into the next.
		// User properties are set before build.xml is read, so the file's own property definitions
		// cannot override them.
		Project project = new Project();
		project.setUserProperty("model.conf", conf.getAbsolutePath());
		project.setUserProperty("model.out", out.getAbsolutePath());
		project.init();
		ProjectHelper.configureProject(project, new File("build.xml"));
		project.executeTarget("model");
	}

	public void testModelMergedFromItsParts() throws IOException {
		File out = new File(dir, "model.xml.gz");
		// Deleted first so that output left by an earlier run cannot satisfy the assertions.
		out.delete();
		runModelTarget(new File("config/cd/model/model.conf"), out);

		String model;
		try (InputStream in = new GZIPInputStream(new FileInputStream(out))) {
			// Read as ISO-8859-1, the encoding that the asserted XML declaration states.
			model = IOUtils.toString(in, StandardCharsets.ISO_8859_1);
		}
		assertTrue(model.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"));
		// one root with the three sections, holding the parts of selection.xml and justificatifs.xml
		assertEquals(1, model.split("<logic-model>", -1).length - 1);
		assertTrue(model.indexOf("<select name=\"TypeDeclaration\"") < model.indexOf("</logic-model>"));
		assertTrue(model.indexOf("<e-form name=\"Justificatifs\"") > model.indexOf("<expert-display-model>"));

		// a part with an element the engine does not know stops the build
		dir.mkdirs();
		// The folder is created beforehand because FileWriter does not create missing folders.
		File part = new File(dir, "faux.xml");
		try (Writer w = new FileWriter(part)) {
			w.write("<model-root name=\"GeTaxPM\">\n<logic-model>\n<selekt name=\"X\"/>\n</logic-model>\n</model-root>\n");
		}
		File conf = new File(dir, "faux.conf");
		try (Writer w = new FileWriter(conf)) {
			// the lines of a conf file are relative to the build file's folder
			w.write("target/test-ant/faux.xml\n");
		}
		try {
			runModelTarget(conf, new File(dir, "faux.xml.gz"));
			fail("built a model with an unknown element");
		} catch (BuildException e) {
			// Searching the full trace finds the message whether it sits on the exception itself
			// or on any of its causes.
			assertTrue(ExceptionUtils.getStackTrace(e).contains("no parser registered for element 'selekt'"));
		}
	}
}
