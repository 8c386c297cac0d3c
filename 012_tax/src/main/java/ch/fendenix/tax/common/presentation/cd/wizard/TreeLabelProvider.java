/*
 * Supplies text and state images for navigation items in a JFace tree; every element is cast to
 * NavigationsItemDTO, so any other element type raises ClassCastException.
 */
package ch.fendenix.tax.common.presentation.cd.wizard;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class TreeLabelProvider implements ILabelProvider {

	private List listeners = new ArrayList();

	/**
	 * {@inheritDoc}
	 */
	public Image getImage(Object element) {
		final TaxmeController ctrl = TaxmeController.getInstance();
		// Images are drawn enabled only when the controller's current form is not a table entry
		// and no wizard link is active, so each image depends on the controller's state at the
		// moment it is drawn.
		final boolean enabled = !ctrl.getWizardDisplayInfoDTO().getFormItemDTO().getIsTableEntry() && !ctrl.isInWizardLink();
		final int state = ((WizardDisplayInfoDTO.NavigationsItemDTO) element).getState();
		return GuiUtil.createStateImage(state, enabled);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getText(Object element) {
		// The item title serves as the message key.
		String key = ((WizardDisplayInfoDTO.NavigationsItemDTO) element).getTitle();
		return Messages.getStringWithoutTranslation(key);
	}

	/**
	 * {@inheritDoc}
	 */
	public void addListener(ILabelProviderListener listener) {
		listeners.add(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isLabelProperty(Object element, String property) {
		// Returning false tells the viewer that no property change requires a relabel.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeListener(ILabelProviderListener listener) {
		listeners.remove(listener);
	}
}
