package ch.fendenix.tax.common.presentation.cd.help.gui.model;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * Classe qui permet de surcharger les méthodes fireTreeCollapsed, fireTreeExpanded et fireSelectionChanged
 *
 */
public class HelpTreeViewer extends TreeViewer {

	private static final int EXPANDED = 1;
	private static final int COLLAPSED = 2;
	
	/**
	 * Constructeur de la classe
	 * @param parent
	 * @param style
	 */
	public HelpTreeViewer(Composite parent, int style){
		super(parent, style);
	}
	
	
	/**
	 * The base notification runs first, then the label provider records the state and refreshes
	 * the icons; the provider must be a HelpTreeLabelProvider or the cast fails.
	 */
	protected void fireTreeExpanded(TreeExpansionEvent event) {
		super.fireTreeExpanded(event);
		
		// Etat étendu
		((HelpTreeLabelProvider)this.getLabelProvider()).changeSomeState(event.getElement(), EXPANDED);
	}
	
	protected void fireTreeCollapsed(TreeExpansionEvent event) {
		super.fireTreeCollapsed(event);
		
		// Etat replié
		((HelpTreeLabelProvider)this.getLabelProvider()).changeSomeState(event.getElement(), COLLAPSED);
	}
	
	/**
	 * A NullPointerException raised while notifying selection listeners is swallowed, so selection
	 * changes never propagate it.
	 */
	protected void fireSelectionChanged(SelectionChangedEvent event) {
		try{
			super.fireSelectionChanged(event);
		} catch(NullPointerException e){}
	}
}
