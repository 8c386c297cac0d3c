package ch.fendenix.tax.common.engine.util;

import java.math.BigDecimal;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Null-aware comparison of model values that yields a nullable Boolean for rule evaluation.
 */
public final class CompareUtil {

	public enum Operator {
		GREATER, GREATER_OR_EQUAL, SMALLER, SMALLER_OR_EQUAL, EQUAL, NOT_EQUAL
	}

	private CompareUtil() {
		// avoid instantiation
	}

	/**
	 * Compares two data values based on the given operator with an optional
	 * case that we want to convert {@code null} values to zero.
	 * <p/>
	 * If the zero conversion is not enabled and one of the two values is null,
	 * then we simply return {@code null} here since we cannot represent the
	 * comparison result anyway.
	 *
	 * @param operator     The comparison operator to use.
	 * @param lhs          The left-hand side of the comparison.
	 * @param rhs          The right-hand side of the comparison.
	 * @param nullAsZero   Whether or not we consider all {@code null} values
	 *                     as comparable to zero.
	 * @return The result of the comparison, if available.
	 * @throws NullPointerException If the given operator is {@code null}.
	 */
	@Nullable
	public static Boolean compare(@Nonnull Operator operator, @Nullable Object lhs, @Nullable Object rhs, boolean nullAsZero) {
		if (operator == null) {
			throw new NullPointerException("Operator cannot be null");
		}

		// map null values to zeros if needed
		if (nullAsZero) {
			if (lhs == null) {
				// Integer zero; it falls into the Number branch below unless the other side is a
				// non-Number Comparable, in which case compareTo throws and an
				// IllegalArgumentException results.
				lhs = 0;
			}
			if (rhs == null) {
				rhs = 0;
			}
		} else if (lhs == null || rhs == null) {
			// Null means the result is unknown, not false; callers must handle a null Boolean.
			return null;
		}

		int result;
		// BigDecimal compareTo ignores scale, so 1.0 equals 1.00.
		if (lhs instanceof BigDecimal && rhs instanceof BigDecimal) {
			// exact comparison for BigDecimal values
			result = ((BigDecimal) lhs).compareTo((BigDecimal) rhs);
		} else if (lhs instanceof Number && rhs instanceof Number) {
			// Mixed numeric types are compared as double, so precision may be lost for large longs
			// or BigDecimals, but Integer 0 versus BigDecimal 0.00 compares equal.
			result = Double.compare(((Number) lhs).doubleValue(), ((Number) rhs).doubleValue());
		} else if (lhs instanceof Comparable && rhs instanceof Comparable) {
			@SuppressWarnings("unchecked")
			Comparable<Object> lhsComp = (Comparable<Object>) lhs;
			@SuppressWarnings("unchecked")
			Comparable<Object> rhsComp = (Comparable<Object>) rhs;

			try {
				// Mismatched types such as String against Date fail inside compareTo; that failure
				// is rethrown as an argument error.
				result = lhsComp.compareTo(rhsComp);
			} catch (ClassCastException cce) {
				throw new IllegalArgumentException("Incompatible types for values "
						+ lhs + '/' + rhs + " = " + lhs.getClass() + '/' + rhs.getClass(), cce);
			}
		} else {
			throw new IllegalArgumentException("Both side of the comparison must be comparable");
		}

		switch (operator) {
			case GREATER:
				return result > 0;
			case GREATER_OR_EQUAL:
				return result >= 0;
			case SMALLER:
				return result < 0;
			case SMALLER_OR_EQUAL:
				return result <= 0;
			case EQUAL:
				return result == 0;
			case NOT_EQUAL:
				return result != 0;
			default:
				throw new AssertionError("Unreachable code path.");
		}
	}
}
