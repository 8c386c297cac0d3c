/*
 * Collects the engine test classes into one JUnit 3 suite, run in the order added; main shows it
 * in the Swing runner.
 */
package ch.fendenix.tax.common.engine.test;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.swingui.TestRunner;

public class AllTests {

  /**
   * Opens the graphical Swing TestRunner, so it needs a display; suite() alone serves text
   * runners.
   */
  public static void main (String[] args) {
		TestRunner.run(AllTests.class);
  }

  public static Test suite ( ) {
    TestSuite suite= new TestSuite("Test for ch.fendenix.tax.common.engine.test");
		suite.addTest(new TestSuite(CalcTest.class));
		suite.addTest(new TestSuite(ValidatorTest.class));
		suite.addTest(new TestSuite(EngineTest.class));
		suite.addTest(new TestSuite(StatePropagateTest.class));
		suite.addTest(new TestSuite(TableReferenceTest.class));
		suite.addTest(new TestSuite(FloatTest.class));
		suite.addTest(new TestSuite(SelectTest.class));
		suite.addTest(new TestSuite(DisplayNavigationTest.class));
		// BerufskostenTest needs the BE folders; it stays in 011_tax, left out of the build
		// suite.addTest(new TestSuite(BerufskostenTest.class));
		return suite;
  }

}
