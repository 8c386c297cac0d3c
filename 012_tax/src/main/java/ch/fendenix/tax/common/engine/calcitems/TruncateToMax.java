/*
 * Caps a value at a maximum: pops the value, then the maximum, and pushes whichever is smaller
 * when both are numbers. A null, or a value whose string form is empty, counts as Long 0, except
 * that two null operands push null. Any non-numeric operand pushes null.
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

public class TruncateToMax implements CalcItem {
	
	public void evaluate( LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey ) {
		Object value = stack.pop();
		Object max = stack.pop();

		if( value == null && max == null ){
			stack.push( null );
			return;
		}

		// Example: value null with max 100 becomes 0, which is not above 100, so Long 0 is pushed.
		if( value == null || value.toString().length() == 0 ){
			value = new Long( 0 );
		}

		if( max == null || max.toString().length() == 0 ){
			max = new Long( 0 );
		}

		if( value instanceof Number && max instanceof Number ) {
			// Is the amount greater than the max?
			if( ((Number)value).doubleValue() > ((Number)max).doubleValue() ) {
				stack.push( max );
			} else {
				stack.push( value );
			}
		} else {
			stack.push( null );
		}
	}
	

	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse( Element e, ParserFactory fac ) throws ElementParserException {
			TruncateToMax c = new TruncateToMax();
			return new ClassObjectPair( truncateToMaxClass == null ? ( truncateToMaxClass = loadClass( "ch.fendenix.tax.common.engine.calcitems.TruncateToMax" ) ) : truncateToMaxClass, c );
		}
	}
	
	static Class truncateToMaxClass = null;
	static Class loadClass( String name ){
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException cnfe ) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( cnfe );
		}
	}
}
