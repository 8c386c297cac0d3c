/*
 * Pops two operands, then a false value, then a true value, and pushes one of the two results
 * depending on whether the operands are equal. Two Longs use exact equals, other numbers use a
 * 1e-8 tolerance on doubles, two nulls count as equal, and any other pairing is decided by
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

public class ValuesIfEqual implements CalcItem {
	
	public void evaluate( LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey ) {
		Object value1 = stack.pop();
		Object value2 = stack.pop();
		Object falseValue = stack.pop();
		// trueValue is the deepest of the four, so it must be pushed first, before falseValue and
		// the operands.
		Object trueValue = stack.pop();
		
        // both Longs?
        if( value1 instanceof Long && value2 instanceof Long ) {
        	if( value1.equals( value2 ) ){
        		stack.push( trueValue );
        	}  else {
        		stack.push( falseValue );
        	}
        } else if( value1 instanceof Number && value2 instanceof Number ) {
            // Example: Integer 2 against Double 2.000000001 differ by 1e-9, below the tolerance,
            // so trueValue is chosen.
            if( Math.abs( ((Number)value2).doubleValue() -
                ((Number)value1).doubleValue() ) < 0.00000001 ) 
            {
                stack.push( trueValue );
            } else {
               stack.push( falseValue );
            }
        } else if( value1 == null && value2 == null ){
        	stack.push( trueValue );
        } else if( value1 != null ){
        	if( value1.equals( value2 ) ){
        		stack.push( trueValue );
        	}  else {
        		stack.push( falseValue );
        	}
        } else {
        	stack.push( falseValue );
        }
    }


	

	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse( Element e, ParserFactory fac ) throws ElementParserException {
			ValuesIfEqual v = new ValuesIfEqual();
			return new ClassObjectPair( valuesIfEqualClass == null ? ( valuesIfEqualClass = loadClass( "ch.fendenix.tax.common.engine.calcitems.ValuesIfEqual" ) ) : valuesIfEqualClass, v );
		}
	}
	
	static Class valuesIfEqualClass = null;
	static Class loadClass( String name ){
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException cnfe ) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( cnfe );
		}
	}
	
}
