package ch.fendenix.tax.common.presentation.cd.help.parser;

import ch.fendenix.tax.common.presentation.cd.help.model.HelpItem;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpModel;
import ch.fendenix.tax.common.presentation.cd.help.model.HelpRoot;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * SAX handler that builds the HelpModel; open helpItem elements are kept on a stack, and each one
 * is linked to its parent when its end tag arrives.
 */
public class HelpContentHandler implements ContentHandler{
	
	private static final Logger log = Logger.getLogger(HelpContentHandler.class);
	
	/**
	 * Static, so the model built by the last parse stays reachable through getHelpModel after the
	 * handler is gone.
	 */
	private static HelpModel model = null;

	private HelpRoot currentRoot = null;
	private ArrayList items = null;

	private static HelpContentHandler current = null;

	/**
	 * current is never assigned, so every call returns a new handler with an empty stack.
	 */
	public static HelpContentHandler singleton(){
		if(current == null){
			return new HelpContentHandler();
		}
		return current;
	}


	/**
	 * Constructeur de la classe
	 */
	private HelpContentHandler(){
		super();
		items = new ArrayList();
	}


	/**
	 * Est appelé à la fin du document XML
	 */
	public void endDocument() throws SAXException {}

	
	/**
	 * Est appelé au début du document XML
	 */
	public void startDocument() throws SAXException {}

	public void characters(char[] ch, int start, int length) throws SAXException {}
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {}
	public void endPrefixMapping(String prefix) throws SAXException {}
	public void skippedEntity(String name) throws SAXException {}
	public void setDocumentLocator(Locator locator) {}
	public void processingInstruction(String target, String data) throws SAXException {}
	public void startPrefixMapping(String prefix, String uri) throws SAXException {}

	/**
	 * Est appelé à la fin de l'élément
	 * @param namespaceURI l'url du namespace
	 * @param localName nom local de l'élément
	 * @param qName qualified name (if namespace processing is not performed) 
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(qName.equals("helpRoot")){
			model.addRootItem(currentRoot);
			currentRoot = null;
		} else if (qName.equals("helpItem")) {
			// The innermost open item is the last one in the list; with only one left its parent
			// is the current helpRoot, otherwise the item just below it. A helpItem outside a
			// helpRoot leaves currentRoot null and fails here.
			int nbrOfItems = items.size();
			HelpItem lastItem = (HelpItem)items.get(nbrOfItems-1);
			
			if(nbrOfItems <= 1){
				lastItem.setParent(currentRoot);
				currentRoot.addItem(lastItem);
			} else {
				HelpItem parentOfLastItem = (HelpItem) items.get(nbrOfItems-2);
				lastItem.setParent(parentOfLastItem);
				parentOfLastItem.addItem(lastItem);
			}
		
			// Popped only after linking, so the next closing tag finds its own parent at the top.
			items.remove(nbrOfItems-1);
		} else if(qName.equals("help")){
			
			log.debug("Parsing terminated");
			
		}
	}

	/**
	 * Est appelé au début de l'élément
	 * @param namespaceURI
	 * @param localName
	 * @param qName
	 * @param atts
	 * @throws SAXException
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {		
		if(qName.equals("help")){
			model = new HelpModel();
			model.setNameFR(atts.getValue("nameFR"));
			model.setNameDE(atts.getValue("nameDE"));
		} else if(qName.equals("helpRoot")){
			currentRoot = new HelpRoot();
			currentRoot.setNameFR(atts.getValue("nameFR"));
			currentRoot.setNameDE(atts.getValue("nameDE"));
		} else if(qName.equals("helpItem")){
			HelpItem item = new HelpItem();
			item.setNameFR(atts.getValue("nameFR"));
			item.setNameDE(atts.getValue("nameDE"));
			String topic = atts.getValue("topic");
			
			// A missing topic becomes "", so getHTMLPath yields the bare directory instead of
			// ending in "null".
			if(topic == null)
				topic = "";
			
			item.setTopic(topic);			
			items.add(item);
		}
	}
	
	
	/**
	 * Retourne le modèle d'aide en cours
	 * @return Le modèle d'aide
	 */
	public static HelpModel getHelpModel(){
		return model;
	}
}
