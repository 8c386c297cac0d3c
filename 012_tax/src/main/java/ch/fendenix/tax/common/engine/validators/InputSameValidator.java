/*
 * Flags a model item whose value differs from the value of another field in the data model, found
 * by a reference name resolved relative to the item's key. The check passes when either value is
 * null or the two are equal by equals. Otherwise the item gets a warning or error state and the
 * configured message key. The nested XMLFactory takes the reference from the element's children
 * and reads the warning and message attributes, and initializeReferences registers the item as a
 * listener on the other field.
 */
package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.lib.resource.construct.xml.ParserNotRegisteredException;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class InputSameValidator implements Validator {

	private final Reference refOtherField;

	private final boolean warning;

	private final String messageKey;

	public InputSameValidator(Reference refOtherField, boolean warning, String messageKey) {
		this.refOtherField = refOtherField;
		this.warning = warning;
		this.messageKey = messageKey;
	}

	@Override
	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel,
									 @Nonnull LogicModelItem logicModelItem) throws InvalidModelException {
		refOtherField.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Nonnull
	@Override
	public ModelItemDTO validate(@Nonnull ProtectedMap dataModel, @Nonnull String dataModelKey,
								 @Nonnull ModelItemDTO modelItemDTO) {
		// A missing own value skips the check and returns the item unchanged.
		if (modelItemDTO != null && modelItemDTO.getValue() != null) {
			ModelItemDTO midOtherField = dataModel
					.get(EngineUtil.mergeModelKey(refOtherField.getName(), dataModelKey));
			if (midOtherField == null || midOtherField.getValue() == null) {
				return modelItemDTO;
			}
			// Uses equals, so values of different types never match; for example Long 5 and Double
			// 5.0 are treated as different.
			if (modelItemDTO.getValue().equals(midOtherField.getValue())) {
				return modelItemDTO;
			}
			ModelItemDTO result = modelItemDTO;

			// state and message type codes: 2 = warning, 4 = error
			if (warning) {
				// Only the key is attached; no message argument is passed.
				result = result.clone(ModelItemDTO.STATE_WARNING, messageKey, null, MessageItemDTO.TYPE_WARNING);
			} else {
				result = result.clone(ModelItemDTO.STATE_ERROR, messageKey, null, MessageItemDTO.TYPE_ERROR);
			}

			return result;
		}
		return modelItemDTO;
	}

	public static class XMLFactory implements ElementParser {

		@Nonnull
		@Override
		public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory factory)
				throws ElementParserException {
			List<Element> elements = element.getChildren();
			Reference refOtherField = null;
			// Every child must parse to a Reference; when there are several, the last one wins.
			for (Element subElement : elements) {
				try {
					String subElementName = subElement.getName();
					ElementParser parser = factory.getParser(subElementName);
					ClassObjectPair cop = parser.parse(subElement, factory);
					Object ref = cop.getObject();
					if (ref instanceof Reference) {
						refOtherField = (Reference) ref;
					} else {
						throw new ElementParserException("invalid child element type: " + ref);
					}
				} catch (ParserNotRegisteredException pnre) {
					throw new ElementParserException("could not locate parser for " + subElement.getName(), pnre);
				}
			}

			if (refOtherField == null) {
				throw new ElementParserException("InputSameValidator needs Reference to the Object to compare with");
			}

			boolean warning;
			// Only a case-insensitive "true" enables warning mode; absence or any other text gives
			// error mode.
			if (element.getAttribute("warning") != null
					&& element.getAttributeValue("warning").equalsIgnoreCase("true")) {
				warning = true;
			} else {
				warning = false;
			}

			String messageKey = element.getAttributeValue("message");

			InputSameValidator result = new InputSameValidator(refOtherField, warning, messageKey);
			return new ClassObjectPair(InputSameValidator.class, result);
		}

	}

}
