package ch.fendenix.tax.common.presentation.cd.help.model;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.help.event.IModelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Top level node of the help model; it has names but no topic, and children are HelpItems.
 */
public class HelpRoot implements IHelpTopic{
	
	private String nameFR = null;// Root name in french (such as specified in XML help model file)
	private String nameDE = null;// Root name in german (such as specified in XML help model file)

	private List items = null; 
	
	private ArrayList listeners;

	/**
	 * Construit une Help Root avec les paramètres par défaut.
	 */
	public HelpRoot(){
		super();
		items = new ArrayList();
		listeners = new ArrayList();
	}
	
	/**
	 * Retourne le nom de l'item en langue Allemande
	 */
	public String getNameDE() {
		return nameDE;
	}
	
	/**
	 * Assigne le nom de l'item en langue Allemande
	 */
	public void setNameDE(String nameDE) {
		this.nameDE = nameDE;
	}
	
	/**
	 * Retourne le nom de l'item en langue Française
	 * @return le nom de l'item
	 */
	public String getNameFR() {
		return nameFR;
	}
	
	/**
	 * Assigne le nom de l'item en langue Française
	 * @param nameFR Nom de langue Française de l'item
	 */
	public void setNameFR(String nameFR) {
		this.nameFR = nameFR;
	}
	
	/**
	 * Retourne la liste d'enfants de la root
	 * @return la liste d'enfants de la root
	 */
	public List getItems() {
		return items;
	}
	
	/**
	 * Assigne la liste d'enfants
	 * @param items Liste d'enfants
	 */
	public void setItems(List items) {
		this.items = items;
	}
	
	/**
	 * Une root n'a pas de parent
	 * @return null
	 */
	public IHelpTopic getParent() {
		return null;
	}

	/**
	 * Permet d'ajouter un enfant à la root
	 * @param item Nouvel enfant
	 */
	public void addItem(HelpItem item){
		items.add(item);
		
		fireModelChanged("add");
	}
	
	/**
	 * Retourne le nom de l'item en fonction de la langue
	 */
	public String getName(){
		if(TaxmeController.getInstance().getLanguage().equals("fr")){
			return getNameFR();
		}
		return getNameDE();
	}
	
	public void newRoot(HelpItem newHelpItem) {
		addItem(newHelpItem);
	}
	
	/**
	 * Permet d'ajouter un listener sur la root
	 * @param listener Listener pour la notification
	 */
	public void addModelChangedListener(IModelChangedListener listener){		
		listeners.add(listener);
	}
	
	/**
	 * Permet d'enlever un listener sur la root
	 * @param listener Listener pour la notification
	 */
	public void removeModelChangedListener(IModelChangedListener listener){
		for(int i=0;i<listeners.size();i++){
			if((IModelChangedListener)listeners.get(i) == listener){
				listeners.remove(listener);
			}
		}
	}
	
	private void fireModelChanged(String action){
		for(int i=0;i<listeners.size();i++){
			((IModelChangedListener)listeners.get(i)).refreshView(this, action);	
		}
	}
}
