package ch.fendenix.tax.common.engine.validators;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * <p>
 * Setzt einen neuen Wert in einem LogicModelItem.
 * </p>
 */
public class CalculateNewValueValidator implements Validator
{
	/**
	 * Postfix-style sequence: references and operators push and pop on a shared stack, so the
	 * order of the array is the order of evaluation.
	 */
	private CalcItem[] calcItems;
	private boolean alwaysTouch = false;

	public CalculateNewValueValidator(CalcItem[] calcItems)
	{
		this.calcItems = calcItems;
	}

	public CalculateNewValueValidator(CalcItem[] calcItems, boolean alwaysTouch)
	{
		this(calcItems);
		this.alwaysTouch = alwaysTouch;
	}// -----------------------------------------------------------------------

	/**
	 * Registriert sich als Listener auf den LogicModelItem, in welches dieser Validator eingebaut
	 * wurde, bei allen LogicModelItems, die in seinen Berechnungen vorkommen.
	 */
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem)
			throws InvalidModelException
	{
		// gehe durch alle Elemente und setze sich als Listener an die Referenzen
		for (int i = 0; i < calcItems.length; i++) {

			// Listener nur registrieren, wenn Element eine Referenz ist
			CalcItem ci = calcItems[i];
			// Only references depend on other model items; constants and operators need no
			// listener.
			if (ci instanceof Reference) {
				Reference ref = (Reference) ci;
				ref.registerListenerOnReference(logicModel, logicModelItem, false);
			}

		}// for
	}// -----------------------------------------------------------------------

	/**
	 * Führt die Berechnung für einen neuen Wert aus und erstellt das ModelItemDTO mit dem Berechneten
	 * Wert.
	 * 
	 * @see ch.fendenix.tax.common.engine.Validator#validate(ch.fendenix.tax.common.engine.LogicModelItem.ProtectedMap, java.lang.String,
	 *      ch.fendenix.tax.common.transfer.dto.ModelItemDTO)
	 */
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO)
	{

		// When the items leave nothing on the stack, or leave null on top, the incoming DTO is
		// returned unchanged.
		ModelItemDTO result = modelItemDTO;

		// Stack fuer alle intermediate-Ergebnisse
		FastStack stack = new FastStack();

		// runtrerloop durch alle Elemente
		for (int i = 0; i < calcItems.length; i++)
		{
			CalcItem ci = calcItems[i];
			// Each evaluation uses dataModelKey so that references inside table rows resolve to
			// the same row.
			ci.evaluate(dataModel, stack, dataModelKey);
		}// for

		// Ergebnis vom Stapel holen
		Object calcItemsResult = null;
		if (stack.size() > 0) {
			// Only the top of the stack is taken as the result; anything still below it is
			// ignored.
			calcItemsResult = stack.pop();
		}

		// neues ModelItemDTO abfuellen
		if (calcItemsResult != null) {
			// The result is a clone carrying the new value rather than a change to the incoming
			// DTO.
			result = result.clone(calcItemsResult);
			// Without alwaysTouch the touched flag is whatever the clone carries over.
			if (alwaysTouch) {
				result.setTouched();
			}
		}

		return result;

	}// -----------------------------------------------------------------------
}
