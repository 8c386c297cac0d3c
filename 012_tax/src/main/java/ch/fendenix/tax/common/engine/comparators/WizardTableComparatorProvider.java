package ch.fendenix.tax.common.engine.comparators;

import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.Comparator;

/**
 * Creates Comparators for sorting the rows of a wizard display table.
 */
public interface WizardTableComparatorProvider {

	/**
	 * Instantiate a Comparator to be used when ordering the rows of a table.
	 * 
	 * @return Comparator which determines the order of the table rows.
	 */
	public Comparator<WizardDisplayInfoDTO.RowItemDTO> newComparator(WizardDisplayModelItem.ProtectedMap model);
}
