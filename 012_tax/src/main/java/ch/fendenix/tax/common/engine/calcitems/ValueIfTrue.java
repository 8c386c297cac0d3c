/*
 * Pops a condition and then a value, and pushes the value when the condition is a Boolean equal to
 * the configured booleanExpression; otherwise it pushes nullified(value). With booleanExpression
 * false, the item passes the value through only on a false condition.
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

public class ValueIfTrue implements CalcItem {

	private boolean booleanExpression;
	
	public ValueIfTrue( boolean booleanExpression ) {
		super();
		this.booleanExpression = booleanExpression;
	}


	public void evaluate( LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey ) {
		Object booleanValue = stack.pop();
		Object value = stack.pop();
		
		// do we have a boolean?
		if( booleanValue instanceof Boolean && ((Boolean)booleanValue).booleanValue() == booleanExpression ) {
			stack.push( value );
		} else {
			stack.push( nullified( value ) );
		}
	}
	

	
	/**
	 * A Number becomes Long 0, a String becomes an empty string, and anything else becomes null.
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
		/**
		 * Copied into every ValueIfTrue this factory creates, so one factory instance fixes the
		 * polarity for all elements it parses.
		 */
		private boolean booleanExpression;
		
		public XMLFactory( boolean booleanExpression ){
			super();
			this.booleanExpression = booleanExpression;
		}
		
		
		public ClassObjectPair parse( Element e, ParserFactory fac ) throws ElementParserException {
			ValueIfTrue v = new ValueIfTrue( booleanExpression );
			return new ClassObjectPair( valueIfTrueClass == null ? ( valueIfTrueClass = loadClass( "ch.fendenix.tax.common.engine.calcitems.ValueIfTrue" ) ) : valueIfTrueClass, v );
		}
	}
	
	
	static Class valueIfTrueClass = null;
	static Class loadClass( String name ){
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException cnfe ) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( cnfe );
		}
	}
}
