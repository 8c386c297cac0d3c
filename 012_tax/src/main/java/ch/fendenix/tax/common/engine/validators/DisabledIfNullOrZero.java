/*
 * Marks a model item disabled when its value is absent or truncates to zero, and otherwise returns
 * the item unchanged. It depends on no other item, so reference setup does nothing and the
 * preselection hooks report no reference and a false expression. The nested parser builds an
 * instance without reading any element attributes.
 */
package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.PreselectionValidator;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import javax.annotation.Nonnull;

public class DisabledIfNullOrZero implements Validator, PreselectionValidator {

	@Override
	@Nonnull
	public ModelItemDTO validate(
		@Nonnull LogicModelItem.ProtectedMap dataModel,
		@Nonnull String dataModelKey,
		@Nonnull ModelItemDTO modelItemDTO) {
		ModelItemDTO result = modelItemDTO;
		Object value = result.getValue();

		// The value must be null or a Number; intValue truncates, so 0.7 or -0.4 count as zero and
		// disable the item, while 1.0 does not.
		if (value == null || ((Number) value).intValue() == 0) {
			// 12: disabled state
			result = result.clone(ModelItemDTO.STATE_DISABLED);
		}
		return result;
	}

	@Override
	public Reference getPreselectItemReference() {
		return null;
	}

	@Override
	public boolean getBooleanExpression() {
		return false;
	}

	@Override
	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull LogicModelItem logicModelItem)
		throws InvalidModelException {
	}

	public static class XMLFactory implements ElementParser {

		@Override
		@Nonnull
		public ClassObjectPair parse(
			@Nonnull Element element,
			@Nonnull ParserFactory factory)
			throws ElementParserException {
			// The element is not read, so the validator takes no configuration.
			DisabledIfNullOrZero result = new DisabledIfNullOrZero();
			return new ClassObjectPair(DisabledIfNullOrZero.class, result);
		}
	}
}
