/*
 * Builds a model with EngineXML from the conf file under MODEL_DIR, reads the gzipped output back
 * as text and checks its layout: one XML header and one model-root, then the logic model, the
 * wizard display and the expert display, in that order. A second case writes a logic part with an
 * element the engine doesn't know into a temporary conf and expects the constructor to throw a
 * RuntimeException. The read helper decodes the output in EngineXML.ENCODING, line by line.
 */
package ch.fendenix.tax.common.engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import junit.framework.TestCase;

/**
 * EngineXML merges the model parts listed in a conf file into one gzipped model and builds an
 * Engine on it (the model in src/test/resources/tools/model, split into logic and display).
 */
public class EngineXMLTest extends TestCase {

    private static final String MODEL_DIR = "src/test/resources/tools/model";

    public void testMergeParts() throws Exception {
        File out = File.createTempFile("model", ".xml.gz");
        // The constructor does the whole merge and writes the result to out; the first argument is
        // passed as null.
        new EngineXML(null, MODEL_DIR + "/model.conf", out.getPath());

        String xml = read(out);
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<!DOCTYPE EngineDTO.dtd>\n<model-root name=\"Demo\">\n<logic-model>\n"));
        int module = xml.indexOf("<module name=\"Page1\"");
        int wizard = xml.indexOf("<wizard-display-model>");
        int form = xml.indexOf("<w-form name=\"Page1\"");
        int expert = xml.indexOf("<expert-display-model>");
        // Each index must be positive, so the element is present, and the indexes must rise: the
        // logic module comes before the wizard display, which comes before its form, which comes
        // before the expert display.
        assertTrue(xml, module > 0 && module < wizard && wizard < form && form < expert);
        // each part once, the parts' own headers and roots dropped
        assertEquals(xml.indexOf("<model-root"), xml.lastIndexOf("<model-root"));
        assertEquals(module, xml.lastIndexOf("<module name=\"Page1\""));
        assertTrue(xml.endsWith("</expert-display-model>\n</model-root>\n"));
    }

    public void testPartNotInModelFails() throws Exception {
        File part = File.createTempFile("broken", ".logic.xml");
        FileWriter w = new FileWriter(part);
        w.write("<model-root name=\"Demo\">\n<logic-model>\n  <module name=\"Page1\"><no-such-item name=\"X\"/></module>\n</logic-model>\n</model-root>\n");
        w.close();
        File conf = File.createTempFile("model", ".conf");
        w = new FileWriter(conf);
        // The conf lists one part path per line: the broken logic part, then the demo's display
        // part.
        w.write(part.getAbsolutePath() + "\n" + new File(MODEL_DIR, "demo.display.xml").getAbsolutePath() + "\n");
        w.close();
        try {
            new EngineXML(null, conf.getPath(), File.createTempFile("model", ".xml.gz").getPath());
            fail("a model the engine can't build must fail the merge");
        } catch (RuntimeException e) {
            // the engine refused the merged model
        }
    }

    private static String read(File gz) throws Exception {
        BufferedReader br = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(gz)), EngineXML.ENCODING));
        StringBuffer sb = new StringBuffer();
        // readLine strips line ends, so each line gets a '\n' again to match the newlines the
        // assertions expect.
        for (String line = br.readLine(); line != null; line = br.readLine()) {
            sb.append(line).append('\n');
        }
        br.close();
        return sb.toString();
    }
}
