package ch.fendenix.tax.common.presentation.common.imports;

import ch.fendenix.tax.common.engine.LogicModelItemInfoDTO;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.common.util.TaxFileUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Importer implementation reading backups of form-data. These are tax-files
 * basing on REAL TAX. The tax-files get merged with the model of the current
 * form.
 * 
 */
public class TaxFileImporter implements Importer {

    private ImportContext ctx;
    private Properties importSettings;
    private boolean importAll;

    public TaxFileImporter(ImportContext ctx) {
        this.ctx = ctx;
        this.importSettings = ctx.getConfig().getImportSettings();
    }

    /**
     * Reads the tax file of the context into its old data model and imports it. A context without
     * input stream brings its old data model already filled (e.g. from a barcode).
     */
    public void doImport(final String password) throws ImportException {
        if (this.ctx.getInputStream() != null) {
            // Decryption and unpacking happen here; a wrong password surfaces as
            // InvalidAuthenticationException (the cause of the ImportException) before anything is merged.
            try {
                getOldDataModel().putAll(TaxFileUtil.read(this.ctx.getInputStream(), password));
            } catch (InvalidAuthenticationException e) {
                throw new ImportException(e);
            }
        }
        importOldModelItems();
    }

    /**
     * Iterates over all <code>ModelItem</code>s and hands them over to
     * {@link #importOldModelItem(String, ModelItemDTO)}. That gives each
     * subclass the possibility to exclude keys from beeing imported and to
     * convert keys of <code>ModelItem</code>s. In addition the subclass might
     * also do advanced things with some items and leave them back to this
     * super-implementation for other keys.
     * 
     * @throws ImportException
     */
    protected void importOldModelItems() throws ImportException {
        importOldModelItems(false);
    }

    /**
     * As {@link #importOldModelItems()}; with importAll every item is taken whatever its import
     * profile (e.g. a declaration of the current year opened again), else only the importable
     * ones.
     */
    protected void importOldModelItems(final boolean importAll) throws ImportException {
        this.importAll = importAll;
        // Entries go one by one through the overridable importOldModelItem, so subclasses can
        // filter or convert single keys.
        for (Iterator it = getOldDataModel().entrySet().iterator(); it.hasNext();) {
            Map.Entry elem = (Map.Entry) it.next();
            importOldModelItem((String) elem.getKey(), (ModelItemDTO) elem.getValue());
        }
    }

    /**
     * If <code>key</code> is one that we want to import, it gets converted with
     * {@link #convertKey(String)} and stored in the new data-model with
     * {@link #storeInNewModel(String, ModelItemDTO)}.
     * 
     * @throws ImportException
     */
    protected void importOldModelItem(final String key, final ModelItemDTO valueOld) throws ImportException {
        String newKey = convertKey(key);
        // A copy is stored, so the read model itself is never put into the new model.
        ModelItemDTO value = valueOld.cloneUntouched();

        // An item is taken if either the converted or the original key is importable; a null key
        // from a subclass's convertKey drops it, and so does a null value.
        if (newKey != null && (importAll || isImportable(newKey) || isImportable(key))) {
            if (value != null && value.getValue() != null) {
                storeInNewModel(newKey, value);
            }
        }
    }

    protected String convertKey(final String oldKey) throws ImportException {
        // Settings are keyed by the key without table indices, so one mapping entry covers all
        // rows of a table.
        String strippedKey = EngineUtil.removeTableIndices(oldKey);
        String newKey = this.importSettings.getProperty(strippedKey);
        // A mapping to itself, or no mapping, keeps the original key including any indices.
        if (newKey != null && !newKey.equals(strippedKey)) {
            if (strippedKey.equals(oldKey)) {
                return newKey;
            } else {
                // es war ein indizierter key im alten model.
                // wir mergen ihn mit dem neuen freeclasskey um einen key zu
                // erzeugen,
                // der nicht mehr indiziert ist.
                return EngineUtil.mergeModelKey(newKey, oldKey);
            }
        } else {
            // Unmapped keys are passed through unchanged, indices included.
            return oldKey;
        }
    }

    protected void storeInNewModel(final String key, final ModelItemDTO value) throws ImportException {
        // A later item with the same key overwrites an earlier one.
        getNewDataModel().put(key, value);
    }

    /**
     * Whether the item of the data model key takes the value of an earlier declaration: the
     * import profile of its logic model item (import="true" always, import="emptycase" only into
     * a declaration not filled in advance).
     */
    protected boolean isImportable(final String dmk) {
        LogicModelItemInfoDTO info = this.ctx.getLogicModelInfoMap().get(EngineUtil.removeTableIndices(dmk));
        if (info == null) {
            return false;
        }
        switch (info.getImportProfile()) {
        case IMPORT_ALL_CASES:
            return true;
        case IMPORT_EMPTY_CASE_ONLY:
            return !this.ctx.isPreInitializedFile();
        default:
            return false;
        }
    }

    protected DvbTaxSession getTmoSession() {
        return this.ctx.getSession();
    }

    protected Map<String, ModelItemDTO> getNewDataModel() {
        return this.ctx.getDataModel();
    }

    protected Map<String, ModelItemDTO> getOldDataModel() {
        return this.ctx.getOldDataModel();
    }

    protected Properties getImportSettings() {
        return this.importSettings;
    }

    protected ImportContext getImportContext() {
        return this.ctx;
    }

}
