/*
 * Imports an older tax file into the current Vaud model, rewriting or dropping values on the way.
 * importOldModelItems reads the fin-assujettissement flag from the application window, rejects a
 * file whose version check fails, and then hands over to the base import. Each item the base
 * passes to storeInNewModel goes through a chain of handlers. A handler either drops the item,
 * stores a replacement, or declines, and when all decline the base stores the item as is. The
 * import-everything setting makes every key importable, marks stored items touched and shifts last
 * year's dates and the tax period to the current year.
 */
package ch.fendenix.tax.vd.presentation.common.imports;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.OpenException;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.presentation.common.imports.TaxFileImporter;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.presentation.cd.VaudTaxWindow;
import ch.fendenix.tax.vd.presentation.cd.util.TaxmeVdFilename;
import ch.fendenix.tax.vd.presentation.cd.util.VdCdApplicationConfig;
import ch.fendenix.tax.vd.presentation.cd.util.VdModelConstants;

import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class VdTaxFileImporter extends TaxFileImporter {

    /** Programmatic property to import every value and field, vs importing only the importable ones. */
    public static final String IMPORT_EVERYTHING_PROP = "import.everything";

    /**
     * Message key of the ImportException thrown when the old file fails the version check.
     */
    private static final String TAX_YEAR_ERROR_CODE = "error.import.steuerjahr";


    /**
     * Each map links the logic-key prefix of a table row to the logic key of the field that
     * decides whether the whole row is dropped. The field is looked up in the old model after
     * merging it with the item's indexed data key.
     */
    private static final Map<String, String> TITRES_DATE_CLOTURE;
    private static final Map<String, String> ASSURANCE_VIE_ECHUE;
    private static final Map<String, String> DIMINUTION_VALEUR_LOCATIVE;

    static {
        // The Action and FondPlacement entries point at numeric counts, and the others at dates or
        // a year; newModelTitres handles Date and Number values.
        Map<String, String> wsVerfall = new HashMap<>();
        wsVerfall.put("Titre.Avoir.Avoir", "Titre.Avoir.Avoir.Cloture");
        wsVerfall.put("Titre.Pret.Pret", "Titre.Pret.Pret.Echeance");
        wsVerfall.put("Titre.Obligation.Obligation", "Titre.Obligation.Obligation.ObligationObligation.Echeance");
        wsVerfall.put("Titre.Action.Action", "Titre.Action.Action.ActionVariation.NombreFinAnnee");
        wsVerfall.put("Immeuble.Immeuble.Immeuble", "Immeuble.Immeuble.Immeuble.DonneeReference.DateAlienation");
        wsVerfall.put("Titre.FondPlacement.FondPlacement", "Titre.FondPlacement.FondPlacement.FondPlacementVariation.NombreFinAnnee");
        wsVerfall.put("Fortune.AssurancesVie.AssurancesVie", "Fortune.AssurancesVie.AssurancesVie.AnneeEcheance");
        TITRES_DATE_CLOTURE = Collections.unmodifiableMap(wsVerfall);

        Map<String, String> assurancesEchues = new HashMap<>();
        assurancesEchues.put("Fortune.AssurancesVie.AssurancesVie", "Fortune.AssurancesVie.AssurancesVie.AnneeEcheance");
        ASSURANCE_VIE_ECHUE = Collections.unmodifiableMap(assurancesEchues);

        Map<String, String> diminutionValeurLocative = new HashMap<>();
        diminutionValeurLocative.put("Immeuble.Immeuble.Immeuble.Rendement.ValeurLocative.ValeurLocative", "Immeuble.Immeuble.Immeuble.Rendement.ValeurLocative.ValeurLocative.TypeValeurLocative");
        DIMINUTION_VALEUR_LOCATIVE = Collections.unmodifiableMap(diminutionValeurLocative);
    }

    /**
     * Read once from the import settings, and Boolean.parseBoolean yields false when the property
     * is absent.
     */
    private final boolean importEverything;
    /**
     * Cached in importOldModelItems so that processAdditionalChanges can add one to the default
     * year.
     */
    private boolean finAssuj;

    public VdTaxFileImporter(ImportContext ctx) {
        super(ctx);
        importEverything = Boolean.parseBoolean(ctx.getConfig().getImportSettings().getProperty(IMPORT_EVERYTHING_PROP));
    }

    /**
     * Checks if old tax file matches the expected vaud tax year.
     */
    @Override
    protected void importOldModelItems() throws ImportException {
        Boolean finAssuj = ((VaudTaxWindow) TaxmeController.getInstance().getApp()).isFinAssujettissement();
        // A null answer is treated as false in the cached field.
        this.finAssuj = finAssuj != null ? finAssuj : false;

        try {
            // The check runs before any item is imported, so a failing file leaves nothing stored.
            if (!new TaxmeVdFilename().checkVersion(getImportContext().getOldDataModel(), true)) {
                throw new ImportException(TAX_YEAR_ERROR_CODE);
            }

            super.importOldModelItems();

            if (importEverything) {
                // The warning is shown after the import has finished, and its text key depends on
                // the fin-assujettissement flag.
                DialogUtil.showWarningDialog(finAssuj ? "label.dialog.bypassYearWarning.finAssuj" : "label.dialog.bypassYearWarning");
            }
        } catch (final OpenException e) {
            // The anonymous subclass passes on the OpenException's message key and arguments, so
            // the user sees the original message while the exception stays attached as the cause.
            throw new ImportException("Tax file check failed.", e) {
                @Nullable

                @Override
                public String getMessageKey() {
                    return e.getMessageKey();
                }

                @Nullable

                @Override
                public Object[] getMessageArgs() {
                    return e.getMessageArgs();
                }
            };
        }
    }

    @Override
    protected void storeInNewModel(String dmk, ModelItemDTO item) throws ImportException {
        if (importEverything) {
            // The incoming item is marked touched before any handler runs, so items that reach the
            // base store unchanged are touched too.
            item.setTouched();
        }

        // This is read again for each item instead of using the cached field; the window's flag is
        // a primitive boolean.
        boolean finAssujSelected = ((VaudTaxWindow) TaxmeController.getInstance().getApp()).isFinAssujettissement();
        // The target year depends on the flag, and the handlers compare maturity and closing dates
        // against it.
        int targetYear = ((VdCdApplicationConfig) ApplicationConfig.getInstance()).getEffectiveYear(finAssujSelected);
        String lmk = EngineUtil.removeTableIndices(dmk);

        // The short-circuit OR stops at the first handler that returns true, so order matters. For
        // example, a parcel in a row already dropped by newModelTitres is never converted by
        // processImmeubleParcelle.
        boolean processed =
                newModelTitres(targetYear, dmk, lmk)
                || newModelAssurancesVie(targetYear, dmk, lmk)
                || newModelValeurLocative(dmk, lmk)
                || newModelJoursOccupation(dmk)
                || process2017Changes(dmk, lmk, item)
                || processAdditionalChanges(dmk, item)
       		        || processImmeubleParcelle(dmk, lmk);

        if(!processed) {
			    // No handler claimed the item, so the base stores it unchanged.
			    super.storeInNewModel(dmk, item);
        }
    }

    /**
     * Replaces outdated commune numbers of the taxation commune with their successors.
     */
    private boolean process2017Changes(String dmk, String lmk, ModelItemDTO item) throws ImportException {
        if (lmk.equals("Stammdaten.Declaration.CommuneTaxation")) {
            // The value is cast to Long, so this field is expected to hold a Long or null; null
            // falls through to the next handler.
            Long communeTaxation = item != null ? (Long)item.getValue() : null;
	          if (communeTaxation == null) {
                return false;
            }

            Long newcommuneTaxation = null;

            // Ten old commune numbers map onto three successors. For example, 5662 becomes 5675,
            // 5782 becomes 5806 and 5751 becomes 5749.
            if (communeTaxation.equals(5662L)) {
                newcommuneTaxation = 5675L;
            } else if (communeTaxation.equals(5782L)) {
                newcommuneTaxation = 5806L;
            } else if (communeTaxation.equals(5666L)) {
                newcommuneTaxation = 5675L;
            } else if (communeTaxation.equals(5751L)) {
                newcommuneTaxation = 5749L;
            } else if (communeTaxation.equals(5668L)) {
                newcommuneTaxation = 5675L;
            } else if (communeTaxation.equals(5915L)) {
                newcommuneTaxation = 5749L;
            } else if (communeTaxation.equals(5789L)) {
                newcommuneTaxation = 5806L;
            } else if (communeTaxation.equals(5672L)) {
                newcommuneTaxation = 5675L;
            } else if (communeTaxation.equals(5791L)) {
                newcommuneTaxation = 5806L;
            } else if (communeTaxation.equals(5686L)) {
                newcommuneTaxation = 5675L;
            }

            // Any other commune number returns false and continues down the chain.
            if (newcommuneTaxation != null) {
                super.storeInNewModel(dmk, newModelItem(newcommuneTaxation));
                return true;
            }
        }

        return false;
    }

    /**
     * Patch some values.
     */
    private boolean processAdditionalChanges(String dmk, ModelItemDTO item) throws ImportException {
        if (importEverything) {
            // The current year is the default year, plus one when fin-assujettissement is set. For
            // example, a default of 2020 with the flag gives a current year of 2021 and a last
            // year of 2020.
            int currentYear = ((VdCdApplicationConfig) ApplicationConfig.getInstance()).getDefaultYear();
            if (finAssuj) {
                currentYear = currentYear + 1;
            }

            int lastYear = currentYear - 1;
            // Compared against the full data key, and the tax period is always replaced by the
            // current year.
            if (dmk.equals("Stammdaten.Declaration.PeriodeTaxation")) {
                ModelItemDTO yearItem = newModelItem((long) currentYear);
                super.storeInNewModel("Stammdaten.Declaration.PeriodeTaxation", yearItem);
                return true;
            }

            Object value = item != null ? item.getValue() : null;
            // Only Date values from last year are moved. The conversion uses
            // VdModelConstants.ZONE_ID and keeps the month, day and time, so 2020-03-15 becomes
            // 2021-03-15. ZonedDateTime.withYear turns Feb 29 into Feb 28 when the new year is not
            // a leap year.
            if (value instanceof Date) {
                ZonedDateTime dt = ((Date) value).toInstant().atZone(VdModelConstants.ZONE_ID);
                if (dt.getYear() == lastYear) {
                    item = item.clone(Date.from(dt.withYear(currentYear).toInstant()));
                    super.storeInNewModel(dmk, item);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compared against the raw data key, not the index-stripped one. Whenever the old model holds
     * this key, its item is cloned with 360 occupation days.
     */
    private boolean newModelJoursOccupation(String key) throws ImportException {
      if (key.equals("Immeuble.Immeuble.Immeuble.Rendement.ValeurLocative.ValeurLocative.NombreJoursOccupation")) {
          ModelItemDTO mi = getImportContext().getOldDataModel().get(key);
          if (mi != null) {
              mi = mi.clone(360);
              super.storeInNewModel(key, mi);
              return true;
          }
      }

      return false;
    }

    /**
     * Drops every item of a rental-value row whose type field in the old model is numerically 3. A
     * missing or non-numeric type keeps the item.
     */
    private boolean newModelValeurLocative(String key, String logicModelKey) {
        for (String current : DIMINUTION_VALEUR_LOCATIVE.keySet()) {
            if (logicModelKey.startsWith(current)) {
                String lmkAufloesung = DIMINUTION_VALEUR_LOCATIVE.get(current);
                String dmkType = EngineUtil.mergeModelKey(lmkAufloesung, key);
                ModelItemDTO mi = getImportContext().getOldDataModel().get(dmkType);
                if (mi != null && mi.getValue() != null) {
                    Object typeObj = mi.getValue();
                    if (typeObj instanceof Number) {
                        Number type = (Number) typeObj;
                        if (type.longValue() == 3) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Drops every item of a life-insurance row whose maturity year equals the target year; for
     * example, with a target of 2021 and AnneeEcheance 2021 the row is skipped.
     */
    private boolean newModelAssurancesVie(int targetYear, String key, String logicModelKey) {
        for (String current : ASSURANCE_VIE_ECHUE.keySet()) {
            if (logicModelKey.startsWith(current)) {
                String lmkAufloesung = ASSURANCE_VIE_ECHUE.get(current);
                String dmkAufloesung = EngineUtil.mergeModelKey(lmkAufloesung, key);
                ModelItemDTO mi = getImportContext().getOldDataModel().get(dmkAufloesung);
                if (mi != null && mi.getValue() != null) {
                    Object verfall = mi.getValue();
                    if (verfall instanceof Number) {
                        Number n = (Number) verfall;
                        if (n.longValue() == targetYear) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected boolean isImportable(String dmk) {
        // With import-everything set, the base class's importable-key check is bypassed.
        return importEverything || super.isImportable(dmk);
    }

    /**
     * A Date deciding field drops the row when its year, read in the default time zone, is at or
     * before the target year. A numeric field drops the row when it is zero or negative, so a
     * year-end count of 0 removes the whole row.
     */
    private boolean newModelTitres(int targetYear, String key, String logicModelKey) {
        for (String current : TITRES_DATE_CLOTURE.keySet()) {
            if (logicModelKey.startsWith(current)) {
                String lmkAufloesung = TITRES_DATE_CLOTURE.get(current);
                String dmkAufloesung = EngineUtil.mergeModelKey(lmkAufloesung, key);
                ModelItemDTO mi = getImportContext().getOldDataModel().get(dmkAufloesung);
                if (mi != null && mi.getValue() != null) {
                    Object verfall = mi.getValue();
                    if (verfall instanceof Date) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime((Date) verfall);
                        if (cal.get(Calendar.YEAR) <= targetYear) {
                            return true;
                        }
                    } else if (verfall instanceof Number) {
                        Number n = (Number) verfall;
                        if (n.doubleValue() <= 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Up to 2018, stores a numeric parcel value of the old model as text in the new model.
     */
    public boolean processImmeubleParcelle(String dmk, String lmk) throws ImportException {
        // Unlike the chain's other stores, this one writes straight into the new data model and
        // bypasses super.storeInNewModel.
        long defaultYear = ((VdCdApplicationConfig) ApplicationConfig.getInstance()).getDefaultYear();
        if (defaultYear <= 2018L) {
            if ("Immeuble.Immeuble.Immeuble.DonneeReference.Parcelle".equals(lmk)) {
	              // The item is read from the old model by the same data key, not taken from the
	              // item passed to storeInNewModel.
	              ModelItemDTO miDTO = getImportContext().getOldDataModel().get(dmk);
                if (miDTO.getValue() instanceof Number) {
                    String convertedValue = String.valueOf(miDTO.getValue());
                    ModelItemDTO newModelItemDTO = miDTO.clone(convertedValue);
                    getNewDataModel().put(dmk,newModelItemDTO);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds the value items stored by the commune and tax-period handlers, touched only when
     * import-everything is set.
     */
    private ModelItemDTO newModelItem(Object value) {
      ModelItemDTO item = new ModelItemDTO(value);
      if (importEverything) {
          item.setTouched();
      }
      return item;
    }
}
