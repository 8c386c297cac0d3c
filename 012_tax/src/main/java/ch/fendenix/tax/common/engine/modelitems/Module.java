/*
 * Container model item that groups child model items under a title and carries flags for
 * transparency and disabling, which callers read through getters. XMLFactory parses the element's
 * children into child model items and validators, reads the flags from attributes, and attaches
 * the validators after construction. State change events are passed on to dataChanged only when
 * listenToStateEvents is set; otherwise they are dropped. The longer constructor accepts three
 * extra flags and discards them, delegating to the twelve-argument form.
 */
package ch.fendenix.tax.common.engine.modelitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class Module extends LogicModelItem implements LogicModelItem.ModuleItem
{
	private String title;
	/**
	 * Defaults to true in XMLFactory when the is-state-important attribute is absent.
	 */
	private boolean importantState;
	
	private boolean transparentIfNotReleasable;
	private boolean transparentIfNotReleased;
	private boolean transparentIfReleased;
	private boolean disabledIfCd;
	private boolean disabledIfOnline;
	/**
	 * Has no getter; it is read only by stateChanged to decide whether state events are treated as
	 * data changes.
	 */
	private boolean listenToStateEvents;
	
	public Module
	(
		String name,
		String title,
		List children,
		String persistenceKeyTemplate,
		boolean importantState,
		boolean transparentIfNotReleasable,
		boolean transparentIfNotReleased,
		boolean transparentIfReleased,
		boolean disabledIfCd,
		boolean disabledIfOnline,
		boolean listenToStateEvents,
		boolean readonlyIfTransparent
	)
	{
		// A module is never readonly itself, and its import flag is fixed to the string "false";
		// only readonlyIfTransparent comes from the caller.
		super(name, children, persistenceKeyTemplate, false, "false", readonlyIfTransparent);
		this.title = title;
		this.importantState = importantState;
		this.transparentIfNotReleasable = transparentIfNotReleasable;
		this.transparentIfNotReleased = transparentIfNotReleased;
		this.transparentIfReleased = transparentIfReleased;
		this.disabledIfCd = disabledIfCd;
		this.disabledIfOnline = disabledIfOnline;
		this.listenToStateEvents = listenToStateEvents;
	}

	/**
	 * The newer form of the constructor; this engine doesn't use the barcode, transparent if
	 * receipted (online) and last flags.
	 */
	public Module
	(
		String name,
		String title,
		List children,
		String persistenceKeyTemplate,
		boolean importantState,
		boolean transparentIfNotReleasable,
		boolean transparentIfNotReleased,
		boolean transparentIfReleased,
		boolean disabledIfCd,
		boolean disabledIfOnline,
		boolean listenToStateEvents,
		boolean readonlyIfTransparent,
		boolean barcode,
		boolean transparentIfReceipted,
		boolean unused
	)
	{
		// Delegating keeps all field assignments in the twelve-argument constructor, so a new
		// field needs to be set in one place only.
		this(name, title, children, persistenceKeyTemplate, importantState, transparentIfNotReleasable,
			transparentIfNotReleased, transparentIfReleased, disabledIfCd, disabledIfOnline, listenToStateEvents,
			readonlyIfTransparent);
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public boolean isImportantState()
	{
		return importantState;
	}
	
	public boolean isTransparentIfNotReleasable()
	{
		return transparentIfNotReleasable;
	}

	public boolean isTransparentIfNotReleased()
	{
		return transparentIfNotReleased;
	}

	public boolean isTransparentIfReleased()
	{
		return transparentIfReleased;
	}
	
	public boolean isDisabledIfCd()
	{
		return disabledIfCd;
	}

	public boolean isDisabledIfOnline()
	{
		return disabledIfOnline;
	}
	
	/**
	 * With listening on, a state change is handled exactly like a data change with the same
	 * arguments; with it off, the event has no effect here.
	 */
	public void stateChanged(ProtectedMap dataModel, String dataModelKey, ModelItemDTO oldValue, ModelItemDTO newValue, String changedEventsOnlyOutsideOfThisTable)
	{
		if(listenToStateEvents)
		{
			dataChanged(dataModel, dataModelKey, oldValue, newValue, changedEventsOnlyOutsideOfThisTable);
		}
	}
	
	public static class XMLFactory implements ElementParser
	{
		public ClassObjectPair parse(Element element, ParserFactory factory) throws ElementParserException
		{
			/*
			 * Children: subclasses of LogicModelItem and Validators
			 */
			List elements = element.getChildren();
			
			// With no child elements, the children list stays null and the loop below never runs,
			// so add is never called on null; the null is passed to super as the children, as leaf
			// items do.
			List childItems = (elements.size()>0 ? new ArrayList() : null);
			List validators = new ArrayList();
			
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
					
					// LogicModelItem is tested first, so an object that is both a model item and a
					// validator becomes a child.
					if (ref instanceof LogicModelItem)
					{
						childItems.add(ref);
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
			
			// Boolean.valueOf treats any text other than a case-insensitive "true" as false, so an
			// attribute set to "yes" turns the state off, while a missing attribute keeps the
			// default true.
			boolean importantState = true;
			if(element.getAttribute("is-state-important") != null)
			{
				importantState = Boolean.valueOf(element.getAttributeValue("is-state-important")).booleanValue();
			}
			
			// The title falls back to the name. Each flag attribute that is missing yields null,
			// and Boolean.valueOf(null) is false, so every flag here defaults to off.
			Module result = new Module(
						element.getAttributeValue("name"),
						element.getAttributeValue("title") == null ? element.getAttributeValue("name") : element.getAttributeValue("title"),
						childItems,
						element.getAttributeValue("pKey"),
						importantState,
						Boolean.valueOf(element.getAttributeValue("transparent-if-not-releasable")).booleanValue(),
						Boolean.valueOf(element.getAttributeValue("transparent-if-not-released")).booleanValue(),
						Boolean.valueOf(element.getAttributeValue("transparent-if-released")).booleanValue(),
						Boolean.valueOf(element.getAttributeValue("disabled-if-cd")).booleanValue(),
						Boolean.valueOf(element.getAttributeValue("disabled-if-online")).booleanValue(),
						Boolean.valueOf(element.getAttributeValue("listen-to-state-events")).booleanValue(),
						Boolean.valueOf(element.getAttributeValue("readonly-if-transparent")).booleanValue());
			
			// Validators are attached after construction, because the constructor does not accept
			// them.
			Iterator validatorIterator = validators.iterator();
			while (validatorIterator.hasNext())
			{
				result.addValidator((Validator) validatorIterator.next());
			}
			
			return new ClassObjectPair(Module.class, result);
		}
	}
}
