/*
 * Pops two operands and a payload, and pushes the payload when the operands are equal, otherwise
 * the blank form of the payload from nullified. Equality is exact for two Longs and within 1e-8 as
 * doubles for other numbers. Two nulls count as equal, and any other pairing is decided by
 * value1.equals.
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

public class ValueIfEqual implements CalcItem {
	
	public void evaluate( LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey ) {
		Object value1 = stack.pop();
		Object value2 = stack.pop();
		Object value3 = stack.pop();
		
        // both Longs?
        if( value1 instanceof Long && value2 instanceof Long ) {
        	// Longs are compared with equals, so values beyond double precision are still told
        	// apart exactly.
        	if( value1.equals( value2 ) ){
        		stack.push( value3 );
        	}  else {
        		stack.push( nullified( value3 ) );
        	}
        } else if( value1 instanceof Number && value2 instanceof Number ) {
            // Mixed numeric types land here: Long 5 against Double 5.0 differ by 0 and count as
            // equal.
            if( Math.abs( ((Number)value2).doubleValue() -
                ((Number)value1).doubleValue() ) < 0.00000001 ) 
            {
                stack.push( value3 );
            } else {
               stack.push( nullified( value3 ) );
            }
        } else if( value1 == null && value2 == null ){
        	stack.push( value3 );
        } else if( value1 != null ){
        	if( value1.equals( value2 ) ){
        		stack.push( value3 );
        	}  else {
        		stack.push( nullified( value3 ) );
        	}
        } else {
			stack.push( nullified( value3 ) );
        }
    }


	/**
	 * Maps a Number to Long 0, a String to an empty string, and anything else, including null, to
	 * null; the kind is taken from the payload, not from the operands.
	 */
	private Object nullified( Object value ){
		if( value instanceof Number ) {
			return new Long( 0 );
		} else if( value instanceof String ) {
			return "";
		} else {
			return null;
		}
	}

	

	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse( Element e, ParserFactory fac ) throws ElementParserException {
			ValueIfEqual v = new ValueIfEqual();
			return new ClassObjectPair( valueIfEqualClass == null ? ( valueIfEqualClass = loadClass( "ch.fendenix.tax.common.engine.calcitems.ValueIfEqual" ) ) : valueIfEqualClass, v );
		}
	}
	
	static Class valueIfEqualClass = null;
	static Class loadClass( String name ){
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException cnfe ) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( cnfe );
		}
	}
	
}
