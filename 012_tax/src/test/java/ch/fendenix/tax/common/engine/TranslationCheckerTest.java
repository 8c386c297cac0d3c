/*
 * Runs TranslationChecker the way Ant does, setting attributes and then calling execute. setUp
 * copies the German and French bundles into a temporary folder, so the files under TOOLS stay
 * unchanged. One test extracts the keys the demo model uses and the keys the bundle has but
 * doesn't use. The other merges the French bundle into the German one, cleans it up and tries an
 * unknown command. The load helper reads each result back from files beside the German copy.
 */
package ch.fendenix.tax.common.engine;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * TranslationChecker as Ant runs it (attributes set, then execute) on a bundle pair: the German
 * bundle lacks a message key the model uses and holds one the model doesn't use.
 */
public class TranslationCheckerTest extends TestCase {

    private static final String TOOLS = "src/test/resources/tools";

    private File de;

    private File fr;

    protected void setUp() throws Exception {
        File dir = Files.createTempDirectory("bundles").toFile();
        de = new File(dir, "resources_de.properties");
        fr = new File(dir, "resources_fr.properties");
        Files.copy(new File(TOOLS + "/bundles/resources_de.properties").toPath(), de.toPath());
        Files.copy(new File(TOOLS + "/bundles/resources_fr.properties").toPath(), fr.toPath());
    }

    public void testMissingAndUnusedKeys() throws Exception {
        TranslationChecker checker = new TranslationChecker();
        checker.setCommand("extractKeys");
        // Several model files go in one string, separated by a comma and a space.
        checker.setSource(TOOLS + "/model/demo.logic.xml, " + TOOLS + "/model/demo.display.xml");
        checker.setBundle(de.getPath());
        checker.execute();
        // The checker is reused and only the command changes, so this second run keeps the source
        // and bundle set above.
        checker.setCommand("extractUnusedKeys");
        checker.execute();

        // The used keys are written to a file beside the bundle, named after it with _used added.
        Properties used = load("resources_de_used.properties");
        // the module title, the message and the keys of the wizard page (w-form, w-header, w-label)
        assertEquals("[form.page1, header.page1, label.amount, label.twice, message.amount.missing, module.page1]",
                new java.util.TreeSet(used.keySet()).toString());
        assertEquals("Betrag", used.getProperty("label.amount"));
        // A key the model uses but the bundle lacks is listed with an empty value, and it also
        // shows up in the untranslated file.
        assertEquals("", used.getProperty("message.amount.missing"));
        assertEquals("[message.amount.missing]", load("resources_de_untranslated.properties").keySet().toString());
        assertEquals("[label.unused]", load("resources_de_unused.properties").keySet().toString());
    }

    public void testMergeAndCleanup() throws Exception {
        TranslationChecker checker = new TranslationChecker();
        checker.setCommand("bundleMerge");
        checker.setBundle(de.getPath());
        checker.setReference(fr.getPath());
        checker.execute();
        // The merge writes back into the German bundle itself, and a key it lacked takes the
        // French text.
        Properties merged = load("resources_de.properties");
        assertEquals("Montant manquant", merged.getProperty("message.amount.missing"));
        assertEquals("Page 1", merged.getProperty("module.page1"));

        // after the merge every entry equals the reference: cleanup leaves none
        checker.setCommand("cleanupBundle");
        checker.execute();
        // Cleanup takes out every entry equal to the reference, so the file is left empty.
        assertEquals(0, load("resources_de.properties").size());

        checker.setCommand("noSuchCommand");
        // execute refuses a command it doesn't know with Ant's BuildException.
        try {
            checker.execute();
            fail("unknown command");
        } catch (org.apache.tools.ant.BuildException e) {
            // refused
        }
    }

    private Properties load(String name) throws Exception {
        Properties p = new Properties();
        // Every command writes its output into the folder of the copied German bundle, so results
        // are read from there.
        FileInputStream in = new FileInputStream(new File(de.getParentFile(), name));
        p.load(in);
        in.close();
        return p;
    }
}
