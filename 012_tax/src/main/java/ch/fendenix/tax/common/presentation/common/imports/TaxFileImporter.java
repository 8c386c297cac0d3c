package ch.fendenix.tax.common.presentation.common.imports;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.presentation.bd.TmoSession;
import ch.fendenix.tax.common.presentation.common.util.TaxFileUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;

import java.io.IOException;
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
    private Map oldDataModel;

    public TaxFileImporter(ImportContext ctx) {
        this.ctx = ctx;
        this.importSettings = ctx.getConfig().getImportSettings();
    }

    public final void doImport(final String password)
        throws InvalidAuthenticationException, ImportException, IOException {
        // Decryption and unpacking happen here; a wrong password surfaces as
        // InvalidAuthenticationException before anything is merged.
        this.oldDataModel = TaxFileUtil.read(this.ctx.getInputStream(), password);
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
        // Entries go one by one through the overridable importOldModelItem, so subclasses can
        // filter or convert single keys.
        for (Iterator it = this.oldDataModel.entrySet().iterator(); it.hasNext();) {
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
        if (newKey != null && (getTmoSession().isImportable(newKey) || getTmoSession().isImportable(key))) {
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

    protected TmoSession getTmoSession() {
        return this.ctx.getSession();
    }

    protected Map getNewDataModel() {
        return this.ctx.getDataModel();
    }

    protected Map getOldDataModel() {
        return this.oldDataModel;
    }

    protected Properties getImportSettings() {
        return this.importSettings;
    }

    protected ImportContext getImportContext() {
        return this.ctx;
    }

}
