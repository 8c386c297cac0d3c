package ch.fendenix.tax.common.engine.test;

import ch.fendenix.lib.resource.construct.ConstructionException;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.HashMap;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * Checks the wizard navigation tree and the next, previous and back keys that the Engine builds
 * from a small model with nested modules and two tables. Every expectation here depends on the
 * exact structure in xmlStructure, so a change to the XML means revisiting the asserted sizes,
 * indices and keys.
 */
public class DisplayNavigationTest extends TestCase {
  /**
   * Logic model plus display model in one document. A form name is the dotted path of modules.
   * Inside a table, the table name appears as its own segment, so Bilanz under the Selbstaendig
   * table is addressed as "Einkommen.Selbstaendig.Selbstaendig.Bilanz". In the display model,
   * Kinder is listed before Personalien, while the asserted navigation order puts Personalien
   * first, so the order follows the logic model.
   */
  private String xmlStructure = "<?xml version=\"1.0\" ?><model-root name=\"Bern2004\"><logic-model name=\"Bern\">" +
      "\t<module name=\"Stammdaten\">" +
      "\t\t<module name=\"Personalien\">" +
      "\t\t\t<module name=\"Zivilstand\">" +
      "\t\t\t\t<module name=\"ZivilstandLedig\">      " +
      "\t\t\t\t<value name=\"ValueZivilstandLedig\"/>" +
      "\t\t\t\t</module>" +
      "\t\t\t</module>" +
      "\t\t\t<module name=\"ZPV-Angaben\">      " +
      "\t\t\t<value name=\"ValueZPV\"/>" +
      "\t\t\t</module>" +
      "\t\t</module>" +
      "\t\t<module name=\"Kinder\">" +
      "\t\t<table name=\"Kinder\">      " +
      "\t\t<value name=\"ValueKind\"/>" +
      "\t\t</table>" +
      "\t\t</module>" +
      "\t</module>" +
      "\t<module name=\"Einkommen\">" +
      "\t\t<module name=\"Unselbstaendig\">" +
      "\t\t\t<module name=\"Haupterwerb\">      " +
      "\t\t\t<value name=\"ValueHaupterwerb\"/>" +
      "\t\t\t</module>" +
      "\t\t\t<module name=\"Nebenerwerb\">      " +
      "\t\t\t<value name=\"ValueNebenerwerb\"/>" +
      "\t\t\t</module>" +
      "\t\t</module>" +
      "\t\t<module name=\"Selbstaendig\">" +
      "\t\t<table name=\"Selbstaendig\">" +
      "\t\t\t<module name=\"Bilanz\">" +
      "\t\t\t\t<module name=\"BilanzNetto\">      " +
      "\t\t\t\t<value name=\"ValueBilanzNetto\"/>" +
      "\t\t\t\t</module>" +
      "\t\t\t</module>" +
      "\t\t\t<module name=\"Nettoertrag\">      " +
      "\t\t\t<value name=\"ValueNettoertrag\"/>" +
      "\t\t\t</module>" +
      "\t\t</table>" +
      "\t\t</module>" +
      "\t</module>" +
      "\t<module name=\"Berufskosten\">      " +
      "\t<value name=\"ValueBerufskosten\"/>" +
      "\t</module>" +
      "\t<module name=\"Wertschriften\">" +
      "\t\t<value name=\"ValueWertschriften\"/>" +
      "\t</module>" +
      "</logic-model>" +
      "<wizard-display-model>" +
      "\t<w-form name=\"Stammdaten\" header=\"Stammdaten\">" +
      "\t</w-form>" +
      "\t<w-form name=\"Stammdaten.Kinder\" header=\"Kinder\">" +
      "\t</w-form>" +
      "\t<w-form name=\"Stammdaten.Personalien\" header=\"Personalien\">" +
      "\t</w-form>" +
      "\t<w-form name=\"Stammdaten.Personalien.Zivilstand\" header=\"Zivilstand\">" +
      "\t</w-form>" +
      "\t<w-form name=\"Stammdaten.Personalien.Zivilstand.ZivilstandLedig\" header=\"ZivilstandLedig\">" +
      "\t</w-form>" +
      "\t<w-form name=\"Stammdaten.Personalien.ZPV-Angaben\" header=\"ZPV-Angaben\">" +
      "\t</w-form>" +
      "\t<w-form name=\"Einkommen\" header=\"Einkommen\">" +
      "\t</w-form>" +
      "\t<w-form name=\"Einkommen.Unselbstaendig\" header=\"Unselbstaendig\">" +
      "\t</w-form>" +
      "\t<w-form name=\"Einkommen.Unselbstaendig.Haupterwerb\" header=\"Haupterwerb\">" +
      "\t</w-form>" +
      "\t<w-form name=\"Einkommen.Unselbstaendig.Nebenerwerb\" header=\"Nebenerwerb\">" +
      "\t</w-form>" +
      "\t<w-form name=\"Einkommen.Selbstaendig\" header=\"Selbstaendig\">" +
      "\t</w-form>" +
      "\t<w-form name=\"Einkommen.Selbstaendig.Selbstaendig.Bilanz\" header=\"Bilanz\">" +
      "\t</w-form>" +
      "\t<w-form name=\"Einkommen.Selbstaendig.Selbstaendig.Bilanz.BilanzNetto\" header=\"BilanzNetto\">" +
      "\t</w-form>" +
      "\t<w-form name=\"Einkommen.Selbstaendig.Selbstaendig.Nettoertrag\" header=\"Nettoertrag\">" +
      "\t</w-form>" +
      "\t<w-form name=\"Berufskosten\" header=\"Berufskosten\">" +
      "\t</w-form>" +
      "\t<w-form name=\"Wertschriften\" header=\"Wertschriften\">" +
      "\t</w-form>" +
      "</wizard-display-model><expert-display-model></expert-display-model>" +
      "</model-root>";
 /**
  * Caches the loaded test class so main resolves it by name only once.
  */
 static Class testClass;

 public DisplayNavigationTest(String name) {
    super(name);
 }

 /**
  * Runs this test with the JUnit text runner outside an IDE.
  */
 public static void main(String[] args) {
    TestRunner.run((testClass == null) ? (testClass = loadClass("ch.fendenix.tax.common.engine.test.DisplayNavigationTest")) : testClass);
 }

 protected void setUp() {
 }

 public final void testPlus() {
 }

 /**
  * The same Engine and the same dataModel map are used for every call below. Each update therefore
  * sees the state left by the previous one, and the order of the blocks matters.
  */
 public void test() throws ConstructionException, InvalidModelItemKeyException {
    HashMap dataModel = new HashMap();


    // Builds the engine from the inline XML. The null and false arguments are the only
    // configuration this test relies on.
    Engine e = Engine.createEngine(xmlStructure, null, false);

    HashMap changes = new HashMap();
    // A single ModelItemDTO instance is put under every value key. The entries share one object
    // and do not each get their own copy.
    ModelItemDTO dto = new ModelItemDTO(new Long(1), ModelItemDTO.STATE_MISSINGVALUE);

    // The keys address the value leaves. For tables, the table name is repeated as a segment, as
    // in "Stammdaten.Kinder.Kinder.ValueKind".
    changes.put("Stammdaten.Personalien.Zivilstand.ZivilstandLedig.ValueZivilstandLedig", dto);
    changes.put("Stammdaten.Personalien.ZPV-Angaben.ValueZPV", dto);
    changes.put("Stammdaten.Kinder.Kinder.ValueKind", dto);
    changes.put("Einkommen.Unselbstaendig.Haupterwerb.ValueHaupterwerb", dto);
    changes.put("Einkommen.Unselbstaendig.Nebenerwerb.ValueNebenerwerb", dto);
    changes.put("Einkommen.Selbstaendig.Selbstaendig.Bilanz.BilanzNetto.ValueBilanzNetto", dto);
    changes.put("Einkommen.Selbstaendig.Selbstaendig.Nettoertrag.ValueNettoertrag", dto);
    changes.put("Berufskosten.ValueBerufskosten", dto);
    changes.put("Wertschriften.ValueWertschriften", dto);
    // Fills every value, so all the navigation items that follow are expected to report state 3.
    e.update(dataModel, changes, true);




    // Selecting a top-level form expands only that branch. Its direct children are listed, and
    // every other top-level item has null children rather than an empty list.
    WizardDisplayInfoDTO wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Stammdaten",true, false, false, false).getWizardDisplayInfoDTO();

    // Four top-level forms: Stammdaten, Einkommen, Berufskosten and Wertschriften.
    assertTrue(wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().size() == 4);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getKey().equals("Stammdaten"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).isSelected() == true);
    // Only Personalien and Kinder appear. Grandchildren such as Zivilstand stay hidden because
    // Personalien is not on the selected path.
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().size() == 2);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getKey().equals("Stammdaten.Personalien"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).isSelected() == false);
    // A collapsed item reports null children. Only the selected item itself reports an empty list.
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getChildren() == null);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(1)).getKey().equals("Stammdaten.Kinder"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(1)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(1)).getChildren() == null);
    // Einkommen is off the selected path, so it is returned collapsed even though it has
    // sub-forms.
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(1)).getKey().equals("Einkommen"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(1)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(1)).getChildren() == null);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(2)).getKey().equals("Berufskosten"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(2)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(2)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(2)).getChildren() == null);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(3)).getKey().equals("Wertschriften"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(3)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(3)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(3)).getChildren() == null);



    // Selecting a second-level form keeps its parent expanded but not selected, and opens the
    // selected item's own children.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Stammdaten.Personalien",true, false, false, false).getWizardDisplayInfoDTO();

    assertTrue(wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().size() == 4);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getKey().equals("Stammdaten"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().size() == 2);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getKey().equals("Stammdaten.Personalien"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).isSelected() == true);
    // Zivilstand and ZPV-Angaben become visible because Personalien is now the selected item.
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getChildren().size() == 2);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getChildren().get(0)).getKey().equals("Stammdaten.Personalien.Zivilstand"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getChildren().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getChildren().get(0)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getChildren().get(0)).getChildren() == null);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getChildren().get(1)).getKey().equals("Stammdaten.Personalien.ZPV-Angaben"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getChildren().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getChildren().get(1)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getChildren().get(1)).getChildren() == null);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(1)).getKey().equals("Stammdaten.Kinder"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(1)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(1)).getChildren() == null);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(1)).getKey().equals("Einkommen"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(1)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(1)).getChildren() == null);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(2)).getKey().equals("Berufskosten"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(2)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(2)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(2)).getChildren() == null);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(3)).getKey().equals("Wertschriften"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(3)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(3)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(3)).getChildren() == null);


    // One level deeper still. Every ancestor on the path is expanded and only the leaf of the path
    // is marked selected.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Stammdaten.Personalien.Zivilstand",true, false, false, false).getWizardDisplayInfoDTO();

    // This check reads the list through getNavigationDTO, and the following checks read through
    // getNavigationsItemDTO.
    assertTrue(wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().size() == 4);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getKey().equals("Stammdaten"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().size() == 2);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getKey().equals("Stammdaten.Personalien"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().size() == 2);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(0)).getKey().equals("Stammdaten.Personalien.Zivilstand"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(0)).isSelected() == true);
    // Zivilstand shows its single sub-form ZivilstandLedig once it is selected.
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(0)).getChildren().size() == 1);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(0)).getChildren().get(0)).getKey().equals("Stammdaten.Personalien.Zivilstand.ZivilstandLedig"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(0)).getChildren().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(0)).getChildren().get(0)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(0)).getChildren().get(0)).getChildren() == null);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(1)).getKey().equals("Stammdaten.Personalien.ZPV-Angaben"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(1)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(1)).getChildren() == null);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(1)).getKey().equals("Stammdaten.Kinder"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(1)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(1)).getChildren() == null);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getKey().equals("Einkommen"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren() == null);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).getKey().equals("Berufskosten"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).getChildren() == null);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).getKey().equals("Wertschriften"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).getChildren() == null);


    // ZivilstandLedig has no sub-forms. When selected, it returns an empty child list (size 0),
    // not null, which distinguishes it from the collapsed siblings.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Stammdaten.Personalien.Zivilstand.ZivilstandLedig",true, false, false, false).getWizardDisplayInfoDTO();

    assertTrue(wizardDisplayInfoDTO.getNavigationsItemDTO().size() == 4);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getKey().equals("Stammdaten"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().size() == 2);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getKey().equals("Stammdaten.Personalien"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().size() == 2);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(0)).getKey().equals("Stammdaten.Personalien.Zivilstand"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(0)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(0)).getChildren().size() == 1);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(0)).getChildren().get(0)).getKey().equals("Stammdaten.Personalien.Zivilstand.ZivilstandLedig"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(0)).getChildren().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(0)).getChildren().get(0)).isSelected() == true);
    // Size 0 here, unlike the null asserted for unselected leaves such as ZPV-Angaben just below.
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(0)).getChildren().get(0)).getChildren().size() == 0);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(1)).getKey().equals("Stammdaten.Personalien.ZPV-Angaben"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(1)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren().get(1)).getChildren() == null);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(1)).getKey().equals("Stammdaten.Kinder"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(1)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(1)).getChildren() == null);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getKey().equals("Einkommen"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren() == null);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).getKey().equals("Berufskosten"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).getChildren() == null);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).getKey().equals("Wertschriften"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).getChildren() == null);





    // Kinder contains only a table. Its navigation item shows no children, which means table rows
    // are not offered in the top-level tree.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Stammdaten.Kinder",true, false, false, false).getWizardDisplayInfoDTO();

    assertTrue(wizardDisplayInfoDTO.getNavigationsItemDTO().size() == 4);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getKey().equals("Stammdaten"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().size() == 2);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getKey().equals("Stammdaten.Personalien"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(0)).getChildren() == null);
   assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(1)).getKey().equals("Stammdaten.Kinder"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(1)).isSelected() == true);
    // Selected, so an empty list rather than null, even though the module holds the Kinder table.
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren().get(1)).getChildren().size() == 0);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getKey().equals("Einkommen"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren() == null);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).getKey().equals("Berufskosten"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).getChildren() == null);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).getKey().equals("Wertschriften"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).getChildren() == null);

    // With Einkommen selected, Stammdaten collapses back to null children. Expansion follows the
    // selection, not earlier requests.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Einkommen",true, false, false, false).getWizardDisplayInfoDTO();

    assertTrue(wizardDisplayInfoDTO.getNavigationsItemDTO().size() == 4);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getKey().equals("Stammdaten"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren() == null);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getKey().equals("Einkommen"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).isSelected() == true);
    // Unselbstaendig and Selbstaendig are listed, but their own sub-forms stay collapsed.
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().size() == 2);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().get(0)).getKey().equals("Einkommen.Unselbstaendig"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().get(0)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().get(0)).getChildren() == null);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().get(1)).getKey().equals("Einkommen.Selbstaendig"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().get(1)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().get(1)).getChildren() == null);



    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).getKey().equals("Berufskosten"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).getChildren() == null);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).getKey().equals("Wertschriften"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).getChildren() == null);

    // Selbstaendig wraps a table. When it is selected, it shows an empty child list, just like
    // Kinder.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Einkommen.Selbstaendig",true, false, false, false).getWizardDisplayInfoDTO();

    assertTrue(wizardDisplayInfoDTO.getNavigationsItemDTO().size() == 4);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getKey().equals("Stammdaten"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(0)).getChildren() == null);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getKey().equals("Einkommen"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().size() == 2);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().get(0)).getKey().equals("Einkommen.Unselbstaendig"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().get(0)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().get(0)).getChildren() == null);

    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().get(1)).getKey().equals("Einkommen.Selbstaendig"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().get(1)).isSelected() == true);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(1)).getChildren().get(1)).getChildren().size() == 0);



    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).getKey().equals("Berufskosten"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(2)).getChildren() == null);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).getKey().equals("Wertschriften"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationsItemDTO().get(3)).getChildren() == null);


    // Inside a table, the navigation is scoped to the table's forms only: Bilanz and Nettoertrag.
    // None of the four top-level items appear.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Einkommen.Selbstaendig.Selbstaendig.Bilanz",true, false, false, false).getWizardDisplayInfoDTO();

    assertTrue(wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().size() == 2);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getKey().equals("Einkommen.Selbstaendig.Selbstaendig.Bilanz"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).isSelected() == true);
    // Bilanz is selected and expanded to its single sub-form BilanzNetto.
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().size() == 1);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getKey().equals("Einkommen.Selbstaendig.Selbstaendig.Bilanz.BilanzNetto"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getChildren() == null);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(1)).getKey().equals("Einkommen.Selbstaendig.Selbstaendig.Nettoertrag"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(1)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(1)).getChildren() == null);

    // When the selected form is nested inside a table form, the table-level parent stays expanded
    // but unselected, and the leaf is selected with an empty child list.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Einkommen.Selbstaendig.Selbstaendig.Bilanz.BilanzNetto",true, false, false, false).getWizardDisplayInfoDTO();

    assertTrue(wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().size() == 2);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getKey().equals("Einkommen.Selbstaendig.Selbstaendig.Bilanz"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().size() == 1);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getKey().equals("Einkommen.Selbstaendig.Selbstaendig.Bilanz.BilanzNetto"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).isSelected() == true);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(0)).getChildren().get(0)).getChildren().size() == 0);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(1)).getKey().equals("Einkommen.Selbstaendig.Selbstaendig.Nettoertrag"));
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(1)).getState() == ModelItemDTO.STATE_MISSINGVALUE);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(1)).isSelected() == false);
    assertTrue(((WizardDisplayInfoDTO.NavigationsItemDTO)wizardDisplayInfoDTO.getNavigationDTO().getNavigationsItems().get(1)).getChildren() == null);


    // The first form has no previous key, and outside a table there is never a back key. Next
    // descends into the first child in logic-model order.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Stammdaten",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getNextKey().equals("Stammdaten.Personalien"));
    assertTrue(wizardDisplayInfoDTO.getPrevKey() == null);
    assertTrue(wizardDisplayInfoDTO.getBackKey() == null);

    // From a first child, prev is the parent form and next is the following sibling.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Einkommen.Unselbstaendig.Haupterwerb",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getNextKey().equals("Einkommen.Unselbstaendig.Nebenerwerb"));
    assertTrue(wizardDisplayInfoDTO.getPrevKey().equals("Einkommen.Unselbstaendig"));
    assertTrue(wizardDisplayInfoDTO.getBackKey() == null);

    // From the deepest leaf, next leaves the subtree to the parent's next sibling. Prev returns to
    // the immediate parent.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Stammdaten.Personalien.Zivilstand.ZivilstandLedig",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getNextKey().equals("Stammdaten.Personalien.ZPV-Angaben"));
    assertTrue(wizardDisplayInfoDTO.getPrevKey().equals("Stammdaten.Personalien.Zivilstand"));
    assertTrue(wizardDisplayInfoDTO.getBackKey() == null);

    // Prev skips the table forms under Selbstaendig and lands on Einkommen.Selbstaendig itself, so
    // table contents are not part of the top-level sequence.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Berufskosten",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getNextKey().equals("Wertschriften"));
    assertTrue(wizardDisplayInfoDTO.getPrevKey().equals("Einkommen.Selbstaendig"));
    assertTrue(wizardDisplayInfoDTO.getBackKey() == null);

    // A form at the top of a table has no prev, because the sequence does not step out of the
    // table. Back points to the form that holds the table.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Einkommen.Selbstaendig.Selbstaendig.Bilanz",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getNextKey().equals("Einkommen.Selbstaendig.Selbstaendig.Bilanz.BilanzNetto"));
    assertTrue(wizardDisplayInfoDTO.getPrevKey() == null);
    assertTrue(wizardDisplayInfoDTO.getBackKey().equals("Einkommen.Selbstaendig"));

    // Within a table, next and prev move among the table's own forms. Back still returns to the
    // enclosing form.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Einkommen.Selbstaendig.Selbstaendig.Bilanz.BilanzNetto",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getNextKey().equals("Einkommen.Selbstaendig.Selbstaendig.Nettoertrag"));
    assertTrue(wizardDisplayInfoDTO.getPrevKey().equals("Einkommen.Selbstaendig.Selbstaendig.Bilanz"));
    assertTrue(wizardDisplayInfoDTO.getBackKey().equals("Einkommen.Selbstaendig"));

    // The last form has no next key.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Wertschriften",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getNextKey() == null);
    assertTrue(wizardDisplayInfoDTO.getPrevKey().equals("Berufskosten"));
    assertTrue(wizardDisplayInfoDTO.getBackKey() == null);


    // Test the back and prev keys with non-valid item states

    changes.clear();
    // The states 12 and 11 below are written through touched DTOs onto form keys rather than value
    // keys. Each pair of checks is followed by an update to state 1 that restores the forms before
    // the next case.
    ModelItemDTO dto1 = new ModelItemDTO(null, ModelItemDTO.STATE_DISABLED);
    dto1.setTouched();
    changes.put("Stammdaten.Personalien", dto1);
    e.update(dataModel, changes, true);
    // The neighbouring form's state does not affect the null prev and back keys of the first form.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Stammdaten",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getPrevKey() == null);
    assertTrue(wizardDisplayInfoDTO.getBackKey() == null);

    changes.clear();
    ModelItemDTO dto2 = new ModelItemDTO(null, ModelItemDTO.STATE_TRANSPARENT);
    dto2.setTouched();
    changes.put("Stammdaten.Personalien", dto2);
    e.update(dataModel, changes, true);
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Stammdaten",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getPrevKey() == null);
    assertTrue(wizardDisplayInfoDTO.getBackKey() == null);


    // Resets Personalien before the next case, so the two cases do not build on each other.
    changes.clear();
    ModelItemDTO dto3 = new ModelItemDTO(null, ModelItemDTO.STATE_OK);
    dto3.setTouched();
    changes.put("Stammdaten.Personalien", dto3);
    e.update(dataModel, changes, true);

    changes.clear();
    ModelItemDTO dto4 = new ModelItemDTO(null, ModelItemDTO.STATE_DISABLED);
    ModelItemDTO dto5 = new ModelItemDTO(null, ModelItemDTO.STATE_DISABLED);
    dto4.setTouched();
    dto5.setTouched();
    changes.put("Stammdaten.Personalien.ZPV-Angaben", dto4);
    changes.put("Stammdaten.Personalien.Zivilstand", dto5);
    e.update(dataModel, changes, true);
    // Both siblings around ZivilstandLedig are set to 12. Back stays null because the form is not
    // inside a table, whatever the state of its neighbours.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Stammdaten.Personalien.Zivilstand.ZivilstandLedig",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getBackKey() == null);

    changes.clear();
    ModelItemDTO dto6 = new ModelItemDTO(null, ModelItemDTO.STATE_TRANSPARENT);
    ModelItemDTO dto7 = new ModelItemDTO(null, ModelItemDTO.STATE_TRANSPARENT);
    dto6.setTouched();
    dto7.setTouched();
    changes.put("Stammdaten.Personalien.ZPV-Angaben", dto6);
    changes.put("Stammdaten.Personalien.Zivilstand", dto7);
    e.update(dataModel, changes, true);
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Stammdaten.Personalien.Zivilstand.ZivilstandLedig",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getBackKey() == null);

    // Resets the two siblings. These DTOs are not marked touched, unlike the others in this
    // sequence.
    changes.clear();
    ModelItemDTO dto8 = new ModelItemDTO(null, ModelItemDTO.STATE_OK);
    ModelItemDTO dto9 = new ModelItemDTO(null, ModelItemDTO.STATE_OK);
    changes.put("Stammdaten.Personalien.ZPV-Angaben", dto8);
    changes.put("Stammdaten.Personalien.Zivilstand", dto9);
    e.update(dataModel, changes, true);

    changes.clear();
    ModelItemDTO dto10 = new ModelItemDTO(null, ModelItemDTO.STATE_DISABLED);
    ModelItemDTO dto11 = new ModelItemDTO(null, ModelItemDTO.STATE_DISABLED);
    dto10.setTouched();
    dto11.setTouched();
    changes.put("Einkommen.Unselbstaendig.Nebenerwerb", dto10);
    changes.put("Einkommen.Unselbstaendig", dto11);
    e.update(dataModel, changes, true);
    // The same check for Haupterwerb, with its parent and next sibling set to non-default states.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Einkommen.Unselbstaendig.Haupterwerb",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getBackKey() == null);

    changes.clear();
    ModelItemDTO dto12 = new ModelItemDTO(null, ModelItemDTO.STATE_TRANSPARENT);
    ModelItemDTO dto13 = new ModelItemDTO(null, ModelItemDTO.STATE_TRANSPARENT);
    dto12.setTouched();
    dto13.setTouched();
    changes.put("Einkommen.Unselbstaendig.Nebenerwerb", dto12);
    changes.put("Einkommen.Unselbstaendig", dto13);
    e.update(dataModel, changes, true);
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Einkommen.Unselbstaendig.Haupterwerb",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getBackKey() == null);

    // Restores Nebenerwerb and Unselbstaendig.
    changes.clear();
    ModelItemDTO dto14 = new ModelItemDTO(null, ModelItemDTO.STATE_OK);
    ModelItemDTO dto15 = new ModelItemDTO(null, ModelItemDTO.STATE_OK);
    dto14.setTouched();
    dto15.setTouched();
    changes.put("Einkommen.Unselbstaendig.Nebenerwerb", dto14);
    changes.put("Einkommen.Unselbstaendig", dto15);
    e.update(dataModel, changes, true);

    changes.clear();
    ModelItemDTO dto16 = new ModelItemDTO(null, ModelItemDTO.STATE_DISABLED);
    dto16.setTouched();
    changes.put("Einkommen.Selbstaendig.Selbstaendig.Bilanz.BilanzNetto", dto16);
    e.update(dataModel, changes, true);
    // A child state inside the table changes neither the null prev at the table's first form nor
    // the back key to the enclosing form.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Einkommen.Selbstaendig.Selbstaendig.Bilanz",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getPrevKey() == null);
    assertTrue(wizardDisplayInfoDTO.getBackKey().equals("Einkommen.Selbstaendig"));

    changes.clear();
    ModelItemDTO dto17 = new ModelItemDTO(null, ModelItemDTO.STATE_TRANSPARENT);
    dto17.setTouched();
    changes.put("Einkommen.Selbstaendig.Selbstaendig.Bilanz.BilanzNetto", dto17);
    e.update(dataModel, changes, true);
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Einkommen.Selbstaendig.Selbstaendig.Bilanz",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getPrevKey() == null);
    assertTrue(wizardDisplayInfoDTO.getBackKey().equals("Einkommen.Selbstaendig"));

    // Resets BilanzNetto and also the enclosing Selbstaendig form.
    changes.clear();
    ModelItemDTO dto18 = new ModelItemDTO(null, ModelItemDTO.STATE_OK);
    ModelItemDTO dto19 = new ModelItemDTO(null, ModelItemDTO.STATE_OK);
    dto18.setTouched();
    dto19.setTouched();
    changes.put("Einkommen.Selbstaendig.Selbstaendig.Bilanz.BilanzNetto", dto18);
    changes.put("Einkommen.Selbstaendig", dto19);
    e.update(dataModel, changes, true);

    changes.clear();
    ModelItemDTO dto20 = new ModelItemDTO(null, ModelItemDTO.STATE_DISABLED);
    ModelItemDTO dto21 = new ModelItemDTO(null, ModelItemDTO.STATE_DISABLED);
    dto20.setTouched();
    dto21.setTouched();
    changes.put("Einkommen.Selbstaendig.Selbstaendig.Nettoertrag", dto20);
    changes.put("Einkommen.Selbstaendig.Selbstaendig.Bilanz", dto21);
    e.update(dataModel, changes, true);
    // The back key from a nested table form still points at the enclosing form, independent of the
    // sibling states.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Einkommen.Selbstaendig.Selbstaendig.Bilanz.BilanzNetto",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getBackKey().equals("Einkommen.Selbstaendig"));

    changes.clear();
    ModelItemDTO dto22 = new ModelItemDTO(null, ModelItemDTO.STATE_TRANSPARENT);
    ModelItemDTO dto23 = new ModelItemDTO(null, ModelItemDTO.STATE_TRANSPARENT);
    dto22.setTouched();
    dto23.setTouched();
    changes.put("Einkommen.Selbstaendig.Selbstaendig.Nettoertrag", dto22);
    changes.put("Einkommen.Selbstaendig.Selbstaendig.Bilanz", dto23);
    e.update(dataModel, changes, true);
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Einkommen.Selbstaendig.Selbstaendig.Bilanz.BilanzNetto",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getBackKey().equals("Einkommen.Selbstaendig"));

    // Restores Nettoertrag and Bilanz.
    changes.clear();
    ModelItemDTO dto24 = new ModelItemDTO(null, ModelItemDTO.STATE_OK);
    ModelItemDTO dto25 = new ModelItemDTO(null, ModelItemDTO.STATE_OK);
    dto24.setTouched();
    dto25.setTouched();
    changes.put("Einkommen.Selbstaendig.Selbstaendig.Nettoertrag", dto24);
    changes.put("Einkommen.Selbstaendig.Selbstaendig.Bilanz", dto25);
    e.update(dataModel, changes, true);

    changes.clear();
    ModelItemDTO dto26 = new ModelItemDTO(null, ModelItemDTO.STATE_DISABLED);
    ModelItemDTO dto27 = new ModelItemDTO(null, ModelItemDTO.STATE_DISABLED);
    dto26.setTouched();
    dto27.setTouched();
    changes.put("Wertschriften", dto26);
    changes.put("Einkommen.Selbstaendig.Selbstaendig.Nettoertrag", dto27);
    e.update(dataModel, changes, true);
    // Prev from Berufskosten stays Einkommen.Selbstaendig even when a table form and the next form
    // carry other states.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Berufskosten",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getPrevKey().equals("Einkommen.Selbstaendig"));
    assertTrue(wizardDisplayInfoDTO.getBackKey() == null);

    // These two DTOs are not marked touched, unlike the 12 case above.
    changes.clear();
    ModelItemDTO dto28 = new ModelItemDTO(null, ModelItemDTO.STATE_TRANSPARENT);
    ModelItemDTO dto29 = new ModelItemDTO(null, ModelItemDTO.STATE_TRANSPARENT);
    changes.put("Wertschriften", dto28);
    changes.put("Einkommen.Selbstaendig.Selbstaendig.Nettoertrag", dto29);
    e.update(dataModel, changes, true);
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Berufskosten",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getPrevKey().equals("Einkommen.Selbstaendig"));
    assertTrue(wizardDisplayInfoDTO.getBackKey() == null);

    // Restores Wertschriften and Nettoertrag.
    changes.clear();
    ModelItemDTO dto30 = new ModelItemDTO(null, ModelItemDTO.STATE_OK);
    ModelItemDTO dto31 = new ModelItemDTO(null, ModelItemDTO.STATE_OK);
    changes.put("Wertschriften", dto30);
    changes.put("Einkommen.Selbstaendig.Selbstaendig.Nettoertrag", dto31);
    e.update(dataModel, changes, true);

    changes.clear();
    ModelItemDTO dto32 = new ModelItemDTO(null, ModelItemDTO.STATE_DISABLED);
    dto32.setTouched();
    changes.put("Berufskosten", dto32);
    e.update(dataModel, changes, true);
    // From the last form, next and back stay null when the preceding form is set to 12 or 11.
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Wertschriften",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getNextKey() == null);
    assertTrue(wizardDisplayInfoDTO.getBackKey() == null);

    changes.clear();
    ModelItemDTO dto33 = new ModelItemDTO(null, ModelItemDTO.STATE_TRANSPARENT);
    dto33.setTouched();
    changes.put("Berufskosten", dto33);
    e.update(dataModel, changes, true);
    wizardDisplayInfoDTO  = e.getWizardDisplayInfo(dataModel, "Wertschriften",true, false, false, false).getWizardDisplayInfoDTO();
    assertTrue(wizardDisplayInfoDTO.getNextKey() == null);
    assertTrue(wizardDisplayInfoDTO.getBackKey() == null);

    // Leaves Berufskosten at state 1 at the end.
    changes.clear();
    ModelItemDTO dto34 = new ModelItemDTO(null, ModelItemDTO.STATE_OK);
    changes.put("Berufskosten", dto34);
    e.update(dataModel, changes, true);
 }

 /**
  * Resolves a class by name. A missing class is rethrown as NoClassDefFoundError, with the
  * original exception attached as its cause.
  */
 static Class loadClass(String className) {
    try {
       return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
       throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
 }
}
