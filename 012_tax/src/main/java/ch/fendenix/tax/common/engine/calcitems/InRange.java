package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.CompareUtil;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.math.BigDecimal;

import javax.annotation.Nonnull;

/**
 * Returns true if the argument lies between the lower and the upper limit. The lower limit is either fixed by the instance or it is taken
 * from the stack (in which case it immediately preceeds the argument in the stack). Same holds for the upper limit. If a limit taken
 * from the stack is null, null is pushed as result.
 */
public class InRange extends AbstractCompare {
	/**
	 * Substituted for a null argument when nullAsZero is set.
	 */
	private static final Integer ZERO = 0;

	private final Object lowerLimit;

	private final boolean lowerLimitInclusive;

	private final Object upperLimit;

	private final boolean upperLimitInclusive;

	private final boolean lhsNullAsZero;


	/**
	 * Constructs a new InRange instance.
	 *
	 * @param lowerLimit          is the lower limit of the range.
	 * @param lowerLimitInclusive tells if the lower limit is included in the comparison
	 * @param upperLimit          is the upper limit of the range.
	 * @param upperLimitInclusive tells if the upper limit is included in the comparison
	 * @param lhsNullAsZero       if set then the argument is taken as zero if its value is null
	 */
	public InRange(final Object lowerLimit, final boolean lowerLimitInclusive, final Object upperLimit,
		final boolean upperLimitInclusive,
		final boolean lhsNullAsZero) {
		// nullAsZero is off in the superclass; null handling for the argument is done here through
		// lhsNullAsZero.
		super(false);
		this.lowerLimit = lowerLimit;
		this.lowerLimitInclusive = lowerLimitInclusive;
		this.upperLimit = upperLimit;
		this.upperLimitInclusive = upperLimitInclusive;
		this.lhsNullAsZero = lhsNullAsZero;
	}

	/**
	 * Compares the argument with the fixed lower and upper limit or with the two preceeding values in the stack. Any limit that is not
	 * fixed is taken from the stack.
	 */
	@Override
	public void evaluate(final LogicModelItem.ProtectedMap dataModel, final FastStack stack, final String dataModelKey) {
		Object lowerRhs = null;
		Object upperRhs = null;
		Object lhs = null;

		// Pop order matters: the lower limit is taken first when not fixed, then the upper, then
		// the argument, so the stack must hold argument, upper and lower from bottom to top.
		if (null != this.lowerLimit) {
			lowerRhs = this.lowerLimit;
		} else {
			lowerRhs = stack.pop();
		}

		if (null != this.upperLimit) {
			upperRhs = this.upperLimit;
		} else {
			upperRhs = stack.pop();
		}
		// The argument is popped even when a limit is null, so the stack depth is the same on
		// every path.
		lhs = stack.pop();

		if (lowerRhs == null || upperRhs == null) {
			stack.push(null);
			return;
		}

		// lhs == upperLimit || lhs == lowerLimit is allowed
		if (!compare(CompareUtil.Operator.SMALLER_OR_EQUAL, lowerRhs, upperRhs)) {
			throw new IllegalArgumentException("Lower limit must always be smaller or equal to the upper limit.");
		}

		// treat null as 0
		if (null == lhs) {
			if (!this.lhsNullAsZero) {
				// treat null as null
				stack.push(null);
				return;
			} else {
				lhs = ZERO;
			}
		}

		// Each bound check may return null, which is passed on as null instead of being read as
		// false.
		Boolean inLowerLimit = compare(this.lowerLimitInclusive ? CompareUtil.Operator.GREATER_OR_EQUAL : CompareUtil.Operator.GREATER, lhs, lowerRhs);
		if (inLowerLimit == null) {
			stack.push(null);
			return;
		}
		Boolean inUpperLimit = compare(this.upperLimitInclusive ? CompareUtil.Operator.SMALLER_OR_EQUAL : CompareUtil.Operator.SMALLER, lhs, upperRhs);
		if (inUpperLimit == null) {
			stack.push(null);
			return;
		}
		// With from=10, to=20 and both inclusive, 10 and 20 give true; with from-incl="false", 10
		// gives false.
		stack.push(inLowerLimit && inUpperLimit);
	}

	/**
	 * Returns a InRange instance. If two values to check against are given ("from" and "to"), then these values will be interpreted as a
	 * range. A limit that is not given is taken from the stack at evaluation time. Inclusiveness is
	 * specified for each limit separately. The "from" (and the "to") limit is inclusive by default. That means that a limit is included in
	 * the comparison if the XML-attribute "from-incl" (respectively "to-incl") is not set explicitely to "false".
	 * Attributes:
	 * <ul>
	 * <li>from - lower limit (optional)</li>
	 * <li>to - upper limit (optional)</li>
	 * <li>from-incl - inclusive lower limit (optional)</li>
	 * <li>to-incl - inclusive upper limit (optional)</li>
	 * <li>nullAsZero - treat a null argument as zero (optional)</li>
	 * </ul>
	 */
	public static class XMLFactory implements ElementParser {

		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull final Element element, @Nonnull final ParserFactory factory)
			throws ElementParserException {
			BigDecimal lowerLimitBigDec;
			BigDecimal upperLimitBigDec;
			// Both limits are inclusive unless their attribute says otherwise.
			boolean fromInclusive = true;
			boolean toInclusive = true;
			boolean nullAsZero = false;

			String nullAsZeroStr = element.getAttribute("nullAsZero");
			if (nullAsZeroStr != null) {
				nullAsZero = Boolean.valueOf(nullAsZeroStr).booleanValue();
			}

			lowerLimitBigDec = parseLimit(element, "from");
			upperLimitBigDec = parseLimit(element, "to");
			fromInclusive = parseInclusive(element, "from-incl");
			toInclusive = parseInclusive(element, "to-incl");

			return new ClassObjectPair(InRange.class, new InRange(lowerLimitBigDec, fromInclusive, upperLimitBigDec, toInclusive, nullAsZero));
		}

		private boolean parseInclusive(final Element element, final String param) {
			assert element != null && param != null;
			String inclStr = element.getAttribute(param);
			if (inclStr != null) {
				// Any value other than a case-insensitive "true", including "yes", makes the limit
				// exclusive.
				return Boolean.valueOf(inclStr);
			} else {
				return true;
			}
		}

		private BigDecimal parseLimit(final Element element, final String param) throws ElementParserException {
			assert element != null && param != null;
			String limitStr = element.getAttribute(param);
			BigDecimal limit;
			if (limitStr != null) {
				try {
					limit = new BigDecimal(limitStr);
				} catch (final NumberFormatException e) {
					throw new ElementParserException("Attribute \"" + param + "\" must be a valid number", e);
				}
			} else {
				// A missing limit stays null so evaluate takes it from the stack.
				limit = null;
			}
			return limit;
		}
	}
}
