/*
 * Pops one value and pushes its string form, padded or cut to a fixed width when the configured
 * length is positive; null becomes an empty string. Short strings are padded on the left with
 * fillChar, and long ones lose characters at the end or at the start depending on truncate.
 * XMLFactory builds instances from element attributes.
 */
package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayUtil;
import ch.fendenix.tax.common.engine.util.FastStack;

import org.jdom.Element;

public class ToString implements CalcItem {

	public static final int TRUNCATE_AT_END = 0;
	public static final int TRUNCATE_AT_START = 1;

	/**
	 * Target width; zero or a negative value leaves the string form unchanged.
	 */
	private int length;
	private int truncate;
	private char fillChar;
	
	public ToString( int length, int truncate, char fillChar ){
		super();
		this.length = length;
		this.truncate = truncate;
		this.fillChar = fillChar;
	}
	


	public void evaluate( LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey ) {
		Object value = stack.pop();
		
		if( value == null ){
			stack.push( "" );
		} else {
			String strRep = value.toString();
			
			if( length > 0 ){
				if( strRep.length() < length ){
					StringBuffer sb = new StringBuffer( length );
					
					// Prepends length minus the current length in fill characters, e.g. length 5
					// with fillChar '0' turns 42 into 00042.
					for( int i = length - strRep.length(); i > 0; i-- ) {
						sb.append( fillChar );
					}
					
					sb.append( strRep );
					
					strRep = sb.toString();
					
				} else if( strRep.length() > length ){
					// Example with length 3 and 12345: TRUNCATE_AT_END keeps 123, and any other
					// truncate value keeps the last three characters, 345.
					if( truncate == TRUNCATE_AT_END ) {
						strRep = strRep.substring( 0, length );
					} else {
						strRep = strRep.substring( strRep.length() - length );
					}
				}
			}
			
			stack.push( strRep );
		}

	}
	
	
	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse( Element e, ParserFactory fac ) throws ElementParserException {
			// Only the attribute value start selects TRUNCATE_AT_START. The values -1 and "0" are
			// the fallbacks handed to ExpertDisplayUtil, and only the first character of the fill
			// string is used.
			ToString c = new ToString( ExpertDisplayUtil.getInt( e.getAttributeValue( "length" ), -1 ),
				"start".equals( e.getAttributeValue( "truncate" ) ) ? TRUNCATE_AT_START : TRUNCATE_AT_END, 
				ExpertDisplayUtil.getString( e.getAttributeValue( "fillChar" ), "0" ).charAt( 0 ) 
				);
			return new ClassObjectPair( toStringClass == null ? ( toStringClass = loadClass( "ch.fendenix.tax.common.engine.calcitems.ToString" ) ) : toStringClass, c );
		}
	}
	
	
	static Class toStringClass = null;
	static Class loadClass( String name ){
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException cnfe ) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( cnfe );
		}
	}
}
