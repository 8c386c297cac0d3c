package ch.fendenix.tax.common.engine.test;

import ch.fendenix.lib.resource.construct.ConstructionException;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class ValidatorTest extends TestCase {

  /**
   * Parses the test dates into java.util.Date objects. SimpleDateFormat is not thread-safe, so
   * this shared static instance holds only while tests run on one thread.
   */
  private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");

  /**
   * Engine model for the test. Every validator variant gets its own value so that each case can be
   * checked on its own. Bounds of 22 sit between the inputs 11 and 33 used below.
   */
  private String xmlStructure = "<?xml version=\"1.0\" ?>" +
          "<model-root name=\"Test\">" +
          "<logic-model name=\"Bern\">"
          + "	<module name=\"Validators\">"
          + "		<value name=\"Integer1\"/>"
          + "		<value name=\"Integer2\"/>"
          + "		<value name=\"Integer3\"/>"
          + "      	<bool name=\"BooleanFalse\" value=\"false\"/>"
          + "      	<bool name=\"BooleanTrue\" value=\"true\"/>"
          //max attribut
          + "   	<value name=\"MaxAttributDefault\" max=\"22\"/>"
          + "   	<value name=\"MaxAttributDefaultSmaller\" max=\"22\"/>"
          //min attribut
          + "   	<value name=\"MinAttributDefault\" min=\"22\"/>"
          //max tag
          + "		<value name=\"MaxTagDefault\">"
          + "			<max value=\"22\"/>"
          + "		</value>"
          + "		<value name=\"MaxTagAutoCorrectTrue\">"
          + "			<max value=\"22\" autocorrect=\"true\"/>"
          + "		</value>"
          + "		<value name=\"MaxTagAutoCorrectFalse\">"
          + "			<max value=\"22\" autocorrect=\"false\"/>"
          + "		</value>"
          + "		<value name=\"MaxTagAutoCorrectTrueSmaller\">"
          + "			<max value=\"22\" autocorrect=\"true\"/>"
          + "		</value>"
          //min tag
          + "		<value name=\"MinTagDefault\">"
          + "			<min value=\"22\"/>"
          + "		</value>"
          + "		<value name=\"MinTagAutoCorrectTrue\">"
          + "			<min value=\"22\" autocorrect=\"true\"/>"
          + "		</value>"
          + "		<value name=\"MinTagAutoCorrectFalse\">"
          + "			<min value=\"22\" autocorrect=\"false\"/>"
          + "		</value>"
          + "		<value name=\"MinTagAutoCorrectTrueBigger\">"
          + "			<min value=\"22\" autocorrect=\"true\"/>"
          + "		</value>"
          //max berechnet
          + "		<value name=\"MaxBerechnetDefault\">"
          + "			<max>"
          + "				<rel-ref name=\"Integer1\"/>"
          + "				<constant value=\"11\"/>"
          + "				<plus/>"
          + "			</max>"
          + "		</value>"
          + "		<value name=\"MaxBerechnetAutoCorrectTrue\">"
          + "			<max autocorrect=\"true\">"
          + "				<rel-ref name=\"Integer1\"/>"
          + "				<constant value=\"11\"/>"
          + "				<plus/>"
          + "			</max>"
          + "		</value>"
          + "		<value name=\"MaxBerechnetAutoCorrectFalse\">"
          + "			<max autocorrect=\"false\">"
          + "				<rel-ref name=\"Integer1\"/>"
          + "				<constant value=\"11\"/>"
          + "				<plus/>"
          + "			</max>"
          + "		</value>"
          + "		<value name=\"MaxBerechnetAutoCorrectTrueSmaller\">"
          + "			<max autocorrect=\"true\">"
          + "				<rel-ref name=\"Integer1\"/>"
          + "				<constant value=\"11\"/>"
          + "				<plus/>"
          + "			</max>"
          + "		</value>"
          //min berechnet
          + "		<value name=\"MinBerechnetDefault\">"
          + "			<min>"
          + "				<rel-ref name=\"Integer1\"/>"
          + "				<constant value=\"11\"/>"
          + "				<plus/>"
          + "			</min>"
          + "		</value>"
          + "		<value name=\"MinBerechnetAutoCorrectTrue\">"
          + "			<min autocorrect=\"true\">"
          + "				<rel-ref name=\"Integer1\"/>"
          + "				<constant value=\"11\"/>"
          + "				<plus/>"
          + "			</min>"
          + "		</value>"
          + "		<value name=\"MinBerechnetAutoCorrectFalse\">"
          + "			<min autocorrect=\"false\">"
          + "				<rel-ref name=\"Integer1\"/>"
          + "				<constant value=\"11\"/>"
          + "				<plus/>"
          + "			</min>"
          + "		</value>"
          + "		<value name=\"MinBerechnetAutoCorrectTrueBigger\">"
          + "			<min autocorrect=\"true\">"
          + "				<rel-ref name=\"Integer1\"/>"
          + "				<constant value=\"11\"/>"
          + "				<plus/>"
          + "			</min>"
          + "		</value>"
          //max keine korrektur
          + "		<value name=\"MaxNoCorrectDefaultMsgDefaultWarning\">"
          + "			<max value=\"22\" autocorrect=\"false\"/>"
          + "		</value>"
          + "		<value name=\"MaxNoCorrectMsgDefaultWarningA1\">"
          + "			<max value=\"22\" autocorrect=\"false\" message=\"MaxNoCorrectMsgDefaultWarningA1\"/>"
          + "		</value>"
          + "		<value name=\"MaxNoCorrectMsgDefaultWarningA2\">"
          + "			<max value=\"22\" autocorrect=\"false\" message=\"MaxNoCorrectMsgDefaultWarningA2\" warning=\"false\"/>"
          + "		</value>"
          + "		<value name=\"MaxNoCorrectDefaultMsgWarning\">"
          + "			<max value=\"22\" autocorrect=\"false\" warning=\"true\"/>"
          + "		</value>"
          + "		<value name=\"MaxNoCorrectMsgWarning\">"
          + "			<max value=\"22\" autocorrect=\"false\" message=\"MaxNoCorrectMsgWarning\" warning=\"true\"/>"
          + "		</value>"
          + "		<value name=\"MaxAutoCorrectDefaultMsg1\">"
          + "			<max value=\"22\" autocorrect=\"true\"/>"
          + "		</value>"
          + "		<value name=\"MaxAutoCorrectDefaultMsg2\">"
          + "			<max value=\"22\" autocorrect=\"true\" warning=\"true\"/>"
          + "		</value>"
          + "		<value name=\"MaxAutoCorrectDefaultMsg3\">"
          + "			<max value=\"22\" autocorrect=\"true\" warning=\"false\"/>"
          + "		</value>"
          + "		<value name=\"MaxAutoCorrectDefaultMsg4\">"
          + "			<max value=\"22\"/>"
          + "		</value>"
          + "		<value name=\"MaxAutoCorrectDefaultMsg5\">"
          + "			<max value=\"22\" warning=\"true\"/>"
          + "		</value>"
          + "		<value name=\"MaxAutoCorrectDefaultMsg6\">"
          + "			<max value=\"22\" warning=\"false\"/>"
          + "		</value>"
          + "		<value name=\"MaxAutoCorrectMsg1\">"
          + "			<max value=\"22\" autocorrect=\"true\" message=\"MaxAutoCorrectMsg\"/>"
          + "		</value>"
          + "		<value name=\"MaxAutoCorrectMsg2\">"
          + "			<max value=\"22\" autocorrect=\"true\" warning=\"true\" message=\"MaxAutoCorrectMsg\"/>"
          + "		</value>"
          + "		<value name=\"MaxAutoCorrectMsg3\">"
          + "			<max value=\"22\" autocorrect=\"true\" warning=\"false\" message=\"MaxAutoCorrectMsg\"/>"
          + "		</value>"
          + "		<value name=\"MaxAutoCorrectMsg4\">"
          + "			<max value=\"22\" message=\"MaxAutoCorrectMsg\"/>"
          + "		</value>"
          + "		<value name=\"MaxAutoCorrectMsg5\">"
          + "			<max value=\"22\" warning=\"true\" message=\"MaxAutoCorrectMsg\"/>"
          + "		</value>"
          + "		<value name=\"MaxAutoCorrectMsg6\">"
          + "			<max value=\"22\" warning=\"false\" message=\"MaxAutoCorrectMsg\"/>"
          + "		</value>"
          + "		<value name=\"Max1\">"
          + "			<max value=\"22\" autocorrect=\"true\"/>"
          + "		</value>"
          + "		<value name=\"Max2\">"
          + "			<max value=\"22\" autocorrect=\"true\" warning=\"true\"/>"
          + "		</value>"
          + "		<value name=\"Max3\">"
          + "			<max value=\"22\" autocorrect=\"true\" warning=\"false\"/>"
          + "		</value>"
          + "		<value name=\"Max4\">"
          + "			<max value=\"22\"/>"
          + "		</value>"
          + "		<value name=\"Max5\">"
          + "			<max value=\"22\" warning=\"true\"/>"
          + "		</value>"
          + "		<value name=\"Max6\">"
          + "			<max value=\"22\" warning=\"false\"/>"
          + "		</value>"
          + "		<value name=\"Max7\">"
          + "			<max value=\"22\" autocorrect=\"true\" message=\"MaxAutoCorrectMsg\"/>"
          + "		</value>"
          + "		<value name=\"Max8\">"
          + "			<max value=\"22\" autocorrect=\"true\" warning=\"true\" message=\"MaxAutoCorrectMsg\"/>"
          + "		</value>"
          + "		<value name=\"Max9\">"
          + "			<max value=\"22\" autocorrect=\"true\" warning=\"false\" message=\"MaxAutoCorrectMsg\"/>"
          + "		</value>"
          + "		<value name=\"Max10\">"
          + "			<max value=\"22\" message=\"MaxAutoCorrectMsg\"/>"
          + "		</value>"
          + "		<value name=\"Max11\">"
          + "			<max value=\"22\" warning=\"true\" message=\"MaxAutoCorrectMsg\"/>"
          + "		</value>"
          + "		<value name=\"Max12\">"
          + "			<max value=\"22\" warning=\"false\" message=\"MaxAutoCorrectMsg\"/>"
          + "		</value>"
          //min keine korrektur
          + "		<value name=\"MinNoCorrectDefaultMsgDefaultWarning\">"
          + "			<min value=\"22\"/>"
          + "		</value>"
          + "		<value name=\"MinNoCorrectMsgDefaultWarning1\">"
          + "			<min value=\"22\" message=\"MinNoCorrectMsgDefaultWarning1\"/>"
          + "		</value>"
          + "		<value name=\"MinNoCorrectMsgDefaultWarning2\">"
          + "			<min value=\"22\" message=\"MinNoCorrectMsgDefaultWarning2\" warning=\"false\"/>"
          + "		</value>"
          + "		<value name=\"MinNoCorrectDefaultMsgWarning\">"
          + "			<min value=\"22\" warning=\"true\"/>"
          + "		</value>"
          + "		<value name=\"MinNoCorrectMsgWarning\">"
          + "			<min value=\"22\" message=\"MinNoCorrectMsgWarning\" warning=\"true\"/>"
          + "		</value>"
          + "		<value name=\"MinAutoCorrectDefaultMsg1\">"
          + "			<min value=\"22\" autocorrect=\"true\"/>"
          + "		</value>"
          + "		<value name=\"MinAutoCorrectDefaultMsg2\">"
          + "			<min value=\"22\" autocorrect=\"true\" warning=\"true\"/>"
          + "		</value>"
          + "		<value name=\"MinAutoCorrectDefaultMsg3\">"
          + "			<min value=\"22\" autocorrect=\"true\" warning=\"false\"/>"
          + "		</value>"
          + "		<value name=\"MinAutoCorrectMsg1\">"
          + "			<min value=\"22\" autocorrect=\"true\" message=\"MinAutoCorrectMsg1\"/>"
          + "		</value>"
          + "		<value name=\"MinAutoCorrectMsg2\">"
          + "			<min value=\"22\" autocorrect=\"true\" warning=\"true\" message=\"MinAutoCorrectMsg2\"/>"
          + "		</value>"
          + "		<value name=\"MinAutoCorrectMsg3\">"
          + "			<min value=\"22\" autocorrect=\"true\" warning=\"false\" message=\"MinAutoCorrectMsg3\"/>"
          + "		</value>"
          + "		<value name=\"Min1\">"
          + "			<min value=\"22\" autocorrect=\"true\"/>"
          + "		</value>"
          + "		<value name=\"Min2\">"
          + "			<min value=\"22\" autocorrect=\"true\" warning=\"true\"/>"
          + "		</value>"
          + "		<value name=\"Min3\">"
          + "			<min value=\"22\" autocorrect=\"true\" warning=\"false\"/>"
          + "		</value>"
          + "		<value name=\"Min4\">"
          + "			<min value=\"22\" autocorrect=\"true\" message=\"Min4\"/>"
          + "		</value>"
          + "		<value name=\"Min5\">"
          + "			<min value=\"22\" autocorrect=\"true\" warning=\"true\" message=\"Min5\"/>"
          + "		</value>"
          + "		<value name=\"Min6\">"
          + "			<min value=\"22\" autocorrect=\"true\" warning=\"false\" message=\"Min6\"/>"
          + "		</value>"
          + "		<value name=\"MinAutoCorrectZero\">"
          + "			<min value=\"22\" autocorrect=\"0\"/>"
          + "		</value>"
          //mandatory
          + "      <value name=\"MandatoryAttributeTrue\" mandatory=\"true\"/>"
          + "      <value name=\"MandatoryAttributeFalse\" mandatory=\"false\"/>"
          + "      <value name=\"MandatoryTagTrueDefaultMessage\">"
          + "        <mandatory value=\"true\"/>"
          + "      </value>"
          + "      <value name=\"MandatoryTagFalseDefaultMessage\">"
          + "        <mandatory value=\"false\"/>"
          + "      </value>"
          + "      <value name=\"MandatoryTagTrueMessage\">"
          + "        <mandatory value=\"true\" message=\"MandatoryTagTrueMessage\"/>"
          + "      </value>"
          + "      <value name=\"MandatoryTagFalseMessage\">"
          + "        <mandatory value=\"false\" message=\"MandatoryTagFalseMessage\"/>"
          + "      </value>"
          + "      <value name=\"TestMandatoryBerechnetTrueDefaultMessage\">"
          + "        <mandatory>"
          + "          <rel-ref name=\"BooleanTrue\"/>"
          + "        </mandatory>"
          + "      </value>"
          + "      <value name=\"TestMandatoryBerechnetFalseDefaultMessage\">"
          + "        <mandatory>"
          + "          <rel-ref name=\"BooleanFalse\"/>"
          + "        </mandatory>"
          + "      </value>"
          + "      <value name=\"TestMandatoryBerechnetTrueMessage\">"
          + "        <mandatory message=\"TestMandatoryBerechnetTrueMessage\">"
          + "          <rel-ref name=\"BooleanTrue\"/>"
          + "        </mandatory>"
          + "      </value>"
          + "      <value name=\"TestMandatoryBerechnetFalseMessage\">"
          + "        <mandatory message=\"TestMandatoryBerechnetFalseMessage\">"
          + "          <rel-ref name=\"BooleanFalse\"/>"
          + "        </mandatory>"
          + "      </value>"
          //notnegative Attribut
          + "   	<value name=\"NotNegativeAttributDefault\" not-negative=\"true\"/>"
          + "   	<value name=\"NotNegativeAttributDefaultSmaller\" not-negative=\"true\"/>"
          + "   	<value name=\"NotNegativeAttributFalse\" not-negative=\"false\"/>"
          //notnegative Tag autocorrect
          + "		<value name=\"NotNegativeTagDefault\" not-negative=\"false\">"
          + "			<not-negative/>"
          + "		</value>"
          + "		<value name=\"NotNegativeTagAutoCorrectTrue\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"true\"/>"
          + "		</value>"
          + "		<value name=\"NotNegativeTagAutoCorrectFalse\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"false\"/>"
          + "		</value>"
          + "		<value name=\"NotNegativeTagAutoCorrectTrueSmaller\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"true\"/>"
          + "		</value>"
          //not negative keine autocorrekur
          + "		<value name=\"NotNegativeNoCorrectDefaultMsgDefaultWarning\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"false\"/>"
          + "		</value>"
          + "		<value name=\"NotNegativeNoCorrectMsgDefaultWarning1\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"false\" message=\"NotNegativeNoCorrectMsgDefaultWarning1\"/>"
          + "		</value>"
          + "		<value name=\"NotNegativeNoCorrectMsgDefaultWarning2\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"false\" message=\"NotNegativeNoCorrectMsgDefaultWarning2\" warning=\"false\"/>"
          + "		</value>"
          + "		<value name=\"NotNegativeNoCorrectDefaultMsgWarning\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"false\" warning=\"true\"/>"
          + "		</value>"
          + "		<value name=\"NotNegativeNoCorrectMsgWarning\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"false\" message=\"NotNegativeNoCorrectMsgWarning\" warning=\"true\"/>"
          + "		</value>"
          //not negative autocorrect
          + "		<value name=\"NotNegativeAutoCorrectDefaultMsg1\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"true\"/>"
          + "		</value>"
          + "		<value name=\"NotNegativeAutoCorrectDefaultMsg2\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"true\" warning=\"true\"/>"
          + "		</value>"
          + "		<value name=\"NotNegativeAutoCorrectDefaultMsg3\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"true\" warning=\"false\"/>"
          + "		</value>"
          + "		<value name=\"NotNegativeAutoCorrectDefaultMsg4\" not-negative=\"false\">"
          + "			<not-negative/>"
          + "		</value>"
          + "		<value name=\"NotNegativeAutoCorrectDefaultMsg5\" not-negative=\"false\">"
          + "			<not-negative warning=\"true\"/>"
          + "		</value>"
          + "		<value name=\"NotNegativeAutoCorrectDefaultMsg6\" not-negative=\"false\">"
          + "			<not-negative warning=\"false\"/>"
          + "		</value>"
          + "		<value name=\"NotNegativeAutoCorrectMsg1\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"true\" message=\"NotNegativeAutoCorrectMsg1\"/>"
          + "		</value>"
          + "		<value name=\"NotNegativeAutoCorrectMsg2\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"true\" warning=\"true\" message=\"NotNegativeAutoCorrectMsg2\"/>"
          + "		</value>"
          + "		<value name=\"NotNegativeAutoCorrectMsg3\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"true\" warning=\"false\" message=\"NotNegativeAutoCorrectMsg3\"/>"
          + "		</value>"
          + "		<value name=\"NotNegativeAutoCorrectMsg4\" not-negative=\"false\">"
          + "			<not-negative message=\"NotNegativeAutoCorrectMsg4\"/>"
          + "		</value>"
          + "		<value name=\"NotNegativeAutoCorrectMsg5\" not-negative=\"false\">"
          + "			<not-negative warning=\"true\" message=\"NotNegativeAutoCorrectMsg5\"/>"
          + "		</value>"
          + "		<value name=\"NotNegativeAutoCorrectMsg6\" not-negative=\"false\">"
          + "			<not-negative warning=\"false\" message=\"NotNegativeAutoCorrectMsg6\"/>"
          + "		</value>"
          + "		<value name=\"NotNegative1\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"true\"/>"
          + "		</value>"
          + "		<value name=\"NotNegative2\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"true\" warning=\"true\"/>"
          + "		</value>"
          + "		<value name=\"NotNegative3\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"true\" warning=\"false\"/>"
          + "		</value>"
          + "		<value name=\"NotNegative4\" not-negative=\"false\">"
          + "			<not-negative/>"
          + "		</value>"
          + "		<value name=\"NotNegative5\" not-negative=\"false\">"
          + "			<not-negative warning=\"true\"/>"
          + "		</value>"
          + "		<value name=\"NotNegative6\" not-negative=\"false\">"
          + "			<not-negative warning=\"false\"/>"
          + "		</value>"
          + "		<value name=\"NotNegative7\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"true\" message=\"NotNegative7\"/>"
          + "		</value>"
          + "		<value name=\"NotNegative8\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"true\" warning=\"true\" message=\"NotNegative8\"/>"
          + "		</value>"
          + "		<value name=\"NotNegative9\" not-negative=\"false\">"
          + "			<not-negative autocorrect=\"true\" warning=\"false\" message=\"NotNegative9\"/>"
          + "		</value>"
          + "		<value name=\"NotNegative10\" not-negative=\"false\">"
          + "			<not-negative message=\"NotNegative10\"/>"
          + "		</value>"
          + "		<value name=\"NotNegative11\" not-negative=\"false\">"
          + "			<not-negative warning=\"true\" message=\"NotNegative11\"/>"
          + "		</value>"
          + "		<value name=\"NotNegative12\" not-negative=\"false\">"
          + "			<not-negative warning=\"false\" message=\"NotNegative12\"/>"
          + "		</value>"
          //delete if
          + "		<value name=\"DeleteIfValue\"/>"
          + "		<value name=\"DeleteIfTrue\">"
          + "			<delete-if-true message=\"DeleteIfTrue wurde geloescht!\">"
          + "				<rel-ref name=\"DeleteIfValue\"/>"
          + "				<constant value=\"10\"/>"
          + "				<smaller/>"
          + "			</delete-if-true>"
          + "		</value>"
          + "		<value name=\"DeleteIfFalse\">"
          + "			<delete-if-false message=\"DeleteIfFalse wurde geloescht!\">"
          + "				<rel-ref name=\"DeleteIfValue\"/>"
          + "				<constant value=\"10\"/>"
          + "				<smaller/>"
          + "			</delete-if-false>"
          + "		</value>"
          //datums vergleiche
          + "		<value name=\"CompareDate\"/>"
          + "		<value name=\"Date1a\">"
          + "			<max>"
          + "				<rel-ref name=\"CompareDate\" />"
          + "			</max>"
          + "		</value>"
          + "		<value name=\"Date1b\">"
          + "			<max>"
          + "				<rel-ref name=\"CompareDate\"/>"
          + "			</max>"
          + "		</value>"
          + "		<value name=\"Date2a\">"
          + "			<min>"
          + "				<rel-ref name=\"CompareDate\" />"
          + "			</min>"
          + "		</value>"
          + "		<value name=\"Date2b\">"
          + "			<min>"
          + "				<rel-ref name=\"CompareDate\"/>"
          + "			</min>"
          + "		</value>"
          + "		<value name=\"Date3a\">"
          + "			<max>"
          + "				<rel-ref name=\"CompareDate\" />"
          + "			</max>"
          + "			<min>"
          + "				<rel-ref name=\"CompareDate\" />"
          + "			</min>"
          + "		</value>"
          + "		<value name=\"Date3b\">"
          + "			<max order=\"equal\">"
          + "				<rel-ref name=\"CompareDate\"/>"
          + "			</max>"
          + "			<min order=\"equal\">"
          + "				<rel-ref name=\"CompareDate\"/>"
          + "			</min>"
          + "		</value>"
          //regex matcher
          + "		<text name=\"RegexMatcher1\">"
          + "			<regex pattern=\"[^@.]+@[^@.]+.[^@.]+\"/>"
          + "		</text>"
          + "		<text name=\"RegexMatcher2\">"
          + "			<regex pattern=\"[0-9]{2,3}[. ']?[0-9]{3}[. ']?[0-9]{2}[. ']?[0-9]{2}\"/>"
          + "		</text>"
          + "	</module>"
          + "</logic-model>"
          + "<wizard-display-model></wizard-display-model><expert-display-model></expert-display-model>"
          + "</model-root>";

  /**
   * JUnit 3 constructor. The name picks the test method to run.
   */
  public ValidatorTest(String name) {
    super(name);
  }

  /**
   * Runs this class with the JUnit text runner, outside an IDE or build tool.
   */
  public static void main(String[] args) {
    TestRunner.run(ValidatorTest.class);
  }

  /**
   * No fixture is needed. The engine is built inside the test itself.
   */
  protected void setUp() {
  }

  //Dummy test
  public final void testPlus() {
  }

  /**
   * One long scenario that drives the engine through every validator in xmlStructure in turn and
   * checks value, message key and state after each update.
   */
  public void test()
          throws ConstructionException, InvalidModelItemKeyException, Exception {

    // The engine writes its results into this map. Items are keyed "Validators.<name>", following
    // the module and value names in xmlStructure.
    Map dataModel = new HashMap();
    // One engine and one dataModel are shared by every step below. Values set earlier, such as
    // Integer1 and DeleteIfValue, stay in the model and affect later checks, so the steps cannot
    // be reordered freely.
    // the old <regex> validator is the test's own element (see RegexValidator)
    ApplicationConfig.getInstance().setAdditionalXmlParsers(
        Collections.<String, ElementParser>singletonMap("regex", new RegexValidator.XMLFactory()));
    Engine e = Engine.createEngine(xmlStructure, null, false);
    Map changes = new HashMap();
    changes.put("Validators.Integer1", new ModelItemDTO(new Long(11)));
    changes.put("Validators.Integer2", new ModelItemDTO(new Long(22)));
    changes.put("Validators.Integer3", new ModelItemDTO(new Long(33)));
    // Each update merges the changes into dataModel and runs the validators on them.
    e.update(dataModel, changes, true);
    // Numeric items come back as Long inside a ModelItemDTO. The cast fails if the engine stores
    // another Number type.
    long Integer1 = ((Long) ((ModelItemDTO) dataModel.get("Validators.Integer1")).getValue()).longValue();
    long Integer2 = ((Long) ((ModelItemDTO) dataModel.get("Validators.Integer2")).getValue()).longValue();
    long Integer3 = ((Long) ((ModelItemDTO) dataModel.get("Validators.Integer3")).getValue()).longValue();
    assertTrue(Integer1 == 11);
    assertTrue(Integer2 == 22);
    assertTrue(Integer3 == 33);

    // The changes map is reused, so it is cleared before each step. Otherwise earlier inputs would
    // be sent again and would reset the values under test.
    changes.clear();
    //max attribut
    changes.put("Validators.MaxAttributDefault", new ModelItemDTO(new Long(33)));
    changes.put("Validators.MaxAttributDefaultSmaller", new ModelItemDTO(new Long(11)));
    //min attribut
    changes.put("Validators.MinAttributDefault", new ModelItemDTO(new Long(11)));
    e.update(dataModel, changes, true);
    long MaxAttributDefault = ((Long) ((ModelItemDTO) dataModel.get("Validators.MaxAttributDefault")).getValue()).longValue();
    long MaxAttributDefaultSmaller = ((Long) ((ModelItemDTO) dataModel.get("Validators.MaxAttributDefaultSmaller")).getValue()).longValue();
    long MinAttributDefault = ((Long) ((ModelItemDTO) dataModel.get("Validators.MinAttributDefault")).getValue()).longValue();
    // The max and min attributes never correct a value. 33 stays above max 22, and 11 stays below
    // min 22.
    assertTrue(MaxAttributDefault == 33);
    assertTrue(MaxAttributDefaultSmaller == 11);
    assertTrue(MinAttributDefault == 11);

    changes.clear();
    //max tag
    changes.put("Validators.MaxTagDefault", new ModelItemDTO(new Long(33)));
    changes.put("Validators.MaxTagAutoCorrectTrue", new ModelItemDTO(new Long(33)));
    changes.put("Validators.MaxTagAutoCorrectFalse", new ModelItemDTO(new Long(33)));
    changes.put("Validators.MaxTagAutoCorrectTrueSmaller", new ModelItemDTO(new Long(11)));
    //min tag
    changes.put("Validators.MinTagDefault", new ModelItemDTO(new Long(11)));
    changes.put("Validators.MinTagAutoCorrectTrue", new ModelItemDTO(new Long(11)));
    changes.put("Validators.MinTagAutoCorrectFalse", new ModelItemDTO(new Long(11)));
    changes.put("Validators.MinTagAutoCorrectTrueBigger", new ModelItemDTO(new Long(33)));
    e.update(dataModel, changes, true);
    long MaxTagDefault = ((Long) ((ModelItemDTO) dataModel.get("Validators.MaxTagDefault")).getValue()).longValue();
    long MaxTagAutoCorrectTrue = ((Long) ((ModelItemDTO) dataModel.get("Validators.MaxTagAutoCorrectTrue")).getValue()).longValue();
    long MaxTagAutoCorrectFalse = ((Long) ((ModelItemDTO) dataModel.get("Validators.MaxTagAutoCorrectFalse")).getValue()).longValue();
    long MaxTagAutoCorrectTrueSmaller = ((Long) ((ModelItemDTO) dataModel.get("Validators.MaxTagAutoCorrectTrueSmaller")).getValue()).longValue();
    long MinTagDefault = ((Long) ((ModelItemDTO) dataModel.get("Validators.MinTagDefault")).getValue()).longValue();
    long MinTagAutoCorrectTrue = ((Long) ((ModelItemDTO) dataModel.get("Validators.MinTagAutoCorrectTrue")).getValue()).longValue();
    long MinTagAutoCorrectFalse = ((Long) ((ModelItemDTO) dataModel.get("Validators.MinTagAutoCorrectFalse")).getValue()).longValue();
    long MinTagAutoCorrectTrueBigger = ((Long) ((ModelItemDTO) dataModel.get("Validators.MinTagAutoCorrectTrueBigger")).getValue()).longValue();
    // In tag form, max and min only correct when autocorrect="true". The default and "false" keep
    // the value as entered. A value already inside the bound (11 under max, 33 over min) is never
    // changed.
    assertTrue(MaxTagDefault == 33);
    assertTrue(MaxTagAutoCorrectTrue == 22);
    assertTrue(MaxTagAutoCorrectFalse == 33);
    assertTrue(MaxTagAutoCorrectTrueSmaller == 11);
    assertTrue(MinTagDefault == 11);
    assertTrue(MinTagAutoCorrectTrue == 22);
    assertTrue(MinTagAutoCorrectFalse == 11);
    assertTrue(MinTagAutoCorrectTrueBigger == 33);

    changes.clear();
    //max berechnet
    changes.put("Validators.MaxBerechnetDefault", new ModelItemDTO(new Long(33)));
    changes.put("Validators.MaxBerechnetAutoCorrectTrue", new ModelItemDTO(new Long(33)));
    changes.put("Validators.MaxBerechnetAutoCorrectFalse", new ModelItemDTO(new Long(33)));
    changes.put("Validators.MaxBerechnetAutoCorrectTrueSmaller", new ModelItemDTO(new Long(11)));
    //min berechnet
    changes.put("Validators.MinBerechnetDefault", new ModelItemDTO(new Long(11)));
    changes.put("Validators.MinBerechnetAutoCorrectTrue", new ModelItemDTO(new Long(11)));
    changes.put("Validators.MinBerechnetAutoCorrectFalse", new ModelItemDTO(new Long(11)));
    changes.put("Validators.MinBerechnetAutoCorrectTrueBigger", new ModelItemDTO(new Long(33)));
    e.update(dataModel, changes, true);
    long MaxBerechnetDefault = ((Long) ((ModelItemDTO) dataModel.get("Validators.MaxBerechnetDefault")).getValue()).longValue();
    long MaxBerechnetAutoCorrectTrue = ((Long) ((ModelItemDTO) dataModel.get("Validators.MaxBerechnetAutoCorrectTrue")).getValue()).longValue();
    long MaxBerechnetAutoCorrectFalse = ((Long) ((ModelItemDTO) dataModel.get("Validators.MaxBerechnetAutoCorrectFalse")).getValue()).longValue();
    long MaxBerechnetAutoCorrectTrueSmaller = ((Long) ((ModelItemDTO) dataModel.get("Validators.MaxBerechnetAutoCorrectTrueSmaller")).getValue()).longValue();
    long MinBerechnetDefault = ((Long) ((ModelItemDTO) dataModel.get("Validators.MinBerechnetDefault")).getValue()).longValue();
    long MinBerechnetAutoCorrectTrue = ((Long) ((ModelItemDTO) dataModel.get("Validators.MinBerechnetAutoCorrectTrue")).getValue()).longValue();
    long MinBerechnetAutoCorrectFalse = ((Long) ((ModelItemDTO) dataModel.get("Validators.MinBerechnetAutoCorrectFalse")).getValue()).longValue();
    long MinBerechnetAutoCorrectTrueBigger = ((Long) ((ModelItemDTO) dataModel.get("Validators.MinBerechnetAutoCorrectTrueBigger")).getValue()).longValue();
    assertTrue(MaxBerechnetDefault == 33);
    // A computed bound is Integer1 + 11. Integer1 was set to 11 in the first step, so the bound is
    // 22. That is why the corrected values match the constant-bound tests. Changing Integer1 above
    // would shift all of these results.
    assertTrue(MaxBerechnetAutoCorrectTrue == 22);
    assertTrue(MaxBerechnetAutoCorrectFalse == 33);
    assertTrue(MaxBerechnetAutoCorrectTrueSmaller == 11);
    assertTrue(MinBerechnetDefault == 11);
    assertTrue(MinBerechnetAutoCorrectTrue == 22);
    assertTrue(MinBerechnetAutoCorrectFalse == 11);
    assertTrue(MinBerechnetAutoCorrectTrueBigger == 33);

    changes.clear();
    //max keine autocorrektur Definiert
    // state codes: 1 = ok/info, 2 = warning, 4 = error
    changes.put("Validators.MaxNoCorrectDefaultMsgDefaultWarning", new ModelItemDTO(new Long(33)));
    e.update(dataModel, changes, true);
    ModelItemDTO MaxNoCorrectDefaultMsgDefaultWarning = (ModelItemDTO) dataModel.get("Validators.MaxNoCorrectDefaultMsgDefaultWarning");
    assertTrue(((Number) MaxNoCorrectDefaultMsgDefaultWarning.getValue()).longValue() == 33);
    // Without autocorrect, a value over the max is kept, and exactly one message with the default
    // error key is added.
    assertTrue(MaxNoCorrectDefaultMsgDefaultWarning.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MaxNoCorrectDefaultMsgDefaultWarning.getMessages().iterator().next()).getKey().equals("error.value.max.default"));
    assertTrue(MaxNoCorrectDefaultMsgDefaultWarning.getState() == ModelItemDTO.STATE_ERROR);

    changes.clear();
    changes.put("Validators.MaxNoCorrectMsgDefaultWarningA1", new ModelItemDTO(new Long(33)));
    changes.put("Validators.MaxNoCorrectMsgDefaultWarningA2", new ModelItemDTO(new Long(33)));
    e.update(dataModel, changes, true);
    ModelItemDTO MaxNoCorrectMsgDefaultWarningA1 = (ModelItemDTO) dataModel.get("Validators.MaxNoCorrectMsgDefaultWarningA1");
    ModelItemDTO MaxNoCorrectMsgDefaultWarningA2 = (ModelItemDTO) dataModel.get("Validators.MaxNoCorrectMsgDefaultWarningA2");
    assertTrue(((Number) MaxNoCorrectMsgDefaultWarningA1.getValue()).longValue() == 33);
    assertTrue(MaxNoCorrectMsgDefaultWarningA1.getMessages().size() == 1);
    // A message attribute replaces the default key with its own text. warning="false" gives the
    // same state 4 as leaving warning out.
    assertTrue(((MessageItemDTO) MaxNoCorrectMsgDefaultWarningA1.getMessages().iterator().next()).getKey().equals("MaxNoCorrectMsgDefaultWarningA1"));
    assertTrue(MaxNoCorrectMsgDefaultWarningA1.getState() == ModelItemDTO.STATE_ERROR);
    assertTrue(((Number) MaxNoCorrectMsgDefaultWarningA2.getValue()).longValue() == 33);
    assertTrue(MaxNoCorrectMsgDefaultWarningA2.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MaxNoCorrectMsgDefaultWarningA2.getMessages().iterator().next()).getKey().equals("MaxNoCorrectMsgDefaultWarningA2"));
    assertTrue(MaxNoCorrectMsgDefaultWarningA2.getState() == ModelItemDTO.STATE_ERROR);

    changes.clear();
    // setTouched is called before the update for most items from here on. The steps before that
    // (571-595) reach the same message and state without it.
    ModelItemDTO MaxNoCorrectDefaultMsgWarning = new ModelItemDTO(new Long(33));
    MaxNoCorrectDefaultMsgWarning.setTouched();
    changes.put("Validators.MaxNoCorrectDefaultMsgWarning", MaxNoCorrectDefaultMsgWarning);
    e.update(dataModel, changes, true);
    // The result is read back from dataModel, not from the object that was passed in. The engine's
    // output lives in the model map.
    MaxNoCorrectDefaultMsgWarning = (ModelItemDTO) dataModel.get("Validators.MaxNoCorrectDefaultMsgWarning");
    assertTrue(((Number) MaxNoCorrectDefaultMsgWarning.getValue()).longValue() == 33);
    assertTrue(MaxNoCorrectDefaultMsgWarning.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MaxNoCorrectDefaultMsgWarning.getMessages().iterator().next()).getKey().equals("warning.value.max.default"));
    assertTrue(MaxNoCorrectDefaultMsgWarning.getState() == ModelItemDTO.STATE_WARNING);

    changes.clear();
    ModelItemDTO MaxNoCorrectMsgWarning = new ModelItemDTO(new Long(33));
    MaxNoCorrectMsgWarning.setTouched();
    changes.put("Validators.MaxNoCorrectMsgWarning", MaxNoCorrectMsgWarning);
    e.update(dataModel, changes, true);
    MaxNoCorrectMsgWarning = (ModelItemDTO) dataModel.get("Validators.MaxNoCorrectMsgWarning");
    assertTrue(((Number) MaxNoCorrectMsgWarning.getValue()).longValue() == 33);
    assertTrue(MaxNoCorrectMsgWarning.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MaxNoCorrectMsgWarning.getMessages().iterator().next()).getKey().equals("MaxNoCorrectMsgWarning"));
    assertTrue(MaxNoCorrectMsgWarning.getState() == ModelItemDTO.STATE_WARNING);

    changes.clear();
    ModelItemDTO MaxAutoCorrectDefaultMsg1 = new ModelItemDTO(new Long(33));
    ModelItemDTO MaxAutoCorrectDefaultMsg2 = new ModelItemDTO(new Long(33));
    ModelItemDTO MaxAutoCorrectDefaultMsg3 = new ModelItemDTO(new Long(33));
    ModelItemDTO MaxAutoCorrectDefaultMsg4 = new ModelItemDTO(new Long(33));
    ModelItemDTO MaxAutoCorrectDefaultMsg5 = new ModelItemDTO(new Long(33));
    ModelItemDTO MaxAutoCorrectDefaultMsg6 = new ModelItemDTO(new Long(33));
    MaxAutoCorrectDefaultMsg1.setTouched();
    MaxAutoCorrectDefaultMsg2.setTouched();
    MaxAutoCorrectDefaultMsg3.setTouched();
    MaxAutoCorrectDefaultMsg4.setTouched();
    MaxAutoCorrectDefaultMsg5.setTouched();
    MaxAutoCorrectDefaultMsg6.setTouched();
    changes.put("Validators.MaxAutoCorrectDefaultMsg1", MaxAutoCorrectDefaultMsg1);
    changes.put("Validators.MaxAutoCorrectDefaultMsg2", MaxAutoCorrectDefaultMsg2);
    changes.put("Validators.MaxAutoCorrectDefaultMsg3", MaxAutoCorrectDefaultMsg3);
    changes.put("Validators.MaxAutoCorrectDefaultMsg4", MaxAutoCorrectDefaultMsg4);
    changes.put("Validators.MaxAutoCorrectDefaultMsg5", MaxAutoCorrectDefaultMsg5);
    changes.put("Validators.MaxAutoCorrectDefaultMsg6", MaxAutoCorrectDefaultMsg6);
    e.update(dataModel, changes, true);
    MaxAutoCorrectDefaultMsg1 = (ModelItemDTO) dataModel.get("Validators.MaxAutoCorrectDefaultMsg1");
    MaxAutoCorrectDefaultMsg2 = (ModelItemDTO) dataModel.get("Validators.MaxAutoCorrectDefaultMsg2");
    MaxAutoCorrectDefaultMsg3 = (ModelItemDTO) dataModel.get("Validators.MaxAutoCorrectDefaultMsg3");
    MaxAutoCorrectDefaultMsg4 = (ModelItemDTO) dataModel.get("Validators.MaxAutoCorrectDefaultMsg4");
    MaxAutoCorrectDefaultMsg5 = (ModelItemDTO) dataModel.get("Validators.MaxAutoCorrectDefaultMsg5");
    MaxAutoCorrectDefaultMsg6 = (ModelItemDTO) dataModel.get("Validators.MaxAutoCorrectDefaultMsg6");
    // With autocorrect="true", 33 is clamped to the max 22. The message is always the info key
    // with state 1, even when warning="true" is set.
    assertTrue(((Number) MaxAutoCorrectDefaultMsg1.getValue()).longValue() == 22);
    assertTrue(MaxAutoCorrectDefaultMsg1.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MaxAutoCorrectDefaultMsg1.getMessages().iterator().next()).getKey().equals("info.value.max.default"));
    assertTrue(MaxAutoCorrectDefaultMsg1.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) MaxAutoCorrectDefaultMsg2.getValue()).longValue() == 22);
    assertTrue(MaxAutoCorrectDefaultMsg2.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MaxAutoCorrectDefaultMsg2.getMessages().iterator().next()).getKey().equals("info.value.max.default"));
    assertTrue(MaxAutoCorrectDefaultMsg2.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) MaxAutoCorrectDefaultMsg3.getValue()).longValue() == 22);
    assertTrue(MaxAutoCorrectDefaultMsg3.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MaxAutoCorrectDefaultMsg3.getMessages().iterator().next()).getKey().equals("info.value.max.default"));
    assertTrue(MaxAutoCorrectDefaultMsg3.getState() == ModelItemDTO.STATE_OK);
    // Items 4 to 6 have no autocorrect attribute, so 33 is kept. Without warning="true" the result
    // is an error, state 4. With it the result is a warning, state 2. So warning="false" and a
    // missing warning flag behave the same.
    assertTrue(((Number) MaxAutoCorrectDefaultMsg4.getValue()).longValue() == 33);
    assertTrue(MaxAutoCorrectDefaultMsg4.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MaxAutoCorrectDefaultMsg4.getMessages().iterator().next()).getKey().equals("error.value.max.default"));
    assertTrue(MaxAutoCorrectDefaultMsg4.getState() == ModelItemDTO.STATE_ERROR);
    assertTrue(((Number) MaxAutoCorrectDefaultMsg5.getValue()).longValue() == 33);
    assertTrue(MaxAutoCorrectDefaultMsg5.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MaxAutoCorrectDefaultMsg5.getMessages().iterator().next()).getKey().equals("warning.value.max.default"));
    assertTrue(MaxAutoCorrectDefaultMsg5.getState() == ModelItemDTO.STATE_WARNING);
    assertTrue(((Number) MaxAutoCorrectDefaultMsg6.getValue()).longValue() == 33);
    assertTrue(MaxAutoCorrectDefaultMsg6.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MaxAutoCorrectDefaultMsg6.getMessages().iterator().next()).getKey().equals("error.value.max.default"));
    assertTrue(MaxAutoCorrectDefaultMsg6.getState() == ModelItemDTO.STATE_ERROR);

    changes.clear();
    ModelItemDTO MaxAutoCorrectMsg1 = new ModelItemDTO(new Long(33));
    ModelItemDTO MaxAutoCorrectMsg2 = new ModelItemDTO(new Long(33));
    ModelItemDTO MaxAutoCorrectMsg3 = new ModelItemDTO(new Long(33));
    ModelItemDTO MaxAutoCorrectMsg4 = new ModelItemDTO(new Long(33));
    ModelItemDTO MaxAutoCorrectMsg5 = new ModelItemDTO(new Long(33));
    ModelItemDTO MaxAutoCorrectMsg6 = new ModelItemDTO(new Long(33));
    MaxAutoCorrectMsg1.setTouched();
    MaxAutoCorrectMsg2.setTouched();
    MaxAutoCorrectMsg3.setTouched();
    MaxAutoCorrectMsg4.setTouched();
    MaxAutoCorrectMsg5.setTouched();
    MaxAutoCorrectMsg6.setTouched();
    changes.put("Validators.MaxAutoCorrectMsg1", MaxAutoCorrectMsg1);
    changes.put("Validators.MaxAutoCorrectMsg2", MaxAutoCorrectMsg2);
    changes.put("Validators.MaxAutoCorrectMsg3", MaxAutoCorrectMsg3);
    changes.put("Validators.MaxAutoCorrectMsg4", MaxAutoCorrectMsg4);
    changes.put("Validators.MaxAutoCorrectMsg5", MaxAutoCorrectMsg5);
    changes.put("Validators.MaxAutoCorrectMsg6", MaxAutoCorrectMsg6);
    e.update(dataModel, changes, true);
    MaxAutoCorrectMsg1 = (ModelItemDTO) dataModel.get("Validators.MaxAutoCorrectMsg1");
    MaxAutoCorrectMsg2 = (ModelItemDTO) dataModel.get("Validators.MaxAutoCorrectMsg2");
    MaxAutoCorrectMsg3 = (ModelItemDTO) dataModel.get("Validators.MaxAutoCorrectMsg3");
    MaxAutoCorrectMsg4 = (ModelItemDTO) dataModel.get("Validators.MaxAutoCorrectMsg4");
    MaxAutoCorrectMsg5 = (ModelItemDTO) dataModel.get("Validators.MaxAutoCorrectMsg5");
    MaxAutoCorrectMsg6 = (ModelItemDTO) dataModel.get("Validators.MaxAutoCorrectMsg6");
    assertTrue(((Number) MaxAutoCorrectMsg1.getValue()).longValue() == 22);
    assertTrue(MaxAutoCorrectMsg1.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MaxAutoCorrectMsg1.getMessages().iterator().next()).getKey().equals("MaxAutoCorrectMsg"));
    assertTrue(MaxAutoCorrectMsg1.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) MaxAutoCorrectMsg2.getValue()).longValue() == 22);
    assertTrue(MaxAutoCorrectMsg2.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MaxAutoCorrectMsg2.getMessages().iterator().next()).getKey().equals("MaxAutoCorrectMsg"));
    assertTrue(MaxAutoCorrectMsg2.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) MaxAutoCorrectMsg3.getValue()).longValue() == 22);
    assertTrue(MaxAutoCorrectMsg3.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MaxAutoCorrectMsg3.getMessages().iterator().next()).getKey().equals("MaxAutoCorrectMsg"));
    assertTrue(MaxAutoCorrectMsg3.getState() == ModelItemDTO.STATE_OK);
    // A custom message replaces the default key in every case. The value and state still follow
    // the autocorrect and warning flags: kept at 33 with state 4, 2 and 4 respectively.
    assertTrue(((Number) MaxAutoCorrectMsg4.getValue()).longValue() == 33);
    assertTrue(MaxAutoCorrectMsg4.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MaxAutoCorrectMsg4.getMessages().iterator().next()).getKey().equals("MaxAutoCorrectMsg"));
    assertTrue(MaxAutoCorrectMsg4.getState() == ModelItemDTO.STATE_ERROR);
    assertTrue(((Number) MaxAutoCorrectMsg5.getValue()).longValue() == 33);
    assertTrue(MaxAutoCorrectMsg5.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MaxAutoCorrectMsg5.getMessages().iterator().next()).getKey().equals("MaxAutoCorrectMsg"));
    assertTrue(MaxAutoCorrectMsg5.getState() == ModelItemDTO.STATE_WARNING);
    assertTrue(((Number) MaxAutoCorrectMsg6.getValue()).longValue() == 33);
    assertTrue(MaxAutoCorrectMsg6.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MaxAutoCorrectMsg6.getMessages().iterator().next()).getKey().equals("MaxAutoCorrectMsg"));
    assertTrue(MaxAutoCorrectMsg6.getState() == ModelItemDTO.STATE_ERROR);

    changes.clear();
    ModelItemDTO Max1 = new ModelItemDTO(new Long(11));
    ModelItemDTO Max2 = new ModelItemDTO(new Long(11));
    ModelItemDTO Max3 = new ModelItemDTO(new Long(11));
    ModelItemDTO Max4 = new ModelItemDTO(new Long(11));
    ModelItemDTO Max5 = new ModelItemDTO(new Long(11));
    ModelItemDTO Max6 = new ModelItemDTO(new Long(11));
    ModelItemDTO Max7 = new ModelItemDTO(new Long(11));
    ModelItemDTO Max8 = new ModelItemDTO(new Long(11));
    ModelItemDTO Max9 = new ModelItemDTO(new Long(11));
    ModelItemDTO Max10 = new ModelItemDTO(new Long(11));
    ModelItemDTO Max11 = new ModelItemDTO(new Long(11));
    ModelItemDTO Max12 = new ModelItemDTO(new Long(11));
    Max1.setTouched();
    Max2.setTouched();
    Max3.setTouched();
    Max4.setTouched();
    Max5.setTouched();
    Max6.setTouched();
    Max7.setTouched();
    Max8.setTouched();
    Max9.setTouched();
    Max10.setTouched();
    Max11.setTouched();
    Max12.setTouched();
    changes.put("Validators.Max1", Max1);
    changes.put("Validators.Max2", Max2);
    changes.put("Validators.Max3", Max3);
    changes.put("Validators.Max4", Max4);
    changes.put("Validators.Max5", Max5);
    changes.put("Validators.Max6", Max6);
    changes.put("Validators.Max7", Max7);
    changes.put("Validators.Max8", Max8);
    changes.put("Validators.Max9", Max9);
    changes.put("Validators.Max10", Max10);
    changes.put("Validators.Max11", Max11);
    changes.put("Validators.Max12", Max12);
    e.update(dataModel, changes, true);
    Max1 = (ModelItemDTO) dataModel.get("Validators.Max1");
    Max2 = (ModelItemDTO) dataModel.get("Validators.Max2");
    Max3 = (ModelItemDTO) dataModel.get("Validators.Max3");
    Max4 = (ModelItemDTO) dataModel.get("Validators.Max4");
    Max5 = (ModelItemDTO) dataModel.get("Validators.Max5");
    Max6 = (ModelItemDTO) dataModel.get("Validators.Max6");
    Max7 = (ModelItemDTO) dataModel.get("Validators.Max7");
    Max8 = (ModelItemDTO) dataModel.get("Validators.Max8");
    Max9 = (ModelItemDTO) dataModel.get("Validators.Max9");
    Max10 = (ModelItemDTO) dataModel.get("Validators.Max10");
    Max11 = (ModelItemDTO) dataModel.get("Validators.Max11");
    Max12 = (ModelItemDTO) dataModel.get("Validators.Max12");
    // A value inside its bound leaves getMessages() null rather than an empty collection. Checks
    // here must compare against null, not size 0.
    assertTrue(((Number) Max1.getValue()).longValue() == 11);
    assertTrue(Max1.getMessages() == null);
    assertTrue(Max1.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) Max2.getValue()).longValue() == 11);
    assertTrue(Max2.getMessages() == null);
    assertTrue(Max2.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) Max3.getValue()).longValue() == 11);
    assertTrue(Max3.getMessages() == null);
    assertTrue(Max3.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) Max4.getValue()).longValue() == 11);
    assertTrue(Max4.getMessages() == null);
    assertTrue(Max4.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) Max5.getValue()).longValue() == 11);
    assertTrue(Max5.getMessages() == null);
    assertTrue(Max5.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) Max6.getValue()).longValue() == 11);
    assertTrue(Max6.getMessages() == null);
    assertTrue(Max6.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) Max7.getValue()).longValue() == 11);
    assertTrue(Max7.getMessages() == null);
    assertTrue(Max7.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) Max8.getValue()).longValue() == 11);
    assertTrue(Max8.getMessages() == null);
    assertTrue(Max8.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) Max9.getValue()).longValue() == 11);
    assertTrue(Max9.getMessages() == null);
    assertTrue(Max9.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) Max10.getValue()).longValue() == 11);
    assertTrue(Max10.getMessages() == null);
    assertTrue(Max10.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) Max11.getValue()).longValue() == 11);
    assertTrue(Max11.getMessages() == null);
    assertTrue(Max11.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) Max12.getValue()).longValue() == 11);
    assertTrue(Max12.getMessages() == null);
    assertTrue(Max12.getState() == ModelItemDTO.STATE_OK);

    changes.clear();
    ModelItemDTO MinNoCorrectDefaultMsgDefaultWarning = new ModelItemDTO(new Long(11));
    MinNoCorrectDefaultMsgDefaultWarning.setTouched();
    changes.put("Validators.MinNoCorrectDefaultMsgDefaultWarning", MinNoCorrectDefaultMsgDefaultWarning);
    e.update(dataModel, changes, true);
    MinNoCorrectDefaultMsgDefaultWarning = (ModelItemDTO) dataModel.get("Validators.MinNoCorrectDefaultMsgDefaultWarning");
    assertTrue(((Number) MinNoCorrectDefaultMsgDefaultWarning.getValue()).longValue() == 11);
    assertTrue(MinNoCorrectDefaultMsgDefaultWarning.getMessages().size() == 1);
    // Min behaves like max. With no autocorrect, 11 stays below 22 with the error key and state 4.
    assertTrue(((MessageItemDTO) MinNoCorrectDefaultMsgDefaultWarning.getMessages().iterator().next()).getKey().equals("error.value.min.default"));
    assertTrue(MinNoCorrectDefaultMsgDefaultWarning.getState() == ModelItemDTO.STATE_ERROR);

    changes.clear();
    ModelItemDTO MinNoCorrectMsgDefaultWarning1 = new ModelItemDTO(new Long(11));
    ModelItemDTO MinNoCorrectMsgDefaultWarning2 = new ModelItemDTO(new Long(11));
    MinNoCorrectMsgDefaultWarning1.setTouched();
    MinNoCorrectMsgDefaultWarning2.setTouched();
    changes.put("Validators.MinNoCorrectMsgDefaultWarning1", MinNoCorrectMsgDefaultWarning1);
    changes.put("Validators.MinNoCorrectMsgDefaultWarning2", MinNoCorrectMsgDefaultWarning2);
    e.update(dataModel, changes, true);
    MinNoCorrectMsgDefaultWarning1 = (ModelItemDTO) dataModel.get("Validators.MinNoCorrectMsgDefaultWarning1");
    MinNoCorrectMsgDefaultWarning2 = (ModelItemDTO) dataModel.get("Validators.MinNoCorrectMsgDefaultWarning2");
    assertTrue(((Number) MinNoCorrectMsgDefaultWarning1.getValue()).longValue() == 11);
    assertTrue(MinNoCorrectMsgDefaultWarning1.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MinNoCorrectMsgDefaultWarning1.getMessages().iterator().next()).getKey().equals("MinNoCorrectMsgDefaultWarning1"));
    assertTrue(MinNoCorrectMsgDefaultWarning1.getState() == ModelItemDTO.STATE_ERROR);
    assertTrue(((Number) MinNoCorrectMsgDefaultWarning2.getValue()).longValue() == 11);
    assertTrue(MinNoCorrectMsgDefaultWarning2.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MinNoCorrectMsgDefaultWarning2.getMessages().iterator().next()).getKey().equals("MinNoCorrectMsgDefaultWarning2"));
    assertTrue(MinNoCorrectMsgDefaultWarning2.getState() == ModelItemDTO.STATE_ERROR);

    changes.clear();
    ModelItemDTO MinNoCorrectDefaultMsgWarning = new ModelItemDTO(new Long(11));
    MinNoCorrectDefaultMsgWarning.setTouched();
    changes.put("Validators.MinNoCorrectDefaultMsgWarning", MinNoCorrectDefaultMsgWarning);
    e.update(dataModel, changes, true);
    MinNoCorrectDefaultMsgWarning = (ModelItemDTO) dataModel.get("Validators.MinNoCorrectDefaultMsgWarning");
    assertTrue(((Number) MinNoCorrectDefaultMsgWarning.getValue()).longValue() == 11);
    assertTrue(MinNoCorrectDefaultMsgWarning.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MinNoCorrectDefaultMsgWarning.getMessages().iterator().next()).getKey().equals("warning.value.min.default"));
    assertTrue(MinNoCorrectDefaultMsgWarning.getState() == ModelItemDTO.STATE_WARNING);

    changes.clear();
    ModelItemDTO MinNoCorrectMsgWarning = new ModelItemDTO(new Long(11));
    MinNoCorrectMsgWarning.setTouched();
    changes.put("Validators.MinNoCorrectMsgWarning", MinNoCorrectMsgWarning);
    e.update(dataModel, changes, true);
    MinNoCorrectMsgWarning = (ModelItemDTO) dataModel.get("Validators.MinNoCorrectMsgWarning");
    assertTrue(((Number) MinNoCorrectMsgWarning.getValue()).longValue() == 11);
    assertTrue(MinNoCorrectMsgWarning.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MinNoCorrectMsgWarning.getMessages().iterator().next()).getKey().equals("MinNoCorrectMsgWarning"));
    assertTrue(MinNoCorrectMsgWarning.getState() == ModelItemDTO.STATE_WARNING);

    changes.clear();
    ModelItemDTO MinAutoCorrectDefaultMsg1 = new ModelItemDTO(new Long(11));
    ModelItemDTO MinAutoCorrectDefaultMsg2 = new ModelItemDTO(new Long(11));
    ModelItemDTO MinAutoCorrectDefaultMsg3 = new ModelItemDTO(new Long(11));
    MinAutoCorrectDefaultMsg1.setTouched();
    MinAutoCorrectDefaultMsg2.setTouched();
    MinAutoCorrectDefaultMsg3.setTouched();
    changes.put("Validators.MinAutoCorrectDefaultMsg1", MinAutoCorrectDefaultMsg1);
    changes.put("Validators.MinAutoCorrectDefaultMsg2", MinAutoCorrectDefaultMsg2);
    changes.put("Validators.MinAutoCorrectDefaultMsg3", MinAutoCorrectDefaultMsg3);
    e.update(dataModel, changes, true);
    MinAutoCorrectDefaultMsg1 = (ModelItemDTO) dataModel.get("Validators.MinAutoCorrectDefaultMsg1");
    MinAutoCorrectDefaultMsg2 = (ModelItemDTO) dataModel.get("Validators.MinAutoCorrectDefaultMsg2");
    MinAutoCorrectDefaultMsg3 = (ModelItemDTO) dataModel.get("Validators.MinAutoCorrectDefaultMsg3");
    // With autocorrect="true", 11 is raised to the min 22 with the info key and state 1, whatever
    // the warning flag.
    assertTrue(((Number) MinAutoCorrectDefaultMsg1.getValue()).longValue() == 22);
    assertTrue(MinAutoCorrectDefaultMsg1.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MinAutoCorrectDefaultMsg1.getMessages().iterator().next()).getKey().equals("info.value.min.default"));
    assertTrue(MinAutoCorrectDefaultMsg1.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) MinAutoCorrectDefaultMsg2.getValue()).longValue() == 22);
    assertTrue(MinAutoCorrectDefaultMsg2.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MinAutoCorrectDefaultMsg2.getMessages().iterator().next()).getKey().equals("info.value.min.default"));
    assertTrue(MinAutoCorrectDefaultMsg2.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) MinAutoCorrectDefaultMsg3.getValue()).longValue() == 22);
    assertTrue(MinAutoCorrectDefaultMsg3.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MinAutoCorrectDefaultMsg3.getMessages().iterator().next()).getKey().equals("info.value.min.default"));
    assertTrue(MinAutoCorrectDefaultMsg3.getState() == ModelItemDTO.STATE_OK);

    changes.clear();
    ModelItemDTO MinAutoCorrectMsg1 = new ModelItemDTO(new Long(11));
    ModelItemDTO MinAutoCorrectMsg2 = new ModelItemDTO(new Long(11));
    ModelItemDTO MinAutoCorrectMsg3 = new ModelItemDTO(new Long(11));
    MinAutoCorrectMsg1.setTouched();
    MinAutoCorrectMsg2.setTouched();
    MinAutoCorrectMsg3.setTouched();
    changes.put("Validators.MinAutoCorrectMsg1", MinAutoCorrectMsg1);
    changes.put("Validators.MinAutoCorrectMsg2", MinAutoCorrectMsg2);
    changes.put("Validators.MinAutoCorrectMsg3", MinAutoCorrectMsg3);
    e.update(dataModel, changes, true);
    MinAutoCorrectMsg1 = (ModelItemDTO) dataModel.get("Validators.MinAutoCorrectMsg1");
    MinAutoCorrectMsg2 = (ModelItemDTO) dataModel.get("Validators.MinAutoCorrectMsg2");
    MinAutoCorrectMsg3 = (ModelItemDTO) dataModel.get("Validators.MinAutoCorrectMsg3");
    assertTrue(((Number) MinAutoCorrectMsg1.getValue()).longValue() == 22);
    assertTrue(MinAutoCorrectMsg1.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MinAutoCorrectMsg1.getMessages().iterator().next()).getKey().equals("MinAutoCorrectMsg1"));
    assertTrue(MinAutoCorrectMsg1.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) MinAutoCorrectMsg2.getValue()).longValue() == 22);
    assertTrue(MinAutoCorrectMsg2.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MinAutoCorrectMsg2.getMessages().iterator().next()).getKey().equals("MinAutoCorrectMsg2"));
    assertTrue(MinAutoCorrectMsg2.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) MinAutoCorrectMsg3.getValue()).longValue() == 22);
    assertTrue(MinAutoCorrectMsg3.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MinAutoCorrectMsg3.getMessages().iterator().next()).getKey().equals("MinAutoCorrectMsg3"));
    assertTrue(MinAutoCorrectMsg3.getState() == ModelItemDTO.STATE_OK);

    changes.clear();
    ModelItemDTO Min1 = new ModelItemDTO(new Long(33));
    ModelItemDTO Min2 = new ModelItemDTO(new Long(33));
    ModelItemDTO Min3 = new ModelItemDTO(new Long(33));
    ModelItemDTO Min4 = new ModelItemDTO(new Long(33));
    ModelItemDTO Min5 = new ModelItemDTO(new Long(33));
    ModelItemDTO Min6 = new ModelItemDTO(new Long(33));
    Min1.setTouched();
    Min2.setTouched();
    Min3.setTouched();
    Min4.setTouched();
    Min5.setTouched();
    Min6.setTouched();
    changes.put("Validators.Min1", Min1);
    changes.put("Validators.Min2", Min2);
    changes.put("Validators.Min3", Min3);
    changes.put("Validators.Min4", Min4);
    changes.put("Validators.Min5", Min5);
    changes.put("Validators.Min6", Min6);
    e.update(dataModel, changes, true);
    Min1 = (ModelItemDTO) dataModel.get("Validators.Min1");
    Min2 = (ModelItemDTO) dataModel.get("Validators.Min2");
    Min3 = (ModelItemDTO) dataModel.get("Validators.Min3");
    Min4 = (ModelItemDTO) dataModel.get("Validators.Min4");
    Min5 = (ModelItemDTO) dataModel.get("Validators.Min5");
    Min6 = (ModelItemDTO) dataModel.get("Validators.Min6");
    // 33 is above every min of 22, so whatever the flags, the value is kept, there are no messages
    // and the state is 1.
    assertTrue(((Number) Min1.getValue()).longValue() == 33);
    assertTrue(Min1.getMessages() == null);
    assertTrue(Min1.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) Min2.getValue()).longValue() == 33);
    assertTrue(Min2.getMessages() == null);
    assertTrue(Min2.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) Min3.getValue()).longValue() == 33);
    assertTrue(Min3.getMessages() == null);
    assertTrue(Min3.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) Min4.getValue()).longValue() == 33);
    assertTrue(Min4.getMessages() == null);
    assertTrue(Min4.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) Min5.getValue()).longValue() == 33);
    assertTrue(Min5.getMessages() == null);
    assertTrue(Min5.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) Min6.getValue()).longValue() == 33);
    assertTrue(Min6.getMessages() == null);
    assertTrue(Min6.getState() == ModelItemDTO.STATE_OK);

    changes.clear();
    ModelItemDTO MinAutoCorrectZero = new ModelItemDTO(new Long(11));
    MinAutoCorrectZero.setTouched();
    changes.put("Validators.MinAutoCorrectZero", MinAutoCorrectZero);
    e.update(dataModel, changes, true);
    MinAutoCorrectZero = (ModelItemDTO) dataModel.get("Validators.MinAutoCorrectZero");
    // autocorrect="0" is neither "true" nor "false". The value is corrected to 0, not to the bound
    // 22, yet it still gets the info key and state 1.
    assertTrue(((Number) MinAutoCorrectZero.getValue()).longValue() == 0);
    assertTrue(MinAutoCorrectZero.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) MinAutoCorrectZero.getMessages().iterator().next()).getKey().equals("info.value.min.default"));
    assertTrue(MinAutoCorrectZero.getState() == ModelItemDTO.STATE_OK);

    changes.clear();
    changes.put("Validators.NotNegativeAttributDefault", new ModelItemDTO(new Long(-11)));
    changes.put("Validators.NotNegativeAttributDefaultSmaller", new ModelItemDTO(new Long(11)));
    changes.put("Validators.NotNegativeAttributFalse", new ModelItemDTO(new Long(-11)));
    e.update(dataModel, changes, true);
    ModelItemDTO NotNegativeAttributDefault = (ModelItemDTO) dataModel.get("Validators.NotNegativeAttributDefault");
    ModelItemDTO NotNegativeAttributDefaultSmaller = (ModelItemDTO) dataModel.get("Validators.NotNegativeAttributDefaultSmaller");
    ModelItemDTO NotNegativeAttributFalse = (ModelItemDTO) dataModel.get("Validators.NotNegativeAttributFalse");
    // The notnegative attribute never corrects a value. -11 is kept both with "true" and with
    // "false".
    assertTrue(((Number) NotNegativeAttributDefault.getValue()).longValue() == -11);
    assertTrue(((Number) NotNegativeAttributDefaultSmaller.getValue()).longValue() == 11);
    assertTrue(((Number) NotNegativeAttributFalse.getValue()).longValue() == -11);

    changes.clear();
    changes.put("Validators.NotNegativeTagDefault", new ModelItemDTO(new Long(-11)));
    changes.put("Validators.NotNegativeTagAutoCorrectTrue", new ModelItemDTO(new Long(-11)));
    changes.put("Validators.NotNegativeTagAutoCorrectFalse", new ModelItemDTO(new Long(-11)));
    changes.put("Validators.NotNegativeTagAutoCorrectTrueSmaller", new ModelItemDTO(new Long(11)));
    e.update(dataModel, changes, true);
    ModelItemDTO NotNegativeTagDefault = (ModelItemDTO) dataModel.get("Validators.NotNegativeTagDefault");
    ModelItemDTO NotNegativeTagAutoCorrectTrue = (ModelItemDTO) dataModel.get("Validators.NotNegativeTagAutoCorrectTrue");
    ModelItemDTO NotNegativeTagAutoCorrectFalse = (ModelItemDTO) dataModel.get("Validators.NotNegativeTagAutoCorrectFalse");
    ModelItemDTO NotNegativeTagAutoCorrectTrueSmaller = (ModelItemDTO) dataModel.get("Validators.NotNegativeTagAutoCorrectTrueSmaller");
    // The tag form of not-negative corrects -11 to 0 by default, and autocorrect="true" does the
    // same. Only autocorrect="false" keeps -11. A positive 11 is left alone.
    assertTrue(((Number) NotNegativeTagDefault.getValue()).longValue() == 0);
    assertTrue(((Number) NotNegativeTagAutoCorrectTrue.getValue()).longValue() == 0);
    assertTrue(((Number) NotNegativeTagAutoCorrectFalse.getValue()).longValue() == -11);
    assertTrue(((Number) NotNegativeTagAutoCorrectTrueSmaller.getValue()).longValue() == 11);

    changes.clear();
    changes.put("Validators.NotNegativeNoCorrectDefaultMsgDefaultWarning", new ModelItemDTO(new Long(-11)));
    e.update(dataModel, changes, true);
    ModelItemDTO NotNegativeNoCorrectDefaultMsgDefaultWarning = (ModelItemDTO) dataModel.get("Validators.NotNegativeNoCorrectDefaultMsgDefaultWarning");
    assertTrue(((Number) NotNegativeNoCorrectDefaultMsgDefaultWarning.getValue()).longValue() == -11);
    assertTrue(NotNegativeNoCorrectDefaultMsgDefaultWarning.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeNoCorrectDefaultMsgDefaultWarning.getMessages().iterator().next()).getKey().equals("error.value.notnegative.default"));
    assertTrue(NotNegativeNoCorrectDefaultMsgDefaultWarning.getState() == ModelItemDTO.STATE_ERROR);

    changes.clear();
    changes.put("Validators.NotNegativeNoCorrectMsgDefaultWarning1", new ModelItemDTO(new Long(-11)));
    changes.put("Validators.NotNegativeNoCorrectMsgDefaultWarning2", new ModelItemDTO(new Long(-11)));
    e.update(dataModel, changes, true);
    ModelItemDTO NotNegativeNoCorrectMsgDefaultWarning1 = (ModelItemDTO) dataModel.get("Validators.NotNegativeNoCorrectMsgDefaultWarning1");
    ModelItemDTO NotNegativeNoCorrectMsgDefaultWarning2 = (ModelItemDTO) dataModel.get("Validators.NotNegativeNoCorrectMsgDefaultWarning2");
    assertTrue(((Number) NotNegativeNoCorrectMsgDefaultWarning1.getValue()).longValue() == -11);
    assertTrue(NotNegativeNoCorrectMsgDefaultWarning1.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeNoCorrectMsgDefaultWarning1.getMessages().iterator().next()).getKey().equals("NotNegativeNoCorrectMsgDefaultWarning1"));
    assertTrue(NotNegativeNoCorrectMsgDefaultWarning1.getState() == ModelItemDTO.STATE_ERROR);
    assertTrue(((Number) NotNegativeNoCorrectMsgDefaultWarning2.getValue()).longValue() == -11);
    assertTrue(NotNegativeNoCorrectMsgDefaultWarning2.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeNoCorrectMsgDefaultWarning2.getMessages().iterator().next()).getKey().equals("NotNegativeNoCorrectMsgDefaultWarning2"));
    assertTrue(NotNegativeNoCorrectMsgDefaultWarning2.getState() == ModelItemDTO.STATE_ERROR);

    changes.clear();
    ModelItemDTO NotNegativeNoCorrectDefaultMsgWarning = new ModelItemDTO(new Long(-11));
    NotNegativeNoCorrectDefaultMsgWarning.setTouched();
    changes.put("Validators.NotNegativeNoCorrectDefaultMsgWarning", NotNegativeNoCorrectDefaultMsgWarning);
    e.update(dataModel, changes, true);
    NotNegativeNoCorrectDefaultMsgWarning = (ModelItemDTO) dataModel.get("Validators.NotNegativeNoCorrectDefaultMsgWarning");
    assertTrue(((Number) NotNegativeNoCorrectDefaultMsgWarning.getValue()).longValue() == -11);
    assertTrue(NotNegativeNoCorrectDefaultMsgWarning.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeNoCorrectDefaultMsgWarning.getMessages().iterator().next()).getKey().equals("warning.value.notnegative.default"));
    assertTrue(NotNegativeNoCorrectDefaultMsgWarning.getState() == ModelItemDTO.STATE_WARNING);

    changes.clear();
    ModelItemDTO NotNegativeNoCorrectMsgWarning = new ModelItemDTO(new Long(-11));
    NotNegativeNoCorrectMsgWarning.setTouched();
    changes.put("Validators.NotNegativeNoCorrectMsgWarning", NotNegativeNoCorrectMsgWarning);
    e.update(dataModel, changes, true);
    NotNegativeNoCorrectMsgWarning = (ModelItemDTO) dataModel.get("Validators.NotNegativeNoCorrectMsgWarning");
    assertTrue(((Number) NotNegativeNoCorrectMsgWarning.getValue()).longValue() == -11);
    assertTrue(NotNegativeNoCorrectMsgWarning.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeNoCorrectMsgWarning.getMessages().iterator().next()).getKey().equals("NotNegativeNoCorrectMsgWarning"));
    assertTrue(NotNegativeNoCorrectMsgWarning.getState() == ModelItemDTO.STATE_WARNING);

    changes.clear();
    ModelItemDTO NotNegativeAutoCorrectDefaultMsg1 = new ModelItemDTO(new Long(-11));
    ModelItemDTO NotNegativeAutoCorrectDefaultMsg2 = new ModelItemDTO(new Long(-11));
    ModelItemDTO NotNegativeAutoCorrectDefaultMsg3 = new ModelItemDTO(new Long(-11));
    ModelItemDTO NotNegativeAutoCorrectDefaultMsg4 = new ModelItemDTO(new Long(-11));
    ModelItemDTO NotNegativeAutoCorrectDefaultMsg5 = new ModelItemDTO(new Long(-11));
    ModelItemDTO NotNegativeAutoCorrectDefaultMsg6 = new ModelItemDTO(new Long(-11));
    NotNegativeAutoCorrectDefaultMsg1.setTouched();
    NotNegativeAutoCorrectDefaultMsg2.setTouched();
    NotNegativeAutoCorrectDefaultMsg3.setTouched();
    NotNegativeAutoCorrectDefaultMsg4.setTouched();
    NotNegativeAutoCorrectDefaultMsg5.setTouched();
    NotNegativeAutoCorrectDefaultMsg6.setTouched();
    changes.put("Validators.NotNegativeAutoCorrectDefaultMsg1", NotNegativeAutoCorrectDefaultMsg1);
    changes.put("Validators.NotNegativeAutoCorrectDefaultMsg2", NotNegativeAutoCorrectDefaultMsg2);
    changes.put("Validators.NotNegativeAutoCorrectDefaultMsg3", NotNegativeAutoCorrectDefaultMsg3);
    changes.put("Validators.NotNegativeAutoCorrectDefaultMsg4", NotNegativeAutoCorrectDefaultMsg4);
    changes.put("Validators.NotNegativeAutoCorrectDefaultMsg5", NotNegativeAutoCorrectDefaultMsg5);
    changes.put("Validators.NotNegativeAutoCorrectDefaultMsg6", NotNegativeAutoCorrectDefaultMsg6);
    e.update(dataModel, changes, true);
    NotNegativeAutoCorrectDefaultMsg1 = (ModelItemDTO) dataModel.get("Validators.NotNegativeAutoCorrectDefaultMsg1");
    NotNegativeAutoCorrectDefaultMsg2 = (ModelItemDTO) dataModel.get("Validators.NotNegativeAutoCorrectDefaultMsg2");
    NotNegativeAutoCorrectDefaultMsg3 = (ModelItemDTO) dataModel.get("Validators.NotNegativeAutoCorrectDefaultMsg3");
    NotNegativeAutoCorrectDefaultMsg4 = (ModelItemDTO) dataModel.get("Validators.NotNegativeAutoCorrectDefaultMsg4");
    NotNegativeAutoCorrectDefaultMsg5 = (ModelItemDTO) dataModel.get("Validators.NotNegativeAutoCorrectDefaultMsg5");
    NotNegativeAutoCorrectDefaultMsg6 = (ModelItemDTO) dataModel.get("Validators.NotNegativeAutoCorrectDefaultMsg6");
    // Unlike max, not-negative corrects to 0 even with no autocorrect attribute. Items 4 to 6 are
    // set up that way and still end at 0 with the info key and state 1, whatever the warning flag
    // says.
    assertTrue(((Number) NotNegativeAutoCorrectDefaultMsg1.getValue()).longValue() == 0);
    assertTrue(NotNegativeAutoCorrectDefaultMsg1.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeAutoCorrectDefaultMsg1.getMessages().iterator().next()).getKey().equals("info.value.notnegative.default"));
    assertTrue(NotNegativeAutoCorrectDefaultMsg1.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegativeAutoCorrectDefaultMsg2.getValue()).longValue() == 0);
    assertTrue(NotNegativeAutoCorrectDefaultMsg2.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeAutoCorrectDefaultMsg2.getMessages().iterator().next()).getKey().equals("info.value.notnegative.default"));
    assertTrue(NotNegativeAutoCorrectDefaultMsg2.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegativeAutoCorrectDefaultMsg3.getValue()).longValue() == 0);
    assertTrue(NotNegativeAutoCorrectDefaultMsg3.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeAutoCorrectDefaultMsg3.getMessages().iterator().next()).getKey().equals("info.value.notnegative.default"));
    assertTrue(NotNegativeAutoCorrectDefaultMsg3.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegativeAutoCorrectDefaultMsg4.getValue()).longValue() == 0);
    assertTrue(NotNegativeAutoCorrectDefaultMsg4.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeAutoCorrectDefaultMsg4.getMessages().iterator().next()).getKey().equals("info.value.notnegative.default"));
    assertTrue(NotNegativeAutoCorrectDefaultMsg4.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegativeAutoCorrectDefaultMsg5.getValue()).longValue() == 0);
    assertTrue(NotNegativeAutoCorrectDefaultMsg5.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeAutoCorrectDefaultMsg5.getMessages().iterator().next()).getKey().equals("info.value.notnegative.default"));
    assertTrue(NotNegativeAutoCorrectDefaultMsg5.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegativeAutoCorrectDefaultMsg6.getValue()).longValue() == 0);
    assertTrue(NotNegativeAutoCorrectDefaultMsg6.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeAutoCorrectDefaultMsg6.getMessages().iterator().next()).getKey().equals("info.value.notnegative.default"));
    assertTrue(NotNegativeAutoCorrectDefaultMsg6.getState() == ModelItemDTO.STATE_OK);

    changes.clear();
    ModelItemDTO NotNegativeAutoCorrectMsg1 = new ModelItemDTO(new Long(-11));
    ModelItemDTO NotNegativeAutoCorrectMsg2 = new ModelItemDTO(new Long(-11));
    ModelItemDTO NotNegativeAutoCorrectMsg3 = new ModelItemDTO(new Long(-11));
    ModelItemDTO NotNegativeAutoCorrectMsg4 = new ModelItemDTO(new Long(-11));
    ModelItemDTO NotNegativeAutoCorrectMsg5 = new ModelItemDTO(new Long(-11));
    ModelItemDTO NotNegativeAutoCorrectMsg6 = new ModelItemDTO(new Long(-11));
    NotNegativeAutoCorrectMsg1.setTouched();
    NotNegativeAutoCorrectMsg2.setTouched();
    NotNegativeAutoCorrectMsg3.setTouched();
    NotNegativeAutoCorrectMsg4.setTouched();
    NotNegativeAutoCorrectMsg5.setTouched();
    NotNegativeAutoCorrectMsg6.setTouched();
    changes.put("Validators.NotNegativeAutoCorrectMsg1", NotNegativeAutoCorrectMsg1);
    changes.put("Validators.NotNegativeAutoCorrectMsg2", NotNegativeAutoCorrectMsg2);
    changes.put("Validators.NotNegativeAutoCorrectMsg3", NotNegativeAutoCorrectMsg3);
    changes.put("Validators.NotNegativeAutoCorrectMsg4", NotNegativeAutoCorrectMsg4);
    changes.put("Validators.NotNegativeAutoCorrectMsg5", NotNegativeAutoCorrectMsg5);
    changes.put("Validators.NotNegativeAutoCorrectMsg6", NotNegativeAutoCorrectMsg6);
    e.update(dataModel, changes, true);
    NotNegativeAutoCorrectMsg1 = (ModelItemDTO) dataModel.get("Validators.NotNegativeAutoCorrectMsg1");
    NotNegativeAutoCorrectMsg2 = (ModelItemDTO) dataModel.get("Validators.NotNegativeAutoCorrectMsg2");
    NotNegativeAutoCorrectMsg3 = (ModelItemDTO) dataModel.get("Validators.NotNegativeAutoCorrectMsg3");
    NotNegativeAutoCorrectMsg4 = (ModelItemDTO) dataModel.get("Validators.NotNegativeAutoCorrectMsg4");
    NotNegativeAutoCorrectMsg5 = (ModelItemDTO) dataModel.get("Validators.NotNegativeAutoCorrectMsg5");
    NotNegativeAutoCorrectMsg6 = (ModelItemDTO) dataModel.get("Validators.NotNegativeAutoCorrectMsg6");
    assertTrue(((Number) NotNegativeAutoCorrectMsg1.getValue()).longValue() == 0);
    assertTrue(NotNegativeAutoCorrectMsg1.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeAutoCorrectMsg1.getMessages().iterator().next()).getKey().equals("NotNegativeAutoCorrectMsg1"));
    assertTrue(NotNegativeAutoCorrectMsg1.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegativeAutoCorrectMsg2.getValue()).longValue() == 0);
    assertTrue(NotNegativeAutoCorrectMsg2.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeAutoCorrectMsg2.getMessages().iterator().next()).getKey().equals("NotNegativeAutoCorrectMsg2"));
    assertTrue(NotNegativeAutoCorrectMsg2.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegativeAutoCorrectMsg3.getValue()).longValue() == 0);
    assertTrue(NotNegativeAutoCorrectMsg3.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeAutoCorrectMsg3.getMessages().iterator().next()).getKey().equals("NotNegativeAutoCorrectMsg3"));
    assertTrue(NotNegativeAutoCorrectMsg3.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegativeAutoCorrectMsg4.getValue()).longValue() == 0);
    assertTrue(NotNegativeAutoCorrectMsg4.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeAutoCorrectMsg4.getMessages().iterator().next()).getKey().equals("NotNegativeAutoCorrectMsg4"));
    assertTrue(NotNegativeAutoCorrectMsg4.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegativeAutoCorrectMsg5.getValue()).longValue() == 0);
    assertTrue(NotNegativeAutoCorrectMsg5.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeAutoCorrectMsg5.getMessages().iterator().next()).getKey().equals("NotNegativeAutoCorrectMsg5"));
    assertTrue(NotNegativeAutoCorrectMsg5.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegativeAutoCorrectMsg6.getValue()).longValue() == 0);
    assertTrue(NotNegativeAutoCorrectMsg6.getMessages().size() == 1);
    assertTrue(((MessageItemDTO) NotNegativeAutoCorrectMsg6.getMessages().iterator().next()).getKey().equals("NotNegativeAutoCorrectMsg6"));
    assertTrue(NotNegativeAutoCorrectMsg6.getState() == ModelItemDTO.STATE_OK);

    changes.clear();
    ModelItemDTO NotNegative1 = new ModelItemDTO(new Long(11));
    ModelItemDTO NotNegative2 = new ModelItemDTO(new Long(11));
    ModelItemDTO NotNegative3 = new ModelItemDTO(new Long(11));
    ModelItemDTO NotNegative4 = new ModelItemDTO(new Long(11));
    ModelItemDTO NotNegative5 = new ModelItemDTO(new Long(11));
    ModelItemDTO NotNegative6 = new ModelItemDTO(new Long(11));
    ModelItemDTO NotNegative7 = new ModelItemDTO(new Long(11));
    ModelItemDTO NotNegative8 = new ModelItemDTO(new Long(11));
    ModelItemDTO NotNegative9 = new ModelItemDTO(new Long(11));
    ModelItemDTO NotNegative10 = new ModelItemDTO(new Long(11));
    ModelItemDTO NotNegative11 = new ModelItemDTO(new Long(11));
    ModelItemDTO NotNegative12 = new ModelItemDTO(new Long(11));
    NotNegative1.setTouched();
    NotNegative2.setTouched();
    NotNegative3.setTouched();
    NotNegative4.setTouched();
    NotNegative5.setTouched();
    NotNegative6.setTouched();
    NotNegative7.setTouched();
    NotNegative8.setTouched();
    NotNegative9.setTouched();
    NotNegative10.setTouched();
    NotNegative11.setTouched();
    NotNegative12.setTouched();
    changes.put("Validators.NotNegative1", NotNegative1);
    changes.put("Validators.NotNegative2", NotNegative2);
    changes.put("Validators.NotNegative3", NotNegative3);
    changes.put("Validators.NotNegative4", NotNegative4);
    changes.put("Validators.NotNegative5", NotNegative5);
    changes.put("Validators.NotNegative6", NotNegative6);
    changes.put("Validators.NotNegative7", NotNegative7);
    changes.put("Validators.NotNegative8", NotNegative8);
    changes.put("Validators.NotNegative9", NotNegative9);
    changes.put("Validators.NotNegative10", NotNegative10);
    changes.put("Validators.NotNegative11", NotNegative11);
    changes.put("Validators.NotNegative12", NotNegative12);
    e.update(dataModel, changes, true);
    NotNegative1 = (ModelItemDTO) dataModel.get("Validators.NotNegative1");
    NotNegative2 = (ModelItemDTO) dataModel.get("Validators.NotNegative2");
    NotNegative3 = (ModelItemDTO) dataModel.get("Validators.NotNegative3");
    NotNegative4 = (ModelItemDTO) dataModel.get("Validators.NotNegative4");
    NotNegative5 = (ModelItemDTO) dataModel.get("Validators.NotNegative5");
    NotNegative6 = (ModelItemDTO) dataModel.get("Validators.NotNegative6");
    NotNegative7 = (ModelItemDTO) dataModel.get("Validators.NotNegative7");
    NotNegative8 = (ModelItemDTO) dataModel.get("Validators.NotNegative8");
    NotNegative9 = (ModelItemDTO) dataModel.get("Validators.NotNegative9");
    NotNegative10 = (ModelItemDTO) dataModel.get("Validators.NotNegative10");
    NotNegative11 = (ModelItemDTO) dataModel.get("Validators.NotNegative11");
    NotNegative12 = (ModelItemDTO) dataModel.get("Validators.NotNegative12");
    assertTrue(((Number) NotNegative1.getValue()).longValue() == 11);
    assertTrue(NotNegative1.getMessages() == null);
    assertTrue(NotNegative1.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegative2.getValue()).longValue() == 11);
    assertTrue(NotNegative2.getMessages() == null);
    assertTrue(NotNegative2.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegative3.getValue()).longValue() == 11);
    assertTrue(NotNegative3.getMessages() == null);
    assertTrue(NotNegative3.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegative4.getValue()).longValue() == 11);
    assertTrue(NotNegative4.getMessages() == null);
    assertTrue(NotNegative4.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegative5.getValue()).longValue() == 11);
    assertTrue(NotNegative5.getMessages() == null);
    assertTrue(NotNegative5.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegative6.getValue()).longValue() == 11);
    assertTrue(NotNegative6.getMessages() == null);
    assertTrue(NotNegative6.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegative7.getValue()).longValue() == 11);
    assertTrue(NotNegative7.getMessages() == null);
    assertTrue(NotNegative7.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegative8.getValue()).longValue() == 11);
    assertTrue(NotNegative8.getMessages() == null);
    assertTrue(NotNegative8.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegative9.getValue()).longValue() == 11);
    assertTrue(NotNegative9.getMessages() == null);
    assertTrue(NotNegative9.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegative10.getValue()).longValue() == 11);
    assertTrue(NotNegative10.getMessages() == null);
    assertTrue(NotNegative10.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegative11.getValue()).longValue() == 11);
    assertTrue(NotNegative11.getMessages() == null);
    assertTrue(NotNegative11.getState() == ModelItemDTO.STATE_OK);
    assertTrue(((Number) NotNegative12.getValue()).longValue() == 11);
    assertTrue(NotNegative12.getMessages() == null);
    assertTrue(NotNegative12.getState() == ModelItemDTO.STATE_OK);

    changes.clear();
    // 11 is not smaller than 10, so the delete-if-true condition is false and the 123 just set for
    // DeleteIfTrue survives.
    changes.put("Validators.DeleteIfValue", new ModelItemDTO(new Long(11)));
    changes.put("Validators.DeleteIfTrue", new ModelItemDTO(new Long(123)));
    e.update(dataModel, changes, true);
    ModelItemDTO DeleteIfValue = (ModelItemDTO) dataModel.get("Validators.DeleteIfValue");
    assertTrue(DeleteIfValue.getValue().equals(new Long(11)));

    changes.clear();
    // Putting the same 11 again must leave DeleteIfTrue at 123 with no message. The model keeps
    // its values from one update to the next.
    changes.put("Validators.DeleteIfValue", new ModelItemDTO(new Long(11)));
    e.update(dataModel, changes, true);
    ModelItemDTO DeleteIfTrue = (ModelItemDTO) dataModel.get("Validators.DeleteIfTrue");
    assertTrue(DeleteIfTrue.getValue().equals(new Long(123)));
    assertTrue(DeleteIfTrue.getMessages() == null);

    changes.clear();
    ModelItemDTO dto30 = new ModelItemDTO(new Long(9));
    dto30.setTouched();
    changes.put("Validators.DeleteIfValue", dto30);
    e.update(dataModel, changes, true);
    DeleteIfTrue = (ModelItemDTO) dataModel.get("Validators.DeleteIfTrue");
    assertTrue(DeleteIfTrue.getValue() == null);

    changes.clear();
    // For delete-if-false, 9 < 10 makes the condition true, so the new 123 for DeleteIfFalse is
    // kept.
    changes.put("Validators.DeleteIfValue", new ModelItemDTO(new Long(9)));
    changes.put("Validators.DeleteIfFalse", new ModelItemDTO(new Long(123)));
    e.update(dataModel, changes, true);
    DeleteIfValue = (ModelItemDTO) dataModel.get("Validators.DeleteIfValue");
    assertTrue(DeleteIfValue.getValue().equals(new Long(9)));

    changes.clear();
    changes.put("Validators.DeleteIfValue", new ModelItemDTO(new Long(9)));
    e.update(dataModel, changes, true);
    ModelItemDTO DeleteIfFalse = (ModelItemDTO) dataModel.get("Validators.DeleteIfFalse");
    assertTrue(DeleteIfFalse.getValue().equals(new Long(123)));
    assertTrue(DeleteIfFalse.getMessages() == null);

    changes.clear();
    // 11 makes the condition false, and the touched DeleteIfValue makes DeleteIfFalse clear to
    // null.
    dto30 = new ModelItemDTO(new Long(11));
    dto30.setTouched();
    changes.put("Validators.DeleteIfValue", dto30);
    e.update(dataModel, changes, true);
    DeleteIfFalse = (ModelItemDTO) dataModel.get("Validators.DeleteIfFalse");
    assertTrue(DeleteIfFalse.getValue() == null);

    changes.clear();
    // Date1a and Date1b only differ by a space inside their rel-ref tag, so both must behave
    // alike. 2003-12-30 is below the max 2003-12-31, so both stay at state 1.
    ModelItemDTO dto110 = new ModelItemDTO(SDF.parseObject("20031231"));
    ModelItemDTO dto210 = new ModelItemDTO(SDF.parseObject("20031230"));
    ModelItemDTO dto35 = new ModelItemDTO(SDF.parseObject("20031230"));
    dto110.setTouched();
    dto210.setTouched();
    dto35.setTouched();
    changes.put("Validators.CompareDate", dto110);
    changes.put("Validators.Date1a", dto210);
    changes.put("Validators.Date1b", dto35);
    e.update(dataModel, changes, true);
    ModelItemDTO Date1a = (ModelItemDTO) dataModel.get("Validators.Date1a");
    ModelItemDTO Date1b = (ModelItemDTO) dataModel.get("Validators.Date1b");
    assertTrue(Date1a.getState() == ModelItemDTO.STATE_OK);
    assertTrue(Date1b.getState() == ModelItemDTO.STATE_OK);

    changes.clear();
    // CompareDate is set to a Long here while Date1a holds a Date and Date1b a Long. The max check
    // must cope with mixed types. Date 2003-12-30 against 2004 and 2003 against 2004 both give no
    // message.
    dto110 = new ModelItemDTO(new Long(2004));
    dto210 = new ModelItemDTO(SDF.parseObject("20031230"));
    dto35 = new ModelItemDTO(new Long(2003));
    dto110.setTouched();
    dto210.setTouched();
    dto35.setTouched();
    changes.put("Validators.CompareDate", dto110);
    changes.put("Validators.Date1a", dto210);
    changes.put("Validators.Date1b", dto35);
    e.update(dataModel, changes, true);
    Date1a = (ModelItemDTO) dataModel.get("Validators.Date1a");
    Date1b = (ModelItemDTO) dataModel.get("Validators.Date1b");
    assertTrue(Date1a.getMessages() == null);
    assertTrue(Date1b.getMessages() == null);

    changes.clear();
    // 2004-01-01 is after the max 2003-12-31, and the number 2004 is above it too. Each item must
    // get exactly one message.
    dto110 = new ModelItemDTO(SDF.parseObject("20031231"));
    dto210 = new ModelItemDTO(SDF.parseObject("20040101"));
    dto35 = new ModelItemDTO(new Long(2004));
    dto110.setTouched();
    dto210.setTouched();
    dto35.setTouched();
    changes.put("Validators.CompareDate", dto110);
    changes.put("Validators.Date1a", dto210);
    changes.put("Validators.Date1b", dto35);
    e.update(dataModel, changes, true);
    Date1a = (ModelItemDTO) dataModel.get("Validators.Date1a");
    Date1b = (ModelItemDTO) dataModel.get("Validators.Date1b");
    assertTrue(Date1a.getMessages().size() == 1);
    assertTrue(Date1b.getMessages().size() == 1);

    changes.clear();
    // With min set to CompareDate, 2003-12-30 is one day below 2003-12-31, so both items get one
    // message. The same values passed the max check in the first date step.
    dto110 = new ModelItemDTO(SDF.parseObject("20031231"));
    dto210 = new ModelItemDTO(SDF.parseObject("20031230"));
    dto35 = new ModelItemDTO(SDF.parseObject("20031230"));
    dto110.setTouched();
    dto210.setTouched();
    dto35.setTouched();
    changes.put("Validators.CompareDate", dto110);
    changes.put("Validators.Date2a", dto210);
    changes.put("Validators.Date2b", dto35);
    e.update(dataModel, changes, true);
    ModelItemDTO Date2a = (ModelItemDTO) dataModel.get("Validators.Date2a");
    ModelItemDTO Date2b = (ModelItemDTO) dataModel.get("Validators.Date2b");
    assertTrue(Date2a.getMessages().size() == 1);
    assertTrue(Date2b.getMessages().size() == 1);

    changes.clear();
    // These items are not marked touched, unlike the surrounding steps. With min 2002, both
    // 2003-12-30 and 2003 lie above the bound, so no messages are expected.
    dto110 = new ModelItemDTO(new Long(2002));
    dto210 = new ModelItemDTO(SDF.parseObject("20031230"));
    dto35 = new ModelItemDTO(new Long(2003));
    changes.put("Validators.CompareDate", dto110);
    changes.put("Validators.Date2a", dto210);
    changes.put("Validators.Date2b", dto35);
    e.update(dataModel, changes, true);
    Date2a = (ModelItemDTO) dataModel.get("Validators.Date2a");
    Date2b = (ModelItemDTO) dataModel.get("Validators.Date2b");
    assertTrue(Date2a.getMessages() == null);
    assertTrue(Date2b.getMessages() == null);

    changes.clear();
    // Date3a and Date3b carry both a max and a min on CompareDate, so only a value equal to it
    // passes. 2003-12-30 is below 2003-12-31 and 2004 is above it, so each gets one message.
    dto110 = new ModelItemDTO(SDF.parseObject("20031231"));
    dto210 = new ModelItemDTO(SDF.parseObject("20031230"));
    dto35 = new ModelItemDTO(new Long(2004));
    dto110.setTouched();
    dto210.setTouched();
    dto35.setTouched();
    changes.put("Validators.CompareDate", dto110);
    changes.put("Validators.Date3a", dto210);
    changes.put("Validators.Date3b", dto35);
    e.update(dataModel, changes, true);
    ModelItemDTO Date3a = (ModelItemDTO) dataModel.get("Validators.Date3a");
    ModelItemDTO Date3b = (ModelItemDTO) dataModel.get("Validators.Date3b");
    assertTrue(Date3a.getMessages().size() == 1);
    assertTrue(Date3b.getMessages().size() == 1);

    changes.clear();
    // When CompareDate is the number 2003, both the date 2003-12-30 and the number 2003 pass the
    // min and the max together, so no messages are expected. The earlier step gave a message for
    // 2004 against 2003-12-31. Together these show that a date and a year number can meet both
    // bounds at once.
    dto110 = new ModelItemDTO(new Long(2003));
    dto210 = new ModelItemDTO(SDF.parseObject("20031230"));
    dto35 = new ModelItemDTO(new Long(2003));
    dto110.setTouched();
    dto210.setTouched();
    dto35.setTouched();
    changes.put("Validators.CompareDate", dto110);
    changes.put("Validators.Date3a", dto210);
    changes.put("Validators.Date3b", dto35);
    e.update(dataModel, changes, true);
    Date3a = (ModelItemDTO) dataModel.get("Validators.Date3a");
    Date3b = (ModelItemDTO) dataModel.get("Validators.Date3b");
    assertTrue(Date3a.getMessages() == null);
    assertTrue(Date3b.getMessages() == null);

    changes.clear();
    // Addresses must pass the pattern [^@.]+@[^@.]+.[^@.]+ (with an unescaped dot). Phone numbers
    // must pass the group of 2 or 3 digits, then 3, 2 and 2 digits, each optionally followed by a
    // dot, space or apostrophe. A 10-digit number fits as 3+3+2+2.
    dto110 = new ModelItemDTO(new String("me@mail.example"));
    dto210 = new ModelItemDTO(new String("0311234567"));
    dto110.setTouched();
    dto210.setTouched();
    changes.put("Validators.RegexMatcher1", dto110);
    changes.put("Validators.RegexMatcher2", dto210);
    e.update(dataModel, changes, true);
    ModelItemDTO RegexMatcher1 = (ModelItemDTO) dataModel.get("Validators.RegexMatcher1");
    ModelItemDTO RegexMatcher2 = (ModelItemDTO) dataModel.get("Validators.RegexMatcher2");
    assertTrue(RegexMatcher1.getState() == ModelItemDTO.STATE_OK);
    assertTrue(RegexMatcher2.getState() == ModelItemDTO.STATE_OK);

    changes.clear();
    dto110 = new ModelItemDTO(new String("1@2.3"));
    dto210 = new ModelItemDTO(new String("011234567"));
    dto110.setTouched();
    dto210.setTouched();
    changes.put("Validators.RegexMatcher1", dto110);
    changes.put("Validators.RegexMatcher2", dto210);
    e.update(dataModel, changes, true);
    RegexMatcher1 = (ModelItemDTO) dataModel.get("Validators.RegexMatcher1");
    RegexMatcher2 = (ModelItemDTO) dataModel.get("Validators.RegexMatcher2");
    assertTrue(RegexMatcher1.getState() == ModelItemDTO.STATE_OK);
    assertTrue(RegexMatcher2.getState() == ModelItemDTO.STATE_OK);

    changes.clear();
    // "1@23" does not match here, and 8 digits are too few for 2+3+2+2. A failed regex ends in
    // state 2, a warning, not an error.
    dto110 = new ModelItemDTO(new String("1@23"));
    dto210 = new ModelItemDTO(new String("01234567"));
    dto110.setTouched();
    dto210.setTouched();
    changes.put("Validators.RegexMatcher1", dto110);
    changes.put("Validators.RegexMatcher2", dto210);
    e.update(dataModel, changes, true);
    RegexMatcher1 = (ModelItemDTO) dataModel.get("Validators.RegexMatcher1");
    RegexMatcher2 = (ModelItemDTO) dataModel.get("Validators.RegexMatcher2");
    assertTrue(RegexMatcher1.getState() == ModelItemDTO.STATE_WARNING);
    assertTrue(RegexMatcher2.getState() == ModelItemDTO.STATE_WARNING);

    changes.clear();
    // The part before @ may not contain a dot, so "1.2@3" fails and gives state 2.
    dto110 = new ModelItemDTO(new String("1.2@3"));
    dto210 = new ModelItemDTO(new String("01234567"));
    dto110.setTouched();
    dto210.setTouched();
    changes.put("Validators.RegexMatcher1", dto110);
    changes.put("Validators.RegexMatcher2", dto210);
    e.update(dataModel, changes, true);
    RegexMatcher1 = (ModelItemDTO) dataModel.get("Validators.RegexMatcher1");
    RegexMatcher2 = (ModelItemDTO) dataModel.get("Validators.RegexMatcher2");
    assertTrue(RegexMatcher1.getState() == ModelItemDTO.STATE_WARNING);
    assertTrue(RegexMatcher2.getState() == ModelItemDTO.STATE_WARNING);

  }

}
