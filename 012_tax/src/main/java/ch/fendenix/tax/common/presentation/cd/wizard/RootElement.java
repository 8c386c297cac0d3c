/*
 * Wraps a navigation node that update may replace at any time, so holders of this object keep one
 * reference while its children and state follow the latest node.
 */
package ch.fendenix.tax.common.presentation.cd.wizard;

import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.Collections;
import java.util.List;

public class RootElement {

	private WizardDisplayInfoDTO.NavigationDTO element;

	public RootElement(WizardDisplayInfoDTO.NavigationDTO element) {
		this.element = element;
	}

	public List getChildren() {
		if (element == null) {
			// With no node, this returns the shared immutable empty list.
			return Collections.EMPTY_LIST;
		}
		return element.getNavigationsItems();
	}

	public int getState() {
		if (element == null) {
			// With no node set, this returns the fixed value 12 instead of a node state.
			return 12;
		}
		return element.getState();		
	}

	public void update(WizardDisplayInfoDTO.NavigationDTO newElement) {
		this.element = newElement;
	}

	public WizardDisplayInfoDTO.NavigationDTO getCurrent() {
		return element;
	}
}
