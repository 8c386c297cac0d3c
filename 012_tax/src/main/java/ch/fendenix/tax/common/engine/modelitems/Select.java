/*
 * Selection model item whose allowed choices come from one or more option item factories. When
 * references are initialized, it checks the factories' localized flags and records whether options
 * are localized. getOptionItems merges the factories' results into a new OptionItemsDTO and, if
 * configured, prepends a blank entry. Both getDefaultValue and the OptionValid validator read
 * their choices from getOptionItems. XMLFactory builds the select from an element, splits its
 * children into option factories and validators, and always adds an OptionValid bound to the new
 * select.
 */
package ch.fendenix.tax.common.engine.modelitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.Engine;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.modelitems.optionitems.TableOptionItem;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class Select extends LogicModelItem implements LogicModelItem.SelectItem
{
	/**
	 * Merge order follows list order; in the non-localized case, a later factory's entry replaces
	 * an earlier one that has the same key.
	 */
	private List optionItemFactories;
	private String defaultOptionName;
	private boolean autoSetDefault;
	private boolean blankItem = false;
	/**
	 * Stays false until additionalInitializeReferences runs, so getOptionItems depends on
	 * references having been initialized first.
	 */
	private boolean localized = false; //true means: option items have key/value Map
	private boolean hasInitialGreenState;
	
	public Select(String name,
				  String persistenceKeyTemplate,
				  List optionItemFactories,
				  boolean readonly,
				  String importPrevious,
				  boolean autoSetDefault,
				  boolean blankItem,
				  String defaultOptionName,
				  boolean hasInitialGreenState,
				  boolean readonlyIfTransparent)
	{
		super(name, null, persistenceKeyTemplate, readonly, importPrevious, readonlyIfTransparent);//no children
		this.optionItemFactories = optionItemFactories;
		this.autoSetDefault = autoSetDefault;
		this.blankItem = blankItem;
		this.defaultOptionName = defaultOptionName;
		this.hasInitialGreenState = hasInitialGreenState;
	}
	
	public void additionalInitializeReferences(Map<String, LogicModelItem> logicModel) throws InvalidModelException
	{
		super.additionalInitializeReferences(logicModel);
		// A null flag means no factory has been seen yet; the first factory fixes the expected
		// localized flag.
		Boolean localizedFlag = null;
		Iterator i = optionItemFactories.iterator();
		while(i.hasNext())
		{
			OptionItemFactory oif = (OptionItemFactory) i.next();
			oif.additionalInitializeReferences(logicModel, this);
			if(localizedFlag == null)
			{
				localizedFlag = oif.hasLocalizedOptions();
			}
			else
			{
				// Throws when a later factory reports localized options while the first factory
				// reported non-localized ones.
				if(oif.hasLocalizedOptions() && !localizedFlag.booleanValue())
				{
					throw new InvalidModelException(getName() + ": mixed localized and not localized options are not allowed");
				}
			}
		}
		// With no factories, localized keeps its field default of false.
		if(localizedFlag != null)
		{
			localized = localizedFlag.booleanValue();
		}
	}
	
	public OptionItemsDTO getOptionItems(ProtectedMap dataModel, String dataModelKey)
	{
		try
		{
			// Remains null until the first factory that returns a non-null item map; that
			// factory's map becomes the base copy.
			OptionItemsDTO allOptionItems = null;
			Iterator iter = optionItemFactories.iterator();
			while (iter.hasNext())
			{
				OptionItemFactory factory = (OptionItemFactory) iter.next();
				OptionItemsDTO options = factory.getOptionItems(dataModel, dataModelKey);
				if (options != null && options.getOptionItems() != null)
				{
					if (allOptionItems == null)
					{
						// In the localized case, each outer key maps to an inner map. Both levels
						// are copied, because the merge below calls putAll on the inner maps and
						// would otherwise change the factory's own maps.
						if(localized)
						{
							//copy the inner maps so later changes don't alter the options object
							allOptionItems = new OptionItemsDTO(localized, new LinkedHashMap());
							Iterator i = options.getOptionItems().entrySet().iterator();
							while(i.hasNext())
							{
								Map.Entry me = (Map.Entry) i.next();
								allOptionItems.getOptionItems().put(me.getKey(), new LinkedHashMap((Map) me.getValue()));
							}
						}
						else
						{
							//create shallow copy so later changes don't alter the options object
							allOptionItems = new OptionItemsDTO(localized, new LinkedHashMap(options.getOptionItems()));
						}
					}
					else
					{
						if(localized)
						{
							// Only outer keys from the first contributing factory are kept.
							// Example: a first map {de:{a}, fr:{a}} merged with {de:{b}, it:{b}}
							// gives {de:{a,b}, fr:{a}}; the key it is dropped, and b replaces any
							// inner entry with the same key.
							Iterator i = allOptionItems.getOptionItems().entrySet().iterator();
							//the tricky part: insert localized string that correspond to language
							while(i.hasNext())
							{
								Map.Entry me = (Map.Entry) i.next();
								Object o = options.getOptionItems().get(me.getKey());
								if(o instanceof Map && me.getValue() instanceof Map)
								{
									((Map)me.getValue()).putAll((Map)o);
								}
							}
						}
						else
						{
							// New keys are appended at the end; keys already present keep their
							// position, because LinkedHashMap keeps insertion order when a value
							// is replaced.
							allOptionItems.getOptionItems().putAll(options.getOptionItems());
						}
					} 
				}
			}
			
			// The blank entry has key null, an empty value and a label key, so it sorts before
			// every real option.
			if(blankItem)//add blank item if requested
			{
				//prepend the blank item: build a new map and add the items of the dto at the end
				LinkedHashMap lhm = new LinkedHashMap();
				lhm.put(null, new OptionItemDTO(null, "", "label.empty.selection", true));
				if(allOptionItems == null)
				{
					// With no options from any factory, the result holds only the blank entry and
					// is marked non-localized.
					allOptionItems = new OptionItemsDTO(false, lhm);
				}
				else
				{
					if(allOptionItems.isLocalized())
					{
						Iterator i = allOptionItems.getOptionItems().entrySet().iterator();
						while(i.hasNext())
						{
							Map.Entry me = (Map.Entry) i.next();
							if(me.getValue() instanceof Map)
							{
								// LinkedHashMap cannot insert at the front, so each inner map is
								// copied, cleared, given the blank entry, and refilled. All inner
								// maps share the same blank OptionItemDTO object.
								Map m = new LinkedHashMap((Map)me.getValue());
								((Map)me.getValue()).clear();
								((Map)me.getValue()).putAll(lhm);
								((Map)me.getValue()).putAll(m);
							}
						}
					}
					else		
					{
						// Blank entry first, then the merged options in their existing order,
						// wrapped in a new DTO.
						lhm.putAll(allOptionItems.getOptionItems());
						allOptionItems = new OptionItemsDTO(false, lhm);
					}
				}
			}
			
			// Can be null when no factory returned items and no blank item was requested.
			return allOptionItems;
		}
		catch (RuntimeException re)
		{
			// Wraps runtime failures so the message names the data model key of the select
			// involved.
			throw new RuntimeException("OptionItems creation failed for select with dmk=" + dataModelKey, re);
		}
	}
	
	protected ModelItemDTO getDefaultValue(ProtectedMap dataModel, String dataModelKey)
	{
		// Neither option is configured, so the call returns without building any option items.
		if(!autoSetDefault && defaultOptionName == null)
		{
			return null;
		}
		OptionItemsDTO oisDTO = getOptionItems(dataModel, dataModelKey);

		// An auto default applies only when exactly one option key exists; that option's value is
		// returned already marked as touched.
		if(oisDTO != null && oisDTO.getOptionKeys() != null && oisDTO.getOptionKeys().size() == 1  && autoSetDefault)
		{
			Object key = oisDTO.getOptionKeys().iterator().next();
			OptionItemDTO oiDTO = oisDTO.get(key);
			ModelItemDTO result = new ModelItemDTO(oiDTO.getValue());
			result.setTouched();
			return result;
		}
		
		if(defaultOptionName != null && oisDTO != null)
		{
			// The named default is looked up by option key; if no option has that key, the method
			// falls through and returns null.
			OptionItemDTO option = getOptionItems(dataModel, dataModelKey).get(defaultOptionName);
			if(option != null)
			{
				return new ModelItemDTO(option.getValue());
			}
		}
		
		return null;
	}
	
	/**
	 * True if this select is configured to start in the green state.
	 */
	protected boolean hasAnInitialGreenState()
	{
		// The configured flag takes precedence; otherwise the inherited rule decides.
		if(hasInitialGreenState)
		{
			return true;
		}
		return super.hasAnInitialGreenState();
	}
	
	/**
	 * Checks that a non-null value is still among the current option keys. If it is not, the
	 * validator returns a clone with a null value, the missing-value state, an error key and the
	 * old value for the message.
	 */
	public static class OptionValid implements Validator
	{
		private Select select;
		public static final String defaultErrorKey = "error.invalid.select.option";
		public OptionValid(Select select)
		{
			this.select = select;
		}
		
		/**
		 * Needs no references, since it reads its options directly from the bound select.
		 */
		public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException
		{
		}
		
		public ModelItemDTO validate(ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO)
		{
			ModelItemDTO result = modelItemDTO;
			// A null value passes this check unchanged.
			if (result.getValue() == null)
			{
				return result;
			}
			OptionItemsDTO items = select.getOptionItems(dataModel, dataModelKey);
			// The value is compared in its string form against the option keys, which are rebuilt
			// on each call, so a value dropped from a factory's options fails the next validation.
			if (items != null && items.getOptionKeys().contains(result.getValue().toString()))
			{
				return result;
			}
			// the cleared select waits for a new choice: state "missing value", the error message says why
			return result.clone
			(
				null,
				ModelItemDTO.STATE_MISSINGVALUE,
				defaultErrorKey,
				result.getValue(),
				MessageItemDTO.TYPE_ERROR
			);
		}
	}
	
	/**
	 * Source of options for a Select. getOptionItems may return null or a DTO with a null map, and
	 * the merge in Select skips both.
	 */
	public static interface OptionItemFactory
	{
		public OptionItemsDTO getOptionItems(ProtectedMap dataModel, String dataModelKey);

		public void additionalInitializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem) throws InvalidModelException;

		public boolean hasLocalizedOptions();
	}

	/**
	 * True as soon as any factory is a TableOptionItem; false when there are no factories.
	 */
	public boolean hasTableOption()
	{
		Iterator iter = optionItemFactories.iterator();
		while (iter.hasNext())
		{
			Object factory = iter.next();
			boolean result = factory instanceof TableOptionItem;
			if(result)
			{
				return true;
			}
		}
		return false;
	}
	
	public static class XMLFactory implements ElementParser
	{
		/**
		 * Parses the element into a Select. An unknown child tag or a child that is neither an
		 * option factory nor a validator aborts the parse with an ElementParserException.
		 */
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException
		{
			/*
			 * Children: OptionItemFactories and Validators
			 */
			List optionItems = new ArrayList();
			List validators = new ArrayList();
			List elements = element.getChildren();
			Iterator i = elements.iterator();
			while (i.hasNext())
			{
				Element subElement = (Element) i.next();
				try
				{
					String subElementName = subElement.getName();
					ElementParser parser = factory.getParser(subElementName);
					ClassObjectPair cop = parser.parse(subElement, factory);
					Object ref = cop.getObject();
					
					if (ref instanceof OptionItemFactory)
					{
						optionItems.add(ref);
					}
					else if (ref instanceof Validator)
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
			
			// Of the Engine helpers, only the mandatory one is applied to a select.
			Engine.setMandatory(element, validators);
			
			String defaultValue = null;
			if(element.getAttribute("default") != null)
			{
				defaultValue = element.getAttributeValue("default");
			}
			
			Select result = new Select(element.getAttributeValue("name"),
								element.getAttributeValue("pKey"),
								optionItems,
								Boolean.valueOf(element.getAttributeValue("readonly")).booleanValue(),
								element.getAttributeValue("import"),
								Boolean.valueOf(element.getAttributeValue("auto-set-default")).booleanValue(),
								Boolean.valueOf(element.getAttributeValue("blank-item")).booleanValue(),
								defaultValue,
								Boolean.valueOf(element.getAttributeValue("has-initial-green-state")).booleanValue(),
								Boolean.valueOf(element.getAttributeValue("readonly-if-transparent")).booleanValue());

			// Every parsed select gets an OptionValid bound to itself, added after the validators
			// parsed from the element.
			OptionValid ov = new OptionValid(result);
			validators.add(ov);
			
			Iterator validatorIterator = validators.iterator();
			while (validatorIterator.hasNext())
			{
				result.addValidator((Validator) validatorIterator.next());
			}
			return new ClassObjectPair(Select.class, result);
		}
	}
}
