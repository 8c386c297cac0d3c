/*
 * Runs custom conversions at fixed points of a model value import, but only the persistent-values
 * hook does any work; every other hook is empty. When the configured default year is before 2018,
 * it scans the persistent values for parcel entries. Each key has its table indices stripped
 * before the comparison. A numeric parcel value is replaced in the same map, under the same key,
 * by a clone that holds the number's text.
 */
package ch.fendenix.tax.vd.presentation.common.imports;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.CustomModelValueImportParams;
import ch.fendenix.tax.common.integration.CustomModelValueImporter;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.presentation.cd.util.VdCdApplicationConfig;

import java.util.Map;

public class VDCustomModuleValueImporter implements CustomModelValueImporter {

	@Override
	public void importIntoEmptyModel(CustomModelValueImportParams params) throws ImportException {
	}

	@Override
	public void importPersistent(Map<String, ModelItemDTO> persistentValues, CustomModelValueImportParams params)
		throws ImportException {
		// The global config is cast to the Vaud config, so the import assumes a Vaud application
		// config is installed.
		long defaultYear = ((VdCdApplicationConfig) ApplicationConfig.getInstance()).getDefaultYear();
		if (defaultYear < 2018L) {
			for(String dmk : persistentValues.keySet()) {
				// Stripping indices lets one logic key match every row of the parcel table.
				String lmk = EngineUtil.removeTableIndices(dmk);

				if ("Immeuble.Immeuble.Immeuble.DonneeReference.Parcelle".equals(lmk)) {
					ModelItemDTO miDTO = persistentValues.get(dmk);
					if (miDTO.getValue() instanceof Number) {
						// String.valueOf uses the number's toString, so Integer 1234 becomes
						// "1234" and Double 12.0 becomes "12.0".
						String convertedValue = String.valueOf(miDTO.getValue());
						ModelItemDTO newModelItemDTO = miDTO.clone(convertedValue);
						persistentValues.put(dmk,newModelItemDTO);
					}
				}

			}
		}

	}

	@Override
	public void importPostRecaltulate(Map<String, ModelItemDTO> persistentValues, CustomModelValueImportParams params) {

	}

	@Override
	public void importPostInitialization(Map<String, ModelItemDTO> persistentValues, CustomModelValueImportParams params) {

	}

	@Override
	public void importPostDefaults(Map<String, ModelItemDTO> persistentValues, CustomModelValueImportParams params) {

	}

	@Override
	public void importPostUpdate(Map<String, ModelItemDTO> persistentValues, CustomModelValueImportParams params) {

	}
}
