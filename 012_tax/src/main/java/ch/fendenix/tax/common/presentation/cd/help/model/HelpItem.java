package ch.fendenix.tax.common.presentation.cd.help.model;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.help.event.IModelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree node with names in French and German, an HTML topic and ordered children; changes are
 * reported to IModelChangedListener instances.
 */
public class HelpItem implements IHelpTopic{
	
	private String nameFR = null;// Item name in french (such as specified in XML help model file)
	private String nameDE = null;// Item name in german (such as specified in XML help model file)

	private String topic = null;// HTML topic name
	private List items;// List of sub help Items
	
	private IHelpTopic parent;// Parent item or root in the Help model structure
	
	private ArrayList listeners;
	
	/**
	 * Relative path to the French help pages; getHTMLPath always uses it, whatever the current
	 * language.
	 */
	private final String HELP_DIRECTORY = "webapps/be/tmo-static.war/mainHelp/fr/";

	/**
	 * Construit une Help Item avec les paramètres par défaut
	 */
	public HelpItem(){
		setNameDE("");
		setNameFR("");
		setTopic("");
		
		items = new ArrayList();
		
		listeners = new ArrayList();
	}
	
	/**
	 * 
	 * @param nameDe Name of the item in German
	 * @param nameFr Name of the item in French	
	 * @param topic Topic of the items HTML file	
	 */
	public HelpItem(String nameDe, String nameFr, String topic){
		this();
		setNameDE(nameDe);
		setNameFR(nameFr);
		setTopic(topic);
	}
	
	/**
	 * Retourne le nom de l'item en langue Allemande
	 * @return le nom de l'item en langue Allemande
	 */
	public String getNameDE() {
		return nameDE;
	}
	
	/**
	 * Assigne le nom de l'item en langue Allemande
	 * @param nameDE Nom de l'item en langue Allemande
	 */
	public void setNameDE(String nameDE) {
		this.nameDE = nameDE;
	}
	
	/**
	 * Retourne le nom de l'item en langue Française
	 * @return le nom de l'item en langue Française
	 */
	public String getNameFR() {
		return nameFR;
	}
	
	
	/**
	 * Assigne le nom de l'item en langue Française
	 * @param nameFR Nom de l'item en langue Française
	 */
	public void setNameFR(String nameFR) {
		this.nameFR = nameFR;
	}
	
	/**
	 * Retourne le topic
	 * @return le topic
	 */	
	public String getTopic(){
		return topic;
	}
	
	/**
	 * Assigne le topic
	 * @param pTopic Topic du fichier html
	 */	
	public void setTopic(String pTopic){
		// Listeners hear about the change only when both values are non-null and differ, e.g. a
		// change from "" to "a.html" is reported, one from null to "a.html" is not.
		String oldTopic = topic;
		
		topic = pTopic;
		
		fireModelChanged("topic", oldTopic, pTopic);
	}
	
	/**
	 * Retourne le chemin HTML
	 * @return le chemin HTML
	 */
	public String getHTMLPath(){
		return new StringBuffer().
		append(HELP_DIRECTORY)
		.append(topic).toString();
	}
	
	/**
	 * Permet d'ajouter un enfant a un objet
	 * @param item nouvel enfant a ajouter
	 */	
	public void addItem(HelpItem item){
		items.add(item);
	
		fireModelChanged("add");
	}
	
	/**
	 * Retourne la liste d'enfants
	 * @return la liste d'enfants
	 */
	public List getItems(){
		return items;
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
	 
	/**
	 * Assigne le nom de l'item
	 * @param name Nom de l'item
	 */
	public void setName(String name){
		// The old and new names are read in the current language, so listeners are told only if
		// that language's name actually changed.
		String oldName = getName();
		
		if(TaxmeController.getInstance().getLanguage().equals("fr")){
			setNameFR(name);
		} else{
			setNameDE(name);
		}
		
		fireModelChanged("name", oldName, getName());
	}

	/**
	 * Retourne le chemin du répertoire d'aide
	 * @return Le chemin du répertoire d'aide
	 */	
	public String getHelpDirectory() {
		return HELP_DIRECTORY;
	}

	/**
	 * Permet d'ajouter un listener sur l'item
	 * @param listener Listener pour la notification
	 */
	public void addModelChangedListener(IModelChangedListener listener){		
		listeners.add(listener);
	}
	
	/**
	 * Permet d'enlever un listener sur l'item
	 * @param listener Listener pour la notification
	 */
	public void removeModelChangedListener(IModelChangedListener listener){
		for(int i=0;i<listeners.size();i++){
			if((IModelChangedListener)listeners.get(i) == listener){
				listeners.remove(listener);
			}
		}
	}
	
	/**
	 * Permet d'informer les listeners qu'il y a eu un changement.
	 * @param property La propriété modifiée
	 * @param oldName L'ancienne valeur
	 * @param newName La nouvelle valeur
	 */
	private void fireModelChanged(String property, String oldName, String newName){
		if(newName != null && oldName != null){
			if(!oldName.equals(newName)){
				for(int i=0;i<listeners.size();i++){
					((IModelChangedListener)listeners.get(i)).refreshView(this, property);	
				}
			}
		}
	}
	
	private void fireModelChanged(String action){
		for(int i=0;i<listeners.size();i++){
			((IModelChangedListener)listeners.get(i)).refreshView(this, action);	
		}
	}

	/**
	 * @return IHelpTopic Retourne le parent
	 */
	public IHelpTopic getParent() {
		return parent;
	}

	/**
	 * @param item Assigne le parent
	 */
	public void setParent(IHelpTopic item) {
		parent = item;
	}
	
	/**
	 * Permet de monter l'item d'une position
	 */
	public void moveUp(){
		List itemsCommonToParent = getParent().getItems();
		for(int i=0;i<itemsCommonToParent.size();i++){
			if(((HelpItem)itemsCommonToParent.get(i)).equals(this) && i>0){
				itemsCommonToParent.add(i-1 , itemsCommonToParent.get(i));
				itemsCommonToParent.remove(i+1);
				
				fireModelChanged("move");
				
				return;
			}
		}
	}
	
	/**
	 * Permet de descendre l'item d'une position
	 */
	public void moveDown(){
		List itemsCommonToParent = getParent().getItems();
		for(int i=0;i<itemsCommonToParent.size();i++){
			if(((HelpItem)itemsCommonToParent.get(i)).equals(this) && itemsCommonToParent.size()-i>1){
				HelpItem itemToMoveDown = (HelpItem)itemsCommonToParent.get(i);
				itemsCommonToParent.remove(i);
				itemsCommonToParent.add(i+1 , itemToMoveDown);
				
				fireModelChanged("move");
				return;
			}
		}
	}

	/**
	 * Removes this item from its parent's list only; its children and listeners are not touched,
	 * and the parent must be set.
	 */
	public void delete() {
		List itemsCommonToParent = getParent().getItems();
		for(int i=0;i<itemsCommonToParent.size();i++){
			if(((HelpItem)itemsCommonToParent.get(i)).equals(this)){
				itemsCommonToParent.remove(i);
				
				fireModelChanged("delete");
				return;
			}
		}
	}

	public void newSubRoot(HelpItem item) {
		addItem(item);
	}
}
