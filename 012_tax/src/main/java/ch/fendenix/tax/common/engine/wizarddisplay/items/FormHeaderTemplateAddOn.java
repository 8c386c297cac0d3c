/*
 * Builds the header add-on of a wizard form from an XML element and turns it into a DTO at display
 * time. The nested parser reads either a `ref` to a logic model item or a `name` used as a
 * translation key, and picks the resolver method. `additionalInitializeWizardDisplayModel` must
 * run before `getFormInfo` so the referenced item is resolved. Then `getFormInfo` reads that
 * item's value from the data model, or passes the translation key on as the value.
 */
package ch.fendenix.tax.common.engine.wizarddisplay.items;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.engine.wizarddisplay.WizardDisplayModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemsDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO.FormHeaderTemplateAddOnDTO;
import ch.fendenix.tax.common.transfer.dto.convert.TranslatedLabelConverter;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class FormHeaderTemplateAddOn extends WizardDisplayModelItem
{

	/**
	 * Passed unchanged into the DTO; the parser picks TRANSLATE whenever a `name` attribute is
	 * present.
	 */
	public enum ResolverMethod
	{
		DIRECT,
        TRANSLATE
	}

    /**
     * Set only during initialization; it stays null for name-only add-ons, so `getFormInfo`
     * fetches no option items for them.
     */
    private LogicModelItem refModelItem;

    private final TranslatedLabelConverter rendererValidator = new TranslatedLabelConverter();

    private final ResolverMethod resolverMethod;
	private final String logicModelItemName;
	private final String translationKey;

	public FormHeaderTemplateAddOn(ResolverMethod resolverMethod_, String logicModelItemName_,
		String translationKey_)
	{
		resolverMethod = resolverMethod_;
		logicModelItemName = logicModelItemName_;
		translationKey = translationKey_;
	}

	@Override
	public List<WizardDisplayModelItem> getChildren()
	{
		// A header add-on is a leaf and has no child display items.
		return null;
	}

    @Override
    public void additionalInitializeWizardDisplayModel(Map<String, LogicModelItem> logicModelItems)
        throws InvalidModelException
    {
        // A null item name marks a name-only add-on that carries just a translation key.
        if (logicModelItemName == null)
        {
            return;
        }
        // A `ref` to an unknown item fails model initialization here rather than showing an empty
        // header later.
        if (logicModelItems.get(logicModelItemName) == null)
        {
            throw new InvalidModelException("invalid value-reference in item: " + logicModelItemName);
        }
        refModelItem = logicModelItems.get(logicModelItemName);
    }

	@Override
	public FormHeaderTemplateAddOnDTO getFormInfo(ProtectedMap dataModel, String key)
	{
		Object value = null;
        OptionItemsDTO optionItems = null;

		if (logicModelItemName != null)
		{
            // The instance key is merged into the item name, so one add-on definition reads
            // separate values for each repeated form instance.
            ModelItemDTO dto = dataModel.get(EngineUtil.mergeModelKey(logicModelItemName, key));

            // Option items are fetched only for a select item that has data under the merged key.
            if (dto != null && refModelItem instanceof LogicModelItem.SelectItem)
            {
                optionItems = ((LogicModelItem.SelectItem)refModelItem)
                    .getOptionItems(dataModel, EngineUtil.mergeModelKey(logicModelItemName, key));
            }

            if (dto != null)
            {
				// A stored null becomes "", while a missing entry leaves the value null, so the
				// DTO can tell "present but empty" from "absent".
				if (dto.getValue() == null)
				{
					value = "";
				}
				else
				{
					value = dto.getValue();
				}
			}
		}
		else
		{
			value = translationKey;
		}

		return new FormHeaderTemplateAddOnDTO(resolverMethod, value, rendererValidator, optionItems);
	}

	public static class XMLFactory implements ElementParser
	{

		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory factory)
			throws ElementParserException
		{
			ResolverMethod method = ResolverMethod.DIRECT;
			List<Element> elements = element.getChildren();
			// At most one child element is tolerated, and that child is not read.
			if (elements.size() > 1)
			{
				throw new ElementParserException("invalid child element in: " + element);
			}

			String refItemName = element.getAttributeValue("ref");
			String propertyName = element.getAttributeValue("name");
			String methodName = element.getAttributeValue("method");

			// Only both being non-empty is rejected; an empty `name` beside a `ref` passes and
			// still selects TRANSLATE below.
			if (refItemName != null && !"".equals(refItemName)
				&& propertyName != null && !"".equals(propertyName))
			{
				throw new ElementParserException("Either property 'ref' or 'name' allowed");
			}

			if (propertyName != null)
			{
                method = ResolverMethod.TRANSLATE;
            }
			else
			{
				try
				{
					// `valueOf` throws for a missing or unknown `method` attribute, and the catch
					// below reports both cases as not allowed.
					method = ResolverMethod.valueOf(methodName);
					// Default Translate
					if (method == null)
					{
                        method = ResolverMethod.TRANSLATE;
                    }
				}
				catch (Exception e)
				{
					throw new ElementParserException("method not allowed: " + methodName);
				}
            }

			return new ClassObjectPair(FormHeaderTemplateAddOn.class,
				new FormHeaderTemplateAddOn(method, refItemName, propertyName));
		}
	}
}
