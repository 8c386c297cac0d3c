/*
 * Gathers the converter tests into one JUnit suite, which main opens in JUnit's Swing test runner.
 */
package ch.fendenix.tax.common.transfer.dto.convert.test;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.swingui.TestRunner;

public class AllTests {

    public static void main(String[] args) {
        TestRunner.run(AllTests.class);
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(
                            "Test for ch.fendenix.tax.common.engine.renderer");
        // Wrapping ConverterTest in a TestSuite adds each of its test methods as a separate test.
        suite.addTest(new TestSuite(ConverterTest.class));
        return suite;
    }

}
