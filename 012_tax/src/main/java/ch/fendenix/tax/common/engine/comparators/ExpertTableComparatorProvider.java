package ch.fendenix.tax.common.engine.comparators;

import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;

import java.util.Comparator;

/**
 * Creates Comparators for sorting the rows of an expert display table.
 */
public interface ExpertTableComparatorProvider {

	/**
	 * Instantiate a Comparator to be used when ordering the rows of a table.
	 * 
	 * @return Comparator which determines the order of the table rows.
	 */
	public Comparator<ExpertDisplayInfoDTO.TableDTO.RowDTO> newComparator(ExpertDisplayModel.ProtectedMap model);
}
