package ch.fendenix.tax.common.presentation.cd.help.parser;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpItem;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpModel;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpRoot;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Writes a HelpModel back to help.xml using the same elements and attributes that
 * HelpContentHandler reads.
 */
public class HelpModelBuilder {
	
	private static HelpModelBuilder current = null;
	
	private Element rootElement;
	
	
	/**
	 * Si aucune instance n'a été créée, cette méthode en créée un et la retourne à l'appelant.
	 * @return retourne l'instance
	 */
	public static HelpModelBuilder singleton(){
		// current is never assigned, so each call returns a new builder.
		if(current == null){
			return new HelpModelBuilder();
		}
		return current;
	}
	
	/**
	 * Permet de créer l'élément Root
	 * @param model Modèle d'aide
	 */
	public void createRootElement(HelpModel model){
		if(model != null){
			rootElement = new Element("help");
			
			String nameFr = model.getNameFR();
			String nameDe = model.getNameDE();
			
			rootElement.setAttribute("nameFR", nameFr);
			rootElement.setAttribute("nameDE", nameDe);
			
			for(int i=0;i<model.getRoots().size();i++){
				addHelpRoot((HelpRoot)model.getRoots().get(i));
			}
			
			saveXMLFile();
		}
	}
	
	
	/**
	 * Ajoute un HelpRoot à l'élement racine
	 * @param helpRoot Root à ajouter
	 */
	public void addHelpRoot(HelpRoot helpRoot){		
		Element helpRootElement = new Element("helpRoot");

		String nameFr = helpRoot.getNameFR();
		String nameDe = helpRoot.getNameDE();
		
		helpRootElement.setAttribute("nameFR", nameFr);
		helpRootElement.setAttribute("nameDE", nameDe);
		
		for(int i=0;i<helpRoot.getItems().size();i++){
			addHelpItem(helpRootElement, (HelpItem)helpRoot.getItems().get(i));
		}
		
		rootElement.addContent(helpRootElement);
	}
	
	/**
	 * Ajoute un HelpItem à l'élement en paramètre
	 * @param parentItem Item Parent
	 * @param item Item à ajouter
	 */
	public void addHelpItem(Element parentItem, HelpItem item){
		Element helpItemElement = new Element("helpItem");
		
		String nameFr = item.getNameFR();
		String nameDe = item.getNameDE();
		String topic = item.getTopic();
		
		helpItemElement.setAttribute("nameFR", nameFr);
		helpItemElement.setAttribute("nameDE", nameDe);
		helpItemElement.setAttribute("topic", topic);

		for(int i=0;i<item.getItems().size();i++){
			addHelpItem(helpItemElement, (HelpItem)item.getItems().get(i));
		}
		
		parentItem.addContent(helpItemElement);
	}
	
	/**
	 * Sauvegarde sur le disque le fichier Xml
	 */
	public void saveXMLFile(){
		Document doc = new Document(rootElement);
		
		XMLOutputter outputter = new XMLOutputter();

		File model = new File(new StringBuffer().append(TaxmeConfig.getMainhelpDir())
				.append("help.xml").toString());
		
		// The content is first written to a temporary file; the existing file is only replaced
		// once writing has succeeded, and errors are reported to the caller.
		File tmp = new File(model.getPath() + ".tmp");
		
		try {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp));
			try {
				outputter.output(doc, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			tmp.delete();
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			tmp.delete();
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		if((model.exists() && !model.delete()) || !tmp.renameTo(model)){
			throw new RuntimeException("help.xml could not be replaced");
		}
	}
}
