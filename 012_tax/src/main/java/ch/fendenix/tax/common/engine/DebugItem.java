/*
 * Prints engine debugging output to standard out whenever it is evaluated as a CalcItem or run as
 * a Validator, and leaves the data unchanged. validate prints the name of the LogicModelItem
 * stored by initializeReferences, so that call has to come before it. Both paths end by printing
 * the DTO stored under the configured evaluate key, resolved against the current data-model key,
 * if such a key was given. The nested XMLFactory creates an instance from an element's "evaluate"
 * attribute.
 */
package ch.fendenix.tax.common.engine;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Iterator;
import java.util.Map;

import org.jdom.Element;

/**
 * Gibt bei Auswertung und Validierung Debug-Informationen auf der Konsole aus.
 */
public class DebugItem implements CalcItem, Validator
{
	/**
	 * Set only by initializeReferences; null until that call.
	 */
	LogicModelItem lmi = null;
	/**
	 * Relative model key whose DTO is printed after each call; null turns off that extra output.
	 */
	String evaluate = null;

	/**
	 * Konstruktor.
	 * @param	evaluate : Modell-Key, dessen Wert zusätzlich ausgegeben wird (oder null)
	 */
	public DebugItem( String evaluate )
	{
		this.evaluate = evaluate;
	}


	public void evaluate( LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey )
	{
		System.out.println( ">>> DebugItem::evaluate(dataModel, stack, dataModelKey=" + dataModelKey + ")" );
		System.out.print  ( "    stack: " );
		// Prints stack entries in iteration order, comma-separated with no trailing separator; an
		// empty stack leaves only the label on that line.
		Iterator iterator = stack.iterator();
		while( iterator.hasNext() )
		{
			System.out.print( iterator.next() );
			if( iterator.hasNext() )
				System.out.print( ", " );
		}
		System.out.println();
		logicModelItemEvaluation( dataModel, dataModelKey );
	}


	/**
	 * The logicModel map is not used; only the owning item is kept, for its name in validate.
	 */
	public void initializeReferences( Map logicModel, LogicModelItem logicModelItem )
		throws InvalidModelException
	{
		this.lmi = logicModelItem;
	}


	public ModelItemDTO validate( LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO )
	{
		System.out.println( ">>> DebugItem::validate(dataModel, dataModelKey=" + dataModelKey + ", modelItemDTO)" );
		System.out.println( "    LogicModelItem: " + lmi.getName() + " (" + lmi.getClass().getName() + ")" );
		System.out.print  ( "    modelItemDTO: " );
		if( modelItemDTO == null )
			System.out.print( "null" );
		else
			System.out.print( "value=" + modelItemDTO.getValue() + " state=" + modelItemDTO.getState() + " touched=" + modelItemDTO.isTouched() );
		System.out.println();
		logicModelItemEvaluation( dataModel, dataModelKey );
		// Returns the DTO it was given unchanged, null included.
		return modelItemDTO;
	}


	/**
	 * Gibt den Wert des unter evaluate angegebenen Modell-Keys aus.
	 */
	private void logicModelItemEvaluation( LogicModelItem.ProtectedMap dataModel, String dataModelKey )
	{
		if( evaluate != null )
		{
			System.out.print( "    evaluation of " + evaluate + ": " );
			// The evaluate key is combined with dataModelKey through EngineUtil.mergeModelKey
			// before the lookup; an absent entry prints "null".
			ModelItemDTO modelItemDTO = dataModel.get( EngineUtil.mergeModelKey( evaluate, dataModelKey ) );
			if( modelItemDTO == null )
				System.out.print( "null" );
			else
				System.out.print( "value=" + modelItemDTO.getValue() + " state=" + modelItemDTO.getState() + " touched=" + modelItemDTO.isTouched() );
			System.out.println();
		}
	}


	public static class XMLFactory implements ElementParser
	{
		public ClassObjectPair parse( Element element, ParserFactory factory )
			throws ElementParserException
		{
			// A missing "evaluate" attribute gives null, so only the stack or DTO lines are
			// printed.
			return new ClassObjectPair( DebugItem.class, new DebugItem( element.getAttributeValue( "evaluate" ) ) );
		}
	}
}
