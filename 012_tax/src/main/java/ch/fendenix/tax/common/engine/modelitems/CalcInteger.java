/*
 * Computes an integer-like model value from a stack program of calc items and ignores any value
 * set from outside. During reference setup, each Reference item registers this item as a listener
 * and each ComplexCalcItem wires its own references. A change to a referenced value then reaches
 * dataChanged. dataChanged runs every calc item in list order on one fresh stack, takes the top of
 * the stack as the result, rounds Double or Float results to a Long, and stores it through the
 * inherited setValue. The nested XMLFactory builds the item from an XML element, splitting its
 * children into calc items and validators.
 */
package ch.fendenix.tax.common.engine.modelitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.ComplexCalcItem;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class CalcInteger extends LogicModelItem
{
	/**
	 * Ordered stack program: the items are evaluated in list order, so reordering them changes the
	 * computed result.
	 */
	private List calcItems;
	
	public CalcInteger(String name,
					String persistenceKeyTemplate,
					List calcItems,
					String doImport)
	{
		// No children; the fourth argument makes the item readonly, and readonly-if-transparent is
		// off.
		super(name, null, persistenceKeyTemplate, true, doImport, false);
		this.calcItems = calcItems;
	}
	
	public void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException
	{
		Iterator i = calcItems.iterator();
		while(i.hasNext())
		{
			CalcItem ci = (CalcItem) i.next();
			// Only Reference and ComplexCalcItem entries need wiring; any other calc item type is
			// skipped here.
			if(ci instanceof Reference)
			{
				((Reference)ci).registerListenerOnReference(logicModel, this, false);
			}
			else if(ci instanceof ComplexCalcItem)
			{
				((ComplexCalcItem)ci).initializeReferences(logicModel, this);
			}
		}
	}

	/**
	 * Left empty so that outside writes are dropped; the only write path is the super.setValue
	 * call at the end of dataChanged.
	 */
	public void setValue
	(
		ProtectedMap dataModel,
		String dataModelKey,
		ModelItemDTO modelItemDTO,
		String changedEventsOnlyOutsideOfThisTable
	)
	{
		//the value is calculated; values set from outside are ignored
	}
	
	public void dataChanged
	(
		ProtectedMap dataModel,
		String dataModelKey,
		ModelItemDTO oldValue,
		ModelItemDTO newValue,
		String changedEventsOnlyOutsideOfThisTable//prevent updating table cells from this dataChanged event: setValue: ignore updates for dmk '{tableDmk}.|' and below
	)
	{
		String dmk = EngineUtil.mergeModelKey(getName(), dataModelKey);
		if(changedEventsOnlyOutsideOfThisTable != null)
		{
			// An event that carries a key prefix covering this item's merged key is ignored, so
			// the item is not recomputed from that event.
			if(dmk.startsWith(changedEventsOnlyOutsideOfThisTable))
			{
				return;
			}
		}
		
		// A new stack for each run keeps leftovers from earlier evaluations out of the result.
		FastStack stack = new FastStack();
		Iterator i = calcItems.iterator();
		while(i.hasNext())
		{
			CalcItem ci = (CalcItem) i.next();
			ci.evaluate(dataModel, stack, dataModelKey);
		}
		// An empty stack gives a null value; any values below the top are discarded.
		Object value = stack.size() > 0 ? stack.pop() : null;
		if(value instanceof Double || value instanceof Float)
		{
			// Math.round rounds half up, so 2.5 becomes 3 and -2.5 becomes -2; integer types such
			// as Long skip this branch unchanged.
			long l = java.lang.Math.round((value instanceof Double) ? ((Double)value).doubleValue() : ((Float)value).floatValue());
			value = new Long(l);
		}
		// Stored under the merged key, with the caller's prefix passed on unchanged.
		super.setValue(dataModel, dmk, new ModelItemDTO(value), changedEventsOnlyOutsideOfThisTable);
	}
	
	/**
	 * Parses the XML element into a CalcInteger. Any child that is neither a CalcItem nor a
	 * Validator aborts the parse, and so does an unregistered child tag.
	 */
	public static class XMLFactory implements ElementParser
	{
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException
		{
			List calcItems = new ArrayList();
			List validators = new ArrayList();
			List elements = element.getChildren();
			Iterator i = elements.iterator();
			while(i.hasNext())
			{
				Element subElement = (Element) i.next();
				try
				{
					String subElementName = subElement.getName();
					ElementParser parser = factory.getParser(subElementName);
					ClassObjectPair cop = parser.parse(subElement, factory);
					Object ref = cop.getObject();
					
					if(ref instanceof CalcItem)
					{
						calcItems.add(ref);
					}
					else if(ref instanceof Validator)
					{
						validators.add(ref);
					}
					else
					{
						throw new ElementParserException("invalid child element type: " + ref);
					}
				}
				catch (ParserNotRegisteredException pnre)
				{
					throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
				}
			}
			// The Engine helpers get the element and the validator list before construction, so
			// whatever they add to the list is attached below together with the parsed validators.
			Engine.setMax(element, validators);
			Engine.setMin(element, validators);
			Engine.setMandatory(element, validators);
			Engine.setNotNegative(element, validators);
			
			CalcInteger result = new CalcInteger(
						element.getAttributeValue("name"),
						element.getAttributeValue("pKey"),
						calcItems,
						element.getAttributeValue("import"));
			
			// The constructor takes no validators, so they are attached to the finished item one
			// by one.
			Iterator validatorIterator = validators.iterator();
			while (validatorIterator.hasNext())
			{
				result.addValidator((Validator) validatorIterator.next());
			}
			return new ClassObjectPair(CalcInteger.class, result);
		}
	}

}
