/*
 * Display item that carries what a custom expert printer needs: the printer class to use, the data
 * and logic models, and a data resource. It reports the fixed item type "CUSTOM-PRINTER" so it can
 * be told apart from other items. The references it receives are stored as they are.
 */
package ch.fendenix.tax.common.transfer.dto;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.presentation.common.print.pdf.printer.expert.ExpertItemPrinter;

import java.io.Serializable;
import java.util.Map;

public class CustomPrinterDTO extends ExpertDisplayInfoDTO.ItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Class<? extends ExpertItemPrinter<CustomPrinterDTO>> printerClass;

	private final LogicModelItem.ProtectedMap dataModel;

	private final Map<String, LogicModelItem> logicModel;

    private final DataResource dataResource;

	public CustomPrinterDTO(
			DataResource dataResource,
			final LogicModelItem.ProtectedMap dataModel,
			final Map<String, LogicModelItem> logicModel,
			final Class<? extends ExpertItemPrinter<CustomPrinterDTO>> printerClass,
			final int printMode,
			String uniqueItemIdentifier) {
		
		// Passes zeros and null for the parent's other values; only the print mode and the item
		// identifier come from the caller.
		super(0, 0, 0, 0, null, printMode, uniqueItemIdentifier);
		this.dataResource = dataResource;
		this.dataModel = dataModel;
		this.logicModel = logicModel;
		this.printerClass = printerClass;
	}

	@Override
	public String getItemType() {
		return "CUSTOM-PRINTER";
	}

	public Class<? extends ExpertItemPrinter<CustomPrinterDTO>> getPrinterClass() {
		return printerClass;
	}

	public LogicModelItem.ProtectedMap getDataModel() {
		return dataModel;
	}

	public Map<String, LogicModelItem> getLogicModel() {
		return logicModel;
	}

	public DataResource getDataResource(){
		return this.dataResource;
	}

}
