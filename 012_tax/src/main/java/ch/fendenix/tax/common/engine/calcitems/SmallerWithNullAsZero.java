/*
 * Pops two operands and pushes a Boolean telling whether the second-popped value is smaller than
 * the top one, reading a null as zero when the other side is a number. Two numbers are compared as
 * doubles through compare, and two values of the same Comparable class through compareTo; any
 * other pairing pushes null. XMLFactory builds a fresh instance for each parsed element and pairs
 * it with this class, which loadClass resolves once and caches; a missing class surfaces as
 * NoClassDefFoundError.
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

public class SmallerWithNullAsZero implements CalcItem {
	private static final Integer ZERO = new Integer(0);
	
	/**
	 * Example: 3 under 5 pops value1 = 5 and value2 = 3, giving 3 < 5, which is true. value1 = 5
	 * over null compares 0 < 5. Two nulls reach the final branch and push null.
	 */
	public void evaluate( LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey ) {
		Object value1 = stack.pop();
		Object value2 = stack.pop();
		
		// both numbers?
		if( value1 instanceof Number && value2 instanceof Number ) {
			stack.push( compare( (Number)value1, (Number)value2 ) );
		} else if( value1 instanceof Comparable && value2 instanceof Comparable && value1.getClass().equals( value2.getClass() ) ){
			boolean b = ((Comparable)value2).compareTo( value1 ) < 0;
			stack.push( b );
		} else if( value1 instanceof Number && value2 == null ){
			stack.push( compare( (Number)value1, ZERO ) );
		} else if( value1 == null && value2 instanceof Number ){
			stack.push( compare( ZERO, (Number)value2 ) );
		} else {
			stack.push( null );
		}
	}
	

	/**
	 * convenience method to be able to use the double comparison from several places 
	 */
	private Boolean compare( Number value1, Number value2 ){
		boolean b = value2.doubleValue() < value1.doubleValue();
		
		return b;
	}
	
	
	public static class XMLFactory implements ElementParser {
		public ClassObjectPair parse( Element e, ParserFactory fac ) throws ElementParserException {
			SmallerWithNullAsZero c = new SmallerWithNullAsZero();
			return new ClassObjectPair( smallerWithNullAsZeroClass == null ? ( smallerWithNullAsZeroClass = loadClass( "ch.fendenix.tax.common.engine.calcitems.SmallerWithNullAsZero" ) ) : smallerWithNullAsZeroClass, c );
		}
	}
	
	static Class smallerWithNullAsZeroClass = null;
	static Class loadClass( String name ){
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException cnfe ) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( cnfe );
		}
	}
	
}
