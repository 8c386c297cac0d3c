/*
 * Feeds help topics to a JFace tree viewer: the input topic's items become the top-level rows, and
 * each topic's items become its children. The provider keeps no state, so dispose and inputChanged
 * do nothing.
 */
package ch.fendenix.tax.common.presentation.cd.help.gui.model;

import ch.fendenix.tax.common.presentation.cd.help.model.IHelpTopic;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class HelpTreeContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getChildren(Object parentElement) {
		return ((IHelpTopic) parentElement).getItems().toArray();
	}

	@Override
	public Object getParent(Object element) {
		IHelpTopic helpTopic = (IHelpTopic) element;
		// A null element yields a null parent instead of an exception.
		return helpTopic == null? null: helpTopic.getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		if(((IHelpTopic) element).getItems().size() > 0)
			return true;
		
		return false;
	}

	@Override
	public Object[] getElements(Object obj) {
		// The input topic itself is never shown, only its items.
		return ((IHelpTopic)obj).getItems().toArray();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
