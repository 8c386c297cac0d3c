/*
 * Provides a shared do-nothing implementation of the custom model value import hooks. Every hook
 * accepts its values and parameters and changes nothing, and the custom engine import returns
 * null.
 */
package ch.fendenix.tax.ge.pp.utils;

import ch.fendenix.tax.common.integration.CustomModelValueImportParams;
import ch.fendenix.tax.common.integration.CustomModelValueImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.UpdateResultDTO;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public final class DataModelFixer implements CustomModelValueImporter {

	/**
	 * The private constructor blocks other instances, and with no state this one instance can
	 * serve every caller.
	 */
	public static final DataModelFixer INSTANCE = new DataModelFixer();

	private DataModelFixer() {}

	/**
	 * This hook and each one after it leaves the persistent values and the parameters untouched
	 * and throws nothing.
	 */
	@Override
	public void importIntoEmptyModel(CustomModelValueImportParams params) throws ImportException {
		;
	}

	@Override
	public void importPersistent(final Map<String, ModelItemDTO> persistentValues, final CustomModelValueImportParams params) throws ImportException {
		;
	}

	@Override
	public void importPostRecaltulate(final Map<String, ModelItemDTO> persistentValues, final CustomModelValueImportParams customModelValueImportParams) {
		;
	}

	@Override
	public void importPostInitialization(Map<String, ModelItemDTO> persistentValues, CustomModelValueImportParams customModelValueImportParams) {
		;
	}

	@Override
	public void importPostDefaults(Map<String, ModelItemDTO> persistentValues, CustomModelValueImportParams customModelValueImportParams) {
		;
	}

	@Override
	public void importPostUpdate(final Map<String, ModelItemDTO> persistentValues, final CustomModelValueImportParams customModelValueImportParams) {
		;
	}

	@Override
	public @Nullable UpdateResultDTO customEngineImport(final @NonNull Map<String, ModelItemDTO> persistentValues, final @NonNull CustomModelValueImportParams customModelValueImportParams) {
		return null;
	}

}
