package ch.fendenix.tax.common.engine.expertdisplay;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;

import java.util.List;
import java.util.Set;

/**
 * Common base class for various items which are displayed in one or many list rows.<br/><br/>
 */
public abstract class ExpertListRowContent extends ExpertDisplayModelItem {

	/**
	 * Subclasses turn one model item into zero or more list rows per request.
	 */
	public ExpertListRowContent(Set<String> languages, int printMode, boolean inputItem) {
		super(languages, printMode, inputItem);
	}

	/**
	 * Implementations here return null instead of an empty list when nothing should be shown, so
	 * callers must handle null.
	 */
	public abstract List<? extends ExpertDisplayInfoDTO.ListDTO.RowDTO> getRowDTOs(ExpertDisplayModel.RequestContext requestContext)
			throws InvalidModelItemKeyException;

}
