package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.util.CompareUtil;

/**
 * Base class for calc items comparing two values.
 */
public abstract class AbstractCompare implements CalcItem {

	private final boolean nullAsZero;

	/**
	 * @param nullAsZero if true compare null value as zero
	 */
	public AbstractCompare(boolean nullAsZero) {
		this.nullAsZero = nullAsZero;
	}

	/**
	 * Null handling is fixed per instance. When nullAsZero is set, a null operand compares as
	 * zero, so subclasses only choose the operator.
	 */
	protected final Boolean compare(CompareUtil.Operator operator, Object lhs, Object rhs) {
		if (operator == null) {
			throw new NullPointerException("Operator cannot be null.");
		}

		return CompareUtil.compare(operator, lhs, rhs, nullAsZero);
	}

}
