/*
 * Supplies the icon and text for each help tree node, picking a folder icon by whether a node with
 * children was last expanded or collapsed. HelpTreeViewer reports each expansion change through
 * changeSomeState, which moves the element between two lists and then notifies every registered
 * listener so the viewer repaints. getImage reads those lists by identity.
 */
package ch.fendenix.tax.common.presentation.cd.help.gui.model;

import ch.fendenix.tax.common.presentation.cd.help.model.HelpItem;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;

/**
 * 
 * Permet de fournir des images différentes suivant l'état de l'arbre
 *
 */
public class HelpTreeLabelProvider implements ILabelProvider {
	
	/**
	 * Codes passed as type to changeSomeState; any other value only triggers the listener
	 * notification.
	 */
	private static final int EXPANDED = 1;
	private static final int COLLAPSED = 2;
	
	private Image help = null;
	private Image helpOpened = null;
	private Image helpClosed = null;
	private List listeners;
	
	private List expandeds;
	private List collapseds;
	
	
	/**
	 * Constructeur de la classe
	 */
	public HelpTreeLabelProvider(){
		super();
		// If an image lookup throws, the trace is printed and the remaining images stay null.
		try{

			listeners = new ArrayList();
			expandeds = new ArrayList();
			collapseds = new ArrayList();

			help = GuiUtil.getImageRegistry().get("icon.help.tree.leaf");

			helpClosed = GuiUtil.getImageRegistry().get("icon.help.tree.closed");
			helpOpened = GuiUtil.getImageRegistry().get("icon.help.tree.opened");
			
		} catch(Exception e1){
			e1.printStackTrace();
		}
	}
	
	
	public Image getImage(Object element) {
		// Elements must be HelpItem, or the cast throws ClassCastException.
		HelpItem item = (HelpItem) element;

		// Only nodes with children get folder icons; a node never expanded defaults to the closed
		// icon.
		if(item.getItems().size() > 0){
			for(int i=0;i<expandeds.size();i++){
				if(item == expandeds.get(i)){
					return helpOpened;
				}
			}
			for(int i=0;i<collapseds.size();i++){
				if(item == collapseds.get(i)){
					return helpClosed;
				}
			}
			return helpClosed;
		}

		return help;
	}

	public String getText(Object element) {
		return ((HelpItem)element).getName();
	}

	public void addListener(ILabelProviderListener listener) {
		listeners.add(listener);
	}

	public void dispose() {
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
		listeners.remove(listener);		
	}
	
	/**
	 * Mémorise l'état (étendu ou replié) d'un élément et notifie les listeners
	 */
	public void changeSomeState(Object element, int type){
		if(type == EXPANDED){
			expandeds.add(element);
			// The match is found by identity, but remove(Object) then removes by equals.
			for(int i=0;i<collapseds.size();i++){
				if(((HelpItem)element) == collapseds.get(i)){
					collapseds.remove(element);
				}
			}
		} else if(type == COLLAPSED){
			collapseds.add(element);
			for(int i=0;i<expandeds.size();i++){
				if(((HelpItem)element) == expandeds.get(i)){
					expandeds.remove(element);
				}
			}
		}
		
		// An event built with only the source means all labels may have changed, so the whole tree
		// is refreshed.
		LabelProviderChangedEvent labelProviderChangedEvent = new LabelProviderChangedEvent(this);
		for(int i=0;i<listeners.size();i++){
			ILabelProviderListener listener = (ILabelProviderListener)listeners.get(i);
			listener.labelProviderChanged(labelProviderChangedEvent);
		}
	}
 }
