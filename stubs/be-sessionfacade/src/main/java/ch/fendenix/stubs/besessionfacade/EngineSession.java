/*
 * Stand-in for the engine behind the BE server's session facades: the framework's session
 * (AbstractDvbTaxCdSessionImpl) on the model the stand-in server names, working on the data model
 * of one case (a new declaration when the case has none yet).
 */
package ch.fendenix.stubs.besessionfacade;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.presentation.bd.cd.AbstractDvbTaxCdSessionImpl;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.HashMap;
import java.util.Map;

class EngineSession extends AbstractDvbTaxCdSessionImpl {

	private final Map<String, ModelItemDTO> storedDataModel;

	EngineSession(String modelPath, DataResource dataResource, Map<String, ModelItemDTO> storedDataModel) {
		super(modelPath, dataResource);
		this.storedDataModel = storedDataModel;
	}

	@Override
	protected Map<String, ModelItemDTO> readDataModel() {
		return storedDataModel != null ? new HashMap<String, ModelItemDTO>(storedDataModel) : new HashMap<String, ModelItemDTO>(200);
	}
}
