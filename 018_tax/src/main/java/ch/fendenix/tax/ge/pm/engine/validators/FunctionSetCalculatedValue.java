package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class calculates a value of a current Item (e.g. Amortissements
 * Capital Social) based on an operation of different ModelItems (e.g.
 * Capital Social Année N *(-1)).
 * <p>
 * In the validate method the Value is set to the result of the incoming Operation (Operators and References)
 * <p>
 * The class needs an Array of Objects of type Operator and Reference as given parameter
 */
public class FunctionSetCalculatedValue implements Validator {
	/**
	 * The Array of all Objects which will be calculated in the Function
	 */
	private final List<Object> calcItems = new ArrayList<>();

	/**
	 * The constructor needs all used Items and Operators
	 *
	 * @param calcItemArray Arrays of Operators and Reference which needs to be calculated
	 */
	public FunctionSetCalculatedValue(Object[] calcItemArray) {
		// Elements that are not CalcItem are dropped silently, so operators and references must
		// implement CalcItem to count.
		for (Object o : calcItemArray) {
			if (o instanceof CalcItem) {
				calcItems.add(o);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem)
		throws InvalidModelException {
		// Every reference registers without firing, so the result is recalculated only when this
		// item is validated.
		for (Object anArray : calcItems) {
			CalcItem ci = (CalcItem) (anArray);
			if (ci instanceof Reference) {
				((Reference) ci).registerListenerOnReference(logicModel, logicModelItem, false);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Set the current ModelItem Value to the given result of the operation. All items are evaluated on a stack;
	 * the top of the stack is the result (or null if the stack is empty).
	 */
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		// A new stack per call, so results never leak between validations; items run in
		// constructor order, like postfix notation, e.g. A, B, plus leaves A+B on top.
		FastStack stack = new FastStack();
		for (Object item : calcItems) {
			((CalcItem) item).evaluate(dataModel, stack, dataModelKey);
		}
		// Only the top is used; leftover values below are ignored, and an empty list gives a null
		// value.
		Object value = stack.size() > 0 ? stack.pop() : null;
		return modelItemDTO.clone(value);
	}
}
