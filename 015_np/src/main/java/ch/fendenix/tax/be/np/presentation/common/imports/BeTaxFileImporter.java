/*
 * Imports an older tax declaration file into the current data model. importOldModelItems first
 * checks that the old file's tax year equals the configured previous year and, when the session
 * carries an identification, that its zpv matches the selected case; only then does it hand over
 * to the base import. The storeInNewModel override reworks each item before passing it to the base
 * class: currency strings become Longs, expired or non-positive securities rows are dropped, one
 * municipality number is replaced, and relationship texts are mapped to codes for 2012. Both steps
 * read the shared static key tables.
 */
package ch.fendenix.tax.be.np.presentation.common.imports;

import ch.fendenix.tax.be.np.transfer.dto.TmoIdentificationDTO;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.presentation.common.imports.TaxFileImporter;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeTaxFileImporter extends TaxFileImporter {
  private static final Logger LOG = LoggerFactory.getLogger(BeTaxFileImporter.class);

  private static final String ZPV_KEY = "Stammdaten.ZpvDossiertraeger";
  private static final String TAX_YEAR_KEY = "Stammdaten.Steuerjahr";
  /**
   * Read once, when the class is loaded, so ApplicationConfig must already be set up by then, and
   * later changes to the configured year are not seen.
   */
  private static final Long TAX_YEAR_EXPECTED = (long) (ApplicationConfig.getInstance().getVorjahr());
  private static final String TAX_YEAR_ERROR_CODE = "error.import.steuerjahr";

  // L'import de l'ancien xml doit importer les montants en currency comme des nombres. Cependant
  // l'ancien fichier xml comportent le currecny code dans ces elements. On a donc besoin d'une liste pour savoir
  // lesquels seront les montants.
  private static final Set<String> CURRENCY_ITEMS;
  static {
    // These are logical keys without table indices; storeInNewModel strips the indices from each
    // incoming key before testing membership.
    Set<String> currencyItems = new HashSet<>();
    currencyItems.add("Wertschriften.Konti.Konti.Waehrung");
    currencyItems.add("Wertschriften.Aktien.Aktien.Waehrung");
    currencyItems.add("Wertschriften.Obligationen.Obligationen.Waehrung");
    currencyItems.add("Wertschriften.Darlehen.Darlehen.Waehrung");
    currencyItems.add("Wertschriften.Diverse.Diverse.Waehrung");
    CURRENCY_ITEMS = Collections.unmodifiableSet(currencyItems);
  }

  /**
   * Maps the logical key prefix of a securities table to the logical key of that table's maturity
   * or dissolution date.
   */
  private static final Map<String, String> WERTSCHRIFTEN_VERFALL;
  static {
    Map<String, String> wsVerfall = new HashMap<>();
    wsVerfall.put("Wertschriften.Konti.Konti", "Wertschriften.Konti.Konti.DatumAufloesung");
    wsVerfall.put("Wertschriften.Obligationen.Obligationen", "Wertschriften.Obligationen.Obligationen.DatumVerfall");
    wsVerfall.put("Wertschriften.Diverse.Diverse", "Wertschriften.Diverse.Diverse.DatumVerfall");
    wsVerfall.put("Wertschriften.Darlehen.Darlehen", "Wertschriften.Darlehen.Darlehen.DatumVerfall");
    wsVerfall.put("Wertschriften.Diverse.Diverse", "Wertschriften.Diverse.Diverse.DatumVerfall");
    WERTSCHRIFTEN_VERFALL = Collections.unmodifiableMap(wsVerfall);
  }

  public BeTaxFileImporter(ImportContext ctx) {
    super(ctx);
  }

  @Override
  protected void importOldModelItems() throws ImportException {
    Long taxYear = null;
    ModelItemDTO taxYearItem = getOldDataModel().get(TAX_YEAR_KEY);
    if (taxYearItem != null) {
      Object value = taxYearItem.getValue();
      if (value != null) {
        if (value instanceof Long) {
          taxYear = (Long) value;
        } else {
          // A non-Long value such as the String "2022" is parsed; if parsing fails, taxYear stays
          // null.
          try {
            taxYear = Long.valueOf(value.toString());
          } catch (Exception e) {
            // pas grave. l'annee sera verifiee plus bas, avec une exception si jamais
            LOG.warn("tax year conversion failed", e);
            taxYear = null;
          }
        }
      }
    }
    // A missing or unparsable year leaves taxYear null, so equals is false and TAX_YEAR_ERROR_CODE
    // is thrown. If getVorjahr() gives 2022, only a file year of 2022 lets the import continue.
    if (TAX_YEAR_EXPECTED.equals(taxYear)) {
      // La zpv doit avoir la même valeur que le tmoIdentification
      // For Massen-Import, tmoIdentification is not set
      if (getImportContext().getSession().getTmoIdentification() != null) {
        // Parsed in the same way as the year; a missing or unparsable zpv ends as null and then
        // fails the comparison below.
        Long zpv = null;
        ModelItemDTO zpvItem = getOldDataModel().get(ZPV_KEY);
        if (zpvItem != null) {
          Object value = zpvItem.getValue();
          if (value != null) {
            if (value instanceof Long) {
              zpv = (Long) value;
            } else {
              try {
                zpv = Long.valueOf(value.toString());
              } catch (Exception e) {
                // pas grave. la comparaison tombera en erreur si jamais
                LOG.warn("zpv conversion failed", e);
                zpv = null;
              }
            }
          }
        }
        TmoIdentificationDTO id = (TmoIdentificationDTO) getImportContext().getSession().getTmoIdentification();
        // Throws error.import.zpv when the zpv is absent or differs from the selected case.
        if (zpv == null || zpv.longValue() != id.getZpvForSelectedCase()) {
          throw new ImportException("error.import.zpv");
        }
      }
      // Reached only once the year check and, where it applies, the zpv check have passed.
      super.importOldModelItems();
    } else {
      throw new ImportException(TAX_YEAR_ERROR_CODE);
    }
  }

  /**
   * Quand on importe une ancienne déclaration on set la nouvelle valeur dans le datamodel.
   */
  @Override
  protected void storeInNewModel(String key, ModelItemDTO value) throws ImportException {
    String logicModelKey = EngineUtil.removeTableIndices(key);
    ModelItemDTO newValue = value;

    // Les montants en currency ne doivent pas être des strings mais des longs.
    if (CURRENCY_ITEMS.contains(logicModelKey)) {
      if (newValue.getValue() instanceof String) {
        // Long.valueOf throws NumberFormatException for a non-numeric string, and nothing here
        // catches it.
        newValue = newValue.clone(Long.valueOf((String) newValue.getValue()));
      }
    }

    for (String current : WERTSCHRIFTEN_VERFALL.keySet()) {
      if (logicModelKey.startsWith(current)) {
        // Verification sur dateauflösung
        String lmkAufloesung = WERTSCHRIFTEN_VERFALL.get(current);
        // Builds the concrete date key from the logical date key and the current key, then reads
        // that date from the old model.
        String dmkAufloesung = EngineUtil.mergeModelKey(lmkAufloesung, key);
        ModelItemDTO mi = getOldDataModel().get(dmkAufloesung);
        if (mi != null && mi.getValue() != null) {
          Object verfall = mi.getValue();
          if (verfall instanceof Date) {
            Calendar cal = Calendar.getInstance();
            cal.setTime((Date) verfall);
            // Returning skips super.storeInNewModel, so the item is not stored. With an expected
            // year of 2022, a date in 2022 drops the item and a date in 2023 keeps it.
            if (cal.get(Calendar.YEAR) <= TAX_YEAR_EXPECTED) {
              // Bis und mit Steuerjahr verfallene Positionen nicht mehr übernehmen.
              return;
            }
          } else if (verfall instanceof Number) {
            Number n = (Number) verfall;
            // A number in the date field is dropped when it is zero or negative, for example 0 or
            // -5.
            if (n.doubleValue() <= 0) {
              // negative und nullbetrage nicht mehr ubernehmen (TODO kontrollieren, ob die nullbetrage noetig
              // sind so!)
              return;
            }
          }
        }
      }
    }

    // fusions de communes
    if (key.equals("Stammdaten.GemeindeNr")) {
      ModelItemDTO mi = getOldDataModel().get(key);
      // Tests the value in the old model, not newValue, and replaces it only when it is a Long
      // equal to 45140.
      if (mi != null && mi.getValue() instanceof Long && ((Long) mi.getValue()).longValue() == 45140L) {
        newValue = newValue.clone(Long.valueOf(45090L));
        LOG.debug("gemeinde hat fusioniert: " + mi.getValue() + " -> " + newValue);
      }
    }

    // Verwandschaft-Mapping fuer 2012
    if ("Abzuege.Unterstuetzungen.Unterstuetzungen.Verwandtschaft".equals(logicModelKey)
        && 2012 == ApplicationConfig.getInstance().getJahr()) {
      // Applies only when the configured year is 2012.
      if ("Kind (in Tabelle)".equals(newValue.getValue())) {
        newValue = newValue.clone("1");
      } else if ("Kind (nicht in Tabelle)".equals(newValue.getValue())) {
        newValue = newValue.clone("2");
      } else if ("Vater".equals(newValue.getValue())) {
        newValue = newValue.clone("3");
      } else if ("Mutter".equals(newValue.getValue())) {
        newValue = newValue.clone("4");
      } else if ("Grossvater".equals(newValue.getValue())) {
        newValue = newValue.clone("5");
      } else if ("Grossmutter".equals(newValue.getValue())) {
        newValue = newValue.clone("6");
      } else if ("Andere".equals(newValue.getValue())) {
        newValue = newValue.clone("7");
      } else if ("Keine".equals(newValue.getValue())) {
        newValue = newValue.clone("8");
      } else {
        // Any other text becomes null, and that null is passed on to the base class.
        newValue = null;
      }
    }

    super.storeInNewModel(key, newValue);
  }

}
