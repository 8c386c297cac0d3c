package ch.fendenix.tax.common.presentation.cd.help.parser;

import java.io.File;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

public class HelpParser {
	
	/**
	 * The reader is created once and reused; a new content handler is set on each parse.
	 */
	private static XMLReader saxReader = null; 
	
	/**
	 * Constructeur de la classe
	 */
	private HelpParser(){
		super();
	}
	
	/**
	 * Permet de parser le xml avec l'organisation du fichier d'aide
	 * @param xmlFile Fichier xml
	 */
	public static void parse(File xmlFile){
		try {
			if(saxReader == null){
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// Pas de résolution d'entités ou de DTD externes
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			    SAXParser saxParser = spf.newSAXParser();
			
				saxReader = saxParser.getXMLReader();
			}

		    saxReader.setContentHandler(HelpContentHandler.singleton());
			// Errors during parsing are only printed, so the caller sees no failure and
			// getHelpModel may return a partial model, a previous one or null.
			saxReader.parse(xmlFile.getPath());

		}
		catch (Exception e) {
			e.printStackTrace();
		} 

	}
}
