/*
 * Validator whose validate returns its input DTO unchanged. Its only effect is in
 * initializeReferences, which registers the validated item as a listener on steuerjahrRef and
 * commandItemRef. The DataResource argument is accepted by the constructor and not kept.
 */
package ch.fendenix.tax.ge.pp.engine.validators;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import javax.annotation.Nonnull;

public class VerifyValorNumber implements Validator {
	/**
	 * Public command string "doSearch".
	 */
	public static final String DO_VALOR_SEARCH_CMD = "doSearch";
	private final Reference steuerjahrRef;
	private final Reference commandItemRef;

	public VerifyValorNumber(
			DataResource dataResource,
			Reference steuerjahrRef,
			Reference commandItemRef) {

		this.steuerjahrRef = steuerjahrRef;
		this.commandItemRef = commandItemRef;
	}

	@Override
	public void initializeReferences(
			@Nonnull Map<String, LogicModelItem> logicModel,
			@Nonnull LogicModelItem logicModelItem) throws InvalidModelException {
		// Both references must be non-null here, or registration throws NullPointerException.
		steuerjahrRef.registerListenerOnReference(logicModel, logicModelItem, false);
		commandItemRef.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Nonnull
	@Override
	public ModelItemDTO validate(
			@Nonnull LogicModelItem.ProtectedMap dataModel,
			@Nonnull String dataModelKey,
			@Nonnull ModelItemDTO modelItemDTO) {
		// The DTO is returned as is: no state, message or value is changed.
		return modelItemDTO;
	}

}
