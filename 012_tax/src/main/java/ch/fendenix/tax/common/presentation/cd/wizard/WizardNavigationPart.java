/*
 * Shows the wizard's page tree in a bordered, single-selection TreeViewer fed from a
 * NavigationDTO. setContent puts the DTO into a fixed RootElement, then refreshes and expands the
 * tree and selects the items flagged as selected. The updating flag keeps the listener from
 * reacting to that programmatic selection. When the user picks an item that is not flagged as
 * selected, the listener validates the current form and then gives the item's key to the
 * TaxmeController singleton.
 */
package ch.fendenix.tax.common.presentation.cd.wizard;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ValidateAction;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Navigation of the wizard: the tree of the pages (modules) with their state icons; selecting a
 * page shows it.
 */
public class WizardNavigationPart extends Composite {

	private final TreeViewer viewer;
	/**
	 * This is the viewer's only input and is updated in place, so refresh() alone redraws the new
	 * navigation.
	 */
	private final RootElement root = new RootElement(null);
	/**
	 * Set while the tree is filled, so the selection made there doesn't navigate.
	 */
	private boolean updating = false;

	public WizardNavigationPart(Composite parent) {
		super(parent, SWT.BORDER);
		setLayout(new FillLayout());
		viewer = new TreeViewer(this, SWT.SINGLE);
		viewer.setContentProvider(new NavigationContentProvider());
		viewer.setLabelProvider(new TreeLabelProvider());
		viewer.setInput(root);
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Without this check, the setSelection call in setContent would start validation
				// and navigation for the page that is already shown.
				if (updating) {
					return;
				}
				Object selected = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (selected instanceof WizardDisplayInfoDTO.NavigationsItemDTO) {
					WizardDisplayInfoDTO.NavigationsItemDTO item = (WizardDisplayInfoDTO.NavigationsItemDTO) selected;
					// Clicking the item that is already marked as the current page does nothing.
					if (!item.isSelected()) {
						// the page's values (e.g. the first entry a combo shows as its default) are taken over as "Next" does
						new ValidateAction().execute(TaxmeController.getInstance().getWizardDisplayInfoDTO().getFormItemDTO());
						// The key is set only after validation, so the form that is validated is
						// still the one on the current page.
						TaxmeController.getInstance().setDataModelKey(item.getKey());
					}
				}
			}
		});
	}

	/**
	 * Shows the navigation of the current page; the item marked selected is selected in the tree.
	 */
	public void setContent(WizardDisplayInfoDTO.NavigationDTO navigationDTO) {
		// The flag is reset in finally, so an exception while the tree is filled cannot leave user
		// navigation blocked.
		updating = true;
		try {
			root.update(navigationDTO);
			viewer.refresh();
			viewer.expandAll();
			List selected = new ArrayList();
			collectSelected(root.getChildren(), selected);
			// The true argument scrolls the selected item into view.
			viewer.setSelection(new StructuredSelection(selected), true);
		} finally {
			updating = false;
		}
	}

	/**
	 * Walks the tree depth-first, parent before children. A null child list ends that branch, and
	 * each entry is cast to NavigationsItemDTO.
	 */
	private static void collectSelected(List items, List selected) {
		if (items == null) {
			return;
		}
		for (Iterator i = items.iterator(); i.hasNext();) {
			WizardDisplayInfoDTO.NavigationsItemDTO item = (WizardDisplayInfoDTO.NavigationsItemDTO) i.next();
			if (item.isSelected()) {
				selected.add(item);
			}
			collectSelected(item.getChildren(), selected);
		}
	}

	private static class NavigationContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object inputElement) {
			// Top-level items come from the RootElement given to setInput, and the lower levels
			// come through getChildren.
			return ((RootElement) inputElement).getChildren().toArray();
		}

		public Object[] getChildren(Object parentElement) {
			List children = ((WizardDisplayInfoDTO.NavigationsItemDTO) parentElement).getChildren();
			// A null child list counts as a leaf, and hasChildren applies the same rule, so expand
			// arrows match the children shown.
			return children == null ? new Object[0] : children.toArray();
		}

		public Object getParent(Object element) {
			return ((WizardDisplayInfoDTO.NavigationsItemDTO) element).getParent();
		}

		public boolean hasChildren(Object element) {
			List children = ((WizardDisplayInfoDTO.NavigationsItemDTO) element).getChildren();
			return children != null && children.size() > 0;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
}
