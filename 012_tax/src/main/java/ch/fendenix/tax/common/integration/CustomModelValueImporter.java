package ch.fendenix.tax.common.integration;

import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.UpdateResultDTO;

import java.util.Map;

/**
 * Hooks called at fixed stages of a model import; one instance may be called several times per
 * import, once per stage.
 */
public interface CustomModelValueImporter {
	
	/**
	 * called on input into an empty model before any items are written
	 */
	void importIntoEmptyModel(CustomModelValueImportParams params) throws ImportException;
	
	/**
	 * called on input into a possibly filled model with all the immutable items set to values persitently read from the database
	 */
	void importPersistent(Map<String, ModelItemDTO> dataModel, CustomModelValueImportParams params) throws ImportException;
	
	/**
	 * called after the model was recalculated
	 */
	void importPostRecaltulate(Map<String, ModelItemDTO> dataModel, CustomModelValueImportParams params);
	
	/**
	 * called after the model is initialized
	 */
	void importPostInitialization(Map<String, ModelItemDTO> dataModel, CustomModelValueImportParams params);
	
	/**
	 * called after the model defaults were assigned
	 */
	void importPostDefaults(Map<String, ModelItemDTO> dataModel, CustomModelValueImportParams params);
	
	/**
	 * called after the model update was performed
	 */
	void importPostUpdate(Map<String, ModelItemDTO> dataModel, CustomModelValueImportParams params);

	/**
	 * called when values are imported into the engine: an importer may import them itself and
	 * return the result; null (the default) leaves the import to the engine
	 */
	default UpdateResultDTO customEngineImport(Map<String, ModelItemDTO> newValues, CustomModelValueImportParams params) {
		return null;
	}
}
