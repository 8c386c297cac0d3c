/*
 * Drains the whole evaluation stack, adds every numeric entry, and pushes one total; entries that
 * are not numbers, including nulls, are skipped. The result is null when no number was seen, which
 * includes an empty stack. It is a Double when any Double or Float was summed, and a Long
 * otherwise.
 */
package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import org.jdom.Element;

public class Summe implements CalcItem {

	public void evaluate( LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey ){
		double sum = 0.0;
		boolean isNull = true;
		boolean flagFloat = false;
		
		// loop until the stack is empty
		while( ! stack.isEmpty() ) {
			Object value = stack.pop();
			
			// Once flagFloat is set, later Longs go through the Number branch instead; both paths
			// add the same value, so the sum does not depend on pop order.
			if( ! flagFloat && value instanceof Long ) {
				sum += ((Long)value).longValue();
				isNull = false;
			} else if ( value instanceof Number )  {
				if(value instanceof Double || value instanceof Float){
					flagFloat = true;
				}
				sum += ((Number)value).doubleValue();
				isNull = false;
			}
		}
		// Example: Long 3 and Integer 2 give Long 5, while Long 3 and Double 1.5 give Double 4.5.
		if( isNull ){
			stack.push( null );
		} else if( flagFloat ) {
			stack.push( new Double( sum ) );
		} else {
			// Without any Double or Float the result is truncated back to Long; large longs above 2^53 may
			// lose precision through the double sum.
			stack.push( new Long( (long)sum ) );
		}
	}
	

	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse( Element e, ParserFactory fac ) throws ElementParserException {
			Summe s = new Summe();
			return new ClassObjectPair( summeClass == null ? ( summeClass = loadClass( "ch.fendenix.tax.common.engine.calcitems.Summe" ) ) : summeClass, s );
		}
	}
	
	
	static Class summeClass = null;
	static Class loadClass( String name ){
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException cnfe ) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( cnfe );
		}
	}


}
