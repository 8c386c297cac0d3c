/*
 * Wraps another DataResource and supplies a fixed code as the key when a caller passes none.
 * Lookups with a null key go to the delegate under the stored code. Without a delegate, each
 * lookup returns a new empty HashMap. The nested XMLFactory builds one instance per parsed
 * element: it takes the code from the element's "code" attribute, passes on the delegate given to
 * the factory, and registers the result under the DataResource interface.
 */
package ch.fendenix.tax.common.engine;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jdom.Element;

/**
 * Verwaltet den Zugriff auf eine konkrete Datenumgebung.
 * <br>
 * Ohne Key wird der eigene Code verwendet; ohne Datenumgebung wird eine leere Map geliefert.
 */
public class DataResourceImpl implements DataResource
{
	/**
	 * Delegate that answers every lookup and translation; may be null.
	 */
	DataResource dataResource;
	/**
	 * Key used in place of a null key argument; null when the XML element has no "code" attribute.
	 */
	String code;

	/**
	 * Konstruktor.
	 */
	public DataResourceImpl( DataResource dataResource, String code )
	{
		this.dataResource = dataResource;
		this.code		  = code;
	}


	public Map<? extends Object, ? extends Object> get( String key, Object row, Object col )
	{
		// Example: with code "X", get(null, r, c) calls dataResource.get("X", r, c); without a
		// delegate a new empty map is built on every call.
		return (key != null) ? (dataResource != null) ? dataResource.get( key, row, col )
													  : new HashMap<Object,Object>()
							 : (dataResource != null) ? dataResource.get( code, row, col )
													  : new HashMap<Object,Object>();
	}


	public Map<? extends Object, ? extends Object> getLocalized( String key, Object row, Object col )
	{
		return (key != null) ? (dataResource != null) ? dataResource.getLocalized( key, row, col )
													  : new HashMap<Object,Object>()
							 : (dataResource != null) ? dataResource.getLocalized( code, row, col )
													  : new HashMap<Object,Object>();
	}


	/**
	 * Translated by the delegate, like the lookups.
	 */
	public String translate( Locale locale, String key )
	{
		// Without a delegate, falls back to the interface default, which translates through
		// LocalizationHelper for the given locale.
		return (dataResource != null) ? dataResource.translate( locale, key ) : DataResource.super.translate( locale, key );
	}


	public static class XMLFactory implements ElementParser
	{
		private DataResource dataResource;

		public XMLFactory( DataResource dataResource )
		{
			this.dataResource = dataResource;
		}

		public ClassObjectPair parse( Element element, ParserFactory factory )
			throws ElementParserException
		{
			// A missing "code" attribute leaves code null, so null-key lookups then pass null on
			// to the delegate.
			DataResourceImpl result = new DataResourceImpl( dataResource, element.getAttributeValue( "code" ) );

			return new ClassObjectPair( DataResource.class, result );
		}
	}
}
