/*
 * Imports a previous tax session into the new data model for the offline edition, but only when
 * the old session's taxation period equals the expected year, or the current year when that is
 * allowed. The year check in importOldModelItems decides which base import runs. During that
 * import, every item passes through storeInNewModel, where a chain of handlers may replace or drop
 * it before the default store. After the base import, a fixed sequence of filters prunes rows from
 * the new model, renames nominal values, and adds three touched placeholder items. The two static
 * year fields are shared between the year check and the life insurance handler.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.util;

import ch.fendenix.tax.common.engine.DMK;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.presentation.common.imports.TaxFileImporter;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.presentation.cd.GeTaxWindow;
import ch.fendenix.tax.ge.pp.utils.GeConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Offline (CD) version of the tax file importer.
 * Imports the old session only if its tax year matches the expected tax year
 * and filters the imported data afterwards.
 */
public class GeTaxFileImporterCD extends TaxFileImporter {

    private static final Logger LOG = LoggerFactory.getLogger(GeTaxFileImporterCD.class);

    /**
     * Key suffix used both to find zero-valued title rows and to rename the remaining nominal
     * values to ValeurNominaleInitial.
     */
    public static final String TITRE_VALEUNOMINALE = "ValeurNominale";
    /**
     * Static and overwritten at the start of every importOldModelItems call, so all instances see
     * the years of the most recent import.
     */
    private static Long tax_year_expected =
            Long.valueOf(ApplicationConfig.getInstance().getVorjahr());

    /**
     * Compared against the old session year when the current year is allowed, and used as the
     * cut-off for life insurance maturity.
     */
    private static Long tax_year_actual_year =
            Long.valueOf(ApplicationConfig.getInstance().getJahr());

    private static final String TAX_YEAR_ERROR_CODE = "error.import.steuerjahr";
    private static final String IS_CD_KEY = "Stammdaten.IsOfflineSelected";
    private static final String ASSURANCE_VIE_TABLE_LMK =
            "Deductions.AssurancesVie.AssurancesVie";
    private static final String ASSURANCE_VIE_ECHANCE_LMK =
            "Deductions.AssurancesVie.AssurancesVie.AnneeEcheance";
    /**
     * Operation value that marks an account row for removal in filterClosedBankaccounts.
     */
    public static final String COMPTE_FERMETURE = "3";
    public static final String DIVERS_TABLE = "DiversTable";
    public static final String COMPTE_TYP = "CPT";
    public static final String COMPTES_ROW = "Comptes";
    public static final String COMPTE_TYPE_DE_FORTUNE = "TypeDeFortune";
    public static final String COMPTE_OPERATION = "Operation";
    /**
     * When true, a session of the current year is also accepted and passed to the base import with
     * its flag set.
     */
    private boolean allowOpenCurrentYear = false;

    /**
     * @param ctx the import context
     */
    public GeTaxFileImporterCD(ImportContext ctx) {
        super(ctx);
    }

    public GeTaxFileImporterCD(ImportContext ctx, boolean allowOpenCurrentYear) {
        super(ctx);
        this.allowOpenCurrentYear = allowOpenCurrentYear;
    }

    @Override
    protected void importOldModelItems() throws ImportException {
        ModelItemDTO taxYearItem = getImportContext().getOldDataModel().get(
                "Stammdaten.Declaration.PeriodeTaxation");
        // Resetting from the config on each call keeps the increments below from accumulating
        // across repeated imports.
        tax_year_expected = Long.valueOf(ApplicationConfig.getInstance().getVorjahr());
        tax_year_actual_year = Long.valueOf(ApplicationConfig.getInstance().getJahr());
        boolean departDecesSelected = ((GeTaxWindow) TaxmeController.getInstance().getApp()).isDepartDeces();
        // With departure or death selected, both years move up by one, so a session one year newer
        // than usual is expected.
        if (departDecesSelected) {
            tax_year_expected++;
            tax_year_actual_year++;
        } else {
            tax_year_expected = Long.valueOf(ApplicationConfig.getInstance().getVorjahr());
            tax_year_actual_year = Long.valueOf(ApplicationConfig.getInstance().getJahr());
        }

        // The expected year is checked first. A session matching neither year, including a null
        // year from getTaxYear, throws ImportException with TAX_YEAR_ERROR_CODE before any filter
        // runs.
        if (tax_year_expected.equals(getTaxYear(taxYearItem))) {
            // do the same import like the old tax
            super.importOldModelItems();
        } else if (tax_year_actual_year.equals(getTaxYear(taxYearItem))
            && allowOpenCurrentYear) {
            // session of the current tax year
            super.importOldModelItems(true);
        } else {
            throw new ImportException(TAX_YEAR_ERROR_CODE);
        }

        // The filters work on the new model but read values from the old model by the same keys.
        // filterSoldoutTitles must run before processValeurNominale, which renames the
        // ValeurNominale keys it looks for.
        filterClosedBankaccounts();
        filterSoldoutTitles();
        filterEreleves();
        processValeurNominale();

        // Placeholders are added last so that no filter can remove them.
        addTouchedItems();
    }

    /**
     * Returns a Long value as is and parses any other value from its string form. A null item, a
     * null value or an unparsable string such as "abc" yields null (the last after a warning),
     * which equals no year, so the import is rejected.
     */
    private @Nullable Long getTaxYear(ModelItemDTO taxYearItem) {
        Long taxYear = null;
        if (taxYearItem != null) {
            Object value = taxYearItem.getValue();
            if (value != null) {
                if (value instanceof Long) {
                    taxYear = (Long) value;
                } else {
                    try {
                        taxYear = Long.valueOf(value.toString());
                    } catch (Exception e) {
                        LOG.warn("tax year conversion failed", e);
                    }
                }
            }
        }
        return taxYear;
    }

    @Override
    protected void storeInNewModel(@NonNull String dmk, ModelItemDTO item) throws ImportException {
        // lmk is the key without table indices, so column paths match regardless of row.
        String lmk = EngineUtil.removeTableIndices(dmk);
        if (item != null) {
            // Handlers short-circuit in this order, and the first one returning true owns the
            // item, so a life insurance key never reaches the later ones. Only when all return
            // false is the item stored unchanged. A null item is dropped without being stored.
            boolean processed = processAssurancesVie(dmk, lmk, item) ||
                           processCdKey(dmk) || processImmeublesValeurLocative(dmk, lmk, item) ||
                           processPossessionAnneeDerniere(dmk, lmk, item);
            if (!processed) {
                super.storeInNewModel(dmk, item);
            }
        }
    }

    /**
     * The offline-selected flag is always written as false, whatever the old session held.
     */
    private boolean processCdKey(String dmk) throws ImportException {
        if (IS_CD_KEY.equals(dmk)) {
            ModelItemDTO newValue = new ModelItemDTO(Boolean.FALSE, 1);
            super.storeInNewModel(dmk, newValue);
            return true;
        }
        return false;
    }

    /**
     * For occupied and PPE buildings, the canton is read from the old model at the same row as
     * dmk. A missing canton or canton value returns false, so the rental value is stored unchanged
     * by the default path.
     */
    private boolean processImmeublesValeurLocative(String dmk, String lmk, ModelItemDTO item) throws ImportException {
        if (lmk.equals("Immeubles.ImmeublesOccupes.ImmeublesOccupes.RevenuEtFortune.ValeurLocativeBrute")) {
            ModelItemDTO cantonItem = getImportContext().getOldDataModel()
                .get(EngineUtil.mergeModelKey("Immeubles.ImmeublesOccupes.ImmeublesOccupes.DonneesDeBase.Canton", dmk));
            if (cantonItem == null || cantonItem.getValue() == null) {
                return false;
            }
            return calculateImmeubleValeurLocative(dmk, item, cantonItem);
        } else if (lmk.equals("Immeubles.ImmeublesPPE.ImmeublesPPE.RevenuEtFortune.ValeurLocativeBrute")) {
            ModelItemDTO cantonItem = getImportContext().getOldDataModel()
                .get(EngineUtil.mergeModelKey("Immeubles.ImmeublesPPE.ImmeublesPPE.DonneesDeBase.Canton", dmk));
            if (cantonItem == null || cantonItem.getValue() == null) {
                return false;
            }
            return calculateImmeubleValeurLocative(dmk, item, cantonItem);
        } else {
            return false;
        }
    }

    /**
     * Only when the canton is "GE" and the value is non-null: the result is value × facteur /
     * diviseur, rounded half up to a whole number. For example, a single entry 100.0 → 90.0 turns
     * 10000 into 9000. Only the first entry of the resource map is used, and a value that is
     * neither Long nor Double counts as zero.
     */
    private boolean calculateImmeubleValeurLocative(String dmk, ModelItemDTO item, ModelItemDTO cantonItem) throws ImportException {
        if (item.getValue() != null && cantonItem.getValue().equals("GE")) {
            Map<Double, Double> tauxValeurLocative =
                TaxmeConfig.getDataResource().get("immeublesValeurLocative", null, null);
            Double diviseur = (Double) tauxValeurLocative.keySet().toArray()[0];
            Double facteur = (Double) tauxValeurLocative.values().toArray()[0];

            BigDecimal itemValue = BigDecimal.ZERO;
            if (item.getValue() instanceof Long) {
                itemValue = BigDecimal.valueOf(((Long) item.getValue()).longValue());
            }
            if (item.getValue() instanceof Double) {
                itemValue = BigDecimal.valueOf(((Double) item.getValue()).doubleValue());
            }

            BigDecimal newVal = itemValue
                .multiply(BigDecimal.valueOf(facteur.doubleValue() / diviseur.doubleValue())).setScale(0, RoundingMode.HALF_UP);

            ModelItemDTO newValue = new ModelItemDTO(Long.valueOf(newVal.longValue()), 1);
            super.storeInNewModel(dmk, newValue);
            return true;
        }
        return false;
    }

    /**
     * Any key ending in PossessionAnneePrecedente is stored as true regardless of its old value.
     */
    private boolean processPossessionAnneeDerniere(String dmk, String lmk, ModelItemDTO item) throws ImportException {
        if (lmk.endsWith("PossessionAnneePrecedente")) {
            ModelItemDTO newValue = new ModelItemDTO(Boolean.valueOf(true), 1);
            super.storeInNewModel(dmk, newValue);
            return true;
        }
        return false;
    }

    /**
     * Every column of the life insurance table is matched here. A row is copied only if its
     * maturity year in the old model is later than tax_year_actual_year: for current year N,
     * maturity N+1 is kept and maturity N is dropped. The method returns true even when it drops
     * the row, so the default store skips it.
     */
    private @Nullable boolean processAssurancesVie(String dmk, String lmk, ModelItemDTO item)
            throws ImportException {
        if (item != null && lmk.startsWith(ASSURANCE_VIE_TABLE_LMK)) {
            // only insurances maturing after the current tax year are transferred
            ModelItemDTO echanceItem =
                    getImportContext().getOldDataModel().get(
                            EngineUtil.mergeModelKey(ASSURANCE_VIE_ECHANCE_LMK, dmk));
            Long echance = echanceItem != null ? (Long) echanceItem.getValue() : null;
            if (echance != null &&
                    echance > tax_year_actual_year) {
                super.storeInNewModel(dmk, item);
            }
            // the item has been handled here
            return true;
        }
        return false;
    }

    @Override
    public @NonNull ImportContext getImportContext() {
        return super.getImportContext();
    }

    @Override
    public void doImport(@Nullable String password) throws ImportException {
        doImport(password, false);
    }

    /**
     * With withDerivedValues, TypeDeFortune items are added to the old model before the base
     * import, where filterClosedBankaccounts and filterSoldoutTitles later read them. The derived
     * items are collected in a separate map and merged after the loop, because inserting into the
     * map while iterating its entrySet would fail. The one-argument doImport passes false.
     */
    public void doImport(@Nullable String password, boolean withDerivedValues) throws ImportException {
        if (withDerivedValues) {
            Map<String, ModelItemDTO> oldDataModel = getImportContext().getOldDataModel();
            Map<String, ModelItemDTO> derivedValues = new HashMap<>();
            for (Map.Entry<String, ModelItemDTO> entry : oldDataModel.entrySet()) {
                processDerivedValues(entry.getKey(), entry.getValue(), derivedValues);
            }

            /*
             * avoid concurrent modification
             */
            oldDataModel.putAll(derivedValues);
        }

        super.doImport(password);
    }

    /**
     * For the barcode column of a Comptes or Titres row, the barcode value becomes the type. For
     * RelevesFiscaux Appartenance, the RF constant name is used instead. The type is stored as
     * touched at DiversTable.TypeDeFortune in the same row as dmk.
     */
    private void processDerivedValues(String dmk, ModelItemDTO item,
            Map<String, ModelItemDTO> derivedValues) throws ImportException {
        String lmk = EngineUtil.removeTableIndices(dmk);

        String typeTitre = null;

        if (lmk.equals("Titres.Divers.DiversTable.Comptes.TypeDeFortuneBarcode") ||
            lmk.equals("Titres.Divers.DiversTable.Titres.TypeDeFortuneBarcode")) {
            typeTitre = (String) item.getValue();
        } else if (lmk.equals("Titres.Divers.DiversTable.RelevesFiscaux.Appartenance")) {
            typeTitre = GeConstants.TypeDeFortune.RF.name();
        }

        if (typeTitre != null) {
            ModelItemDTO typeItem = new ModelItemDTO(typeTitre);
            String typeFortuneDMK = EngineUtil.mergeModelKey("Titres.Divers.DiversTable.TypeDeFortune", dmk);
            typeItem.setTouched();
            derivedValues.put(typeFortuneDMK, typeItem);
        }
    }

    /**
     * Removes every DiversTable row whose GroupNo is non-null and not zero. It first collects the
     * outermost table row key of each such GroupNo. The LinkedHashSet then drops duplicate rows
     * while keeping their order. Finally it deletes each key starting with one of those row keys,
     * using the iterator so the map can change during the loop.
     */
    private void filterEreleves() {
        Map<String, ModelItemDTO> newDatamodel = getImportContext().getNewDataModel();

        /*
         * identify keys to be removed
         */
        ArrayList<String> ereleveDmkRoot = new ArrayList<String>();
        for (Map.Entry<String, ModelItemDTO> entry : newDatamodel.entrySet()) {
            String dmk = entry.getKey();
            if (dmk.contains("DiversTable") && dmk.endsWith("GroupNo")) {
                ModelItemDTO groupNo = newDatamodel.get(dmk);

                Long groupNoValue = (Long) groupNo.getValue();
                if (groupNoValue != null && !groupNoValue.toString().equalsIgnoreCase("0")) {
                    ereleveDmkRoot.add(new DMK(dmk).findOutermostTableRowDMK().toExternalForm());
                }
            }
        }

        /*
         * avoid double removing
         */
        Set<String> elementsToRemove = new LinkedHashSet<>(ereleveDmkRoot);
        elementsToRemove.forEach(e -> System.out.println("GroupNo ->" + e));

        /*
         * do removing
         */
        Iterator<Map.Entry<String, ModelItemDTO>> it = newDatamodel.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ModelItemDTO> entry = it.next();

            String dmk = entry.getKey();
            for (String rowDmk : elementsToRemove) {
                if (dmk.startsWith(rowDmk)) {
                    it.remove();
                    System.out.println("Removed Erel -> " + dmk);
                }
            }
        }
    }

    private void filterClosedBankaccounts() {
        Map<String, ModelItemDTO> newDatamodel = getImportContext().getNewDataModel();

        ArrayList<String> comptesDatamodelkeys = new ArrayList<String>();
        for (Map.Entry<String, ModelItemDTO> entry : newDatamodel.entrySet()) {
            String dmk = entry.getKey();

            // These are substring matches, so any key containing both names anywhere in its path
            // is collected.
            if (dmk.contains(DIVERS_TABLE) && dmk.contains(COMPTES_ROW)) {
                comptesDatamodelkeys.add(dmk);
            }
            // TypeDeFortune keys count as account keys only when their old-model value prints as
            // COMPTE_TYP.
            if (dmk.contains(DIVERS_TABLE) && dmk.contains(COMPTE_TYPE_DE_FORTUNE)) {
                ModelItemDTO typeFortune = getImportContext().getOldDataModel().get(dmk);
                Object typeFortuneValue = typeFortune.getValue();
                if (typeFortuneValue != null && typeFortune.getValue().toString().equals(COMPTE_TYP)) {
                    comptesDatamodelkeys.add(dmk);
                }
            }
        }

        ArrayList<String> rowsToRemove = new ArrayList<String>();
        ArrayList<String> operationsDmk = new ArrayList<String>();

        // Each Operation key among the collected keys equal to COMPTE_FERMETURE marks its outer
        // table row for removal. Every Operation key is also queued for removal, whatever its
        // value.
        for (String dmk : comptesDatamodelkeys) {
            if (dmk.endsWith(COMPTE_OPERATION)) {
                ModelItemDTO operation = getImportContext().getOldDataModel().get(dmk);
                Object operationValue = operation.getValue();

                if (operationValue != null && operationValue.toString().equals(COMPTE_FERMETURE)) {
                    rowsToRemove.add(EngineUtil.getOuterTableRowDmk(dmk));
                }

                operationsDmk.add(dmk);
            }
        }

        // Removes all collected keys under a marked row prefix; keys under that row that were not
        // collected stay in the model.
        for (String rowToRemove : rowsToRemove) {
            for (String dmk : comptesDatamodelkeys) {
                if (dmk.startsWith(rowToRemove)) {
                    getImportContext().getNewDataModel().remove(dmk);
                }
            }
        }

        // operations are never transferred
        for (String operationDmk : operationsDmk) {
            getImportContext().getNewDataModel().remove(operationDmk);
        }
    }

    /**
     * Same pattern as filterClosedBankaccounts for securities. It collects keys whose
     * second-to-last segment is Titres, plus TypeDeFortune keys holding one of the four listed
     * codes. A ValeurNominale whose old value prints exactly "0.0" marks its row, so a Long zero,
     * which prints "0", does not.
     */
    private void filterSoldoutTitles() {
        Map<String, ModelItemDTO> newDatamodel = getImportContext().getNewDataModel();

        ArrayList<String> titreDatamodelkeys = new ArrayList<String>();
        for (Map.Entry<String, ModelItemDTO> entry : newDatamodel.entrySet()) {
            String dmk = entry.getKey();

            // Splits on literal dots; the segment before the column name identifies the row type.
            String[] tokens = dmk.split("\\.");
            if (tokens[tokens.length - 2].equals("Titres")) {
                titreDatamodelkeys.add(dmk);
            }
            if (dmk.contains(DIVERS_TABLE) && dmk.contains(COMPTE_TYPE_DE_FORTUNE)) {
                ModelItemDTO typeFortune = getImportContext().getOldDataModel().get(dmk);
                String typeFortuneCode = Objects.requireNonNull(typeFortune.getValue()).toString();
                if (typeFortuneCode.equals("ACT") || typeFortuneCode.equals("OBL") || typeFortuneCode.equals("DEV")
                        || typeFortuneCode.equals("FDS")) {
                    titreDatamodelkeys.add(dmk);
                }
            }
        }

        ArrayList<String> titresToRemove = new ArrayList<>();

        for (String dmk : titreDatamodelkeys) {
            if (dmk.endsWith(TITRE_VALEUNOMINALE)) {
                ModelItemDTO operation = getImportContext().getOldDataModel().get(dmk);
                Object value = Objects.requireNonNull(operation.getValue());
                if (value.toString().equals("0.0")) {
                    titresToRemove.add(EngineUtil.getOuterTableRowDmk(dmk));
                }
            }
        }

        for (String rowToRemove : titresToRemove) {
            for (String dmk : titreDatamodelkeys) {
                if (dmk.startsWith(rowToRemove)) {
                    getImportContext().getNewDataModel().remove(dmk);
                }
            }
        }
    }

    /**
     * Moves each DiversTable ValeurNominale item to ValeurNominaleInitial as an untouched clone.
     * Keys are gathered first so the map is not changed while it is being iterated.
     */
    private void processValeurNominale() throws ImportException {
        Map<String, ModelItemDTO> newDatamodel = getImportContext().getNewDataModel();

        ArrayList<String> dmksToRemove = new ArrayList<String>();
        for (Map.Entry<String, ModelItemDTO> entry : newDatamodel.entrySet()) {
            String dmk = entry.getKey();

            if (dmk.contains(DIVERS_TABLE) && dmk.endsWith(TITRE_VALEUNOMINALE)) {
                dmksToRemove.add(dmk);
            }
        }

        for (String dmkToRemove : dmksToRemove) {
            ModelItemDTO valeurNominale = newDatamodel.get(dmkToRemove);
            ModelItemDTO valeurNominaleInitial = valeurNominale.cloneUntouched();

            // replace swaps every occurrence of the suffix in the key, not only the trailing one.
            String newDmk = dmkToRemove.replace(TITRE_VALEUNOMINALE, "ValeurNominaleInitial");
            // The base store is called directly, bypassing this class's handler chain.
            super.storeInNewModel(newDmk, valeurNominaleInitial);
            newDatamodel.remove(dmkToRemove);
        }
    }

    /**
     * These items are put directly into the new model as touched items with fixed values,
     * bypassing storeInNewModel and overwriting any imported value at the same key.
     */
    private void addTouchedItems() {
        String dmk = "Immeubles.Recapitulation.ObservationsOuiNon";
        ModelItemDTO item = new ModelItemDTO(Boolean.valueOf(false));
        item = item.cloneTouched();
        getImportContext().getNewDataModel().put(dmk, item);

        dmk = "Immeubles.Recapitulation.Platzhalter";
        item = new ModelItemDTO(Boolean.valueOf(true));
        item = item.cloneTouched();
        getImportContext().getNewDataModel().put(dmk, item);

        dmk = "Dettes.Recapitulation.Platzhalter";
        item = new ModelItemDTO(Boolean.valueOf(true));
        item = item.cloneTouched();
        getImportContext().getNewDataModel().put(dmk, item);
    }
}
