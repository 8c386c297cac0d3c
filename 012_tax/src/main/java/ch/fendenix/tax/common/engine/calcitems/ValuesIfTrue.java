/*
 * Pops a condition, a false value and a true value. It pushes the true value when the condition is
 * a Boolean equal to the configured booleanExpression, otherwise the false value, and neither
 * result is altered.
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

public class ValuesIfTrue implements CalcItem {

	private boolean booleanExpression;
	
	public ValuesIfTrue( boolean booleanExpression ) {
		super();
		this.booleanExpression = booleanExpression;
	}


	public void evaluate( LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey ) {
		Object bool = stack.pop();
		Object falseValue = stack.pop();
		// trueValue lies deepest, so callers push it first, then falseValue, then the condition.
		Object trueValue = stack.pop();
		
		// do we have a boolean?
		if( bool instanceof Boolean && ((Boolean)bool).booleanValue() == booleanExpression ) {
			stack.push( trueValue );
		} else {
			stack.push( falseValue );
		}
	}
	
	

	public static class XMLFactory implements ElementParser {
		/**
		 * Handed to every ValuesIfTrue this factory creates.
		 */
		private boolean booleanExpression;
		
		public XMLFactory( boolean booleanExpression ){
			super();
			this.booleanExpression = booleanExpression;
		}
		
		
		public ClassObjectPair parse( Element e, ParserFactory fac ) throws ElementParserException {
			ValuesIfTrue v = new ValuesIfTrue( booleanExpression );
			return new ClassObjectPair( valuesIfTrueClass == null ? ( valuesIfTrueClass = loadClass( "ch.fendenix.tax.common.engine.calcitems.ValuesIfTrue" ) ) : valuesIfTrueClass, v );
		}
	}
	
	
	/**
	 * Cached on the first parse; a missing class is rethrown as NoClassDefFoundError carrying the
	 * ClassNotFoundException as its cause.
	 */
	static Class valuesIfTrueClass = null;
	static Class loadClass( String name ){
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException cnfe ) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( cnfe );
		}
	}
	
}
