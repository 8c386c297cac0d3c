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
 * Compares the stack value against either a fixed right-hand value from the XML or the value
 * popped before it.
 */
public class GenericCompare extends AbstractCompare {
	private final CompareUtil.Operator operator;

	private final Object rhs;

	/**
	 * Constructs a GenericCompare instance. If the operator is null a NullPointerException will be thrown.
	 *
	 * @param operator   the operator to be used
	 * @param rhs        either an instance of BigDecimal or null. If this argument is not null it must be (convertible to) a
	 *                   BigDecimal instance.
	 * @param nullAsZero whether null values are treated as zero in the comparison
	 */
	public GenericCompare(final CompareUtil.Operator operator, final Object rhs, final boolean nullAsZero) {
		super(nullAsZero);

		if (operator == null) {
			throw new NullPointerException("Operator cannot be null");
		}

		this.operator = operator;
		this.rhs = rhs;
	}

	/**
	 * Compares two values passed to it if the fixed rhs instance-variable is null. If it is not null then lhs is compared with rhs. Both
	 * values are taken from the stack.
	 */
	@Override
	public void evaluate(final LogicModelItem.ProtectedMap dataModel, final FastStack stack, final String dataModelKey) {
		Object rightOperand;
		// Without a fixed rhs, the right operand is the top of stack, so the left operand must be
		// pushed first.
		if (this.rhs == null) {
			rightOperand = stack.pop();
		} else {
			rightOperand = this.rhs;
		}

		final Object leftOperand = stack.pop();

		// The pushed result is whatever compare returns for these operands and the nullAsZero
		// setting given to the superclass.
		stack.push(compare(operator, leftOperand, rightOperand));
	}

	public static class XMLFactory implements ElementParser {
		private final CompareUtil.Operator operator;

		private final String rhsName;

		private final boolean forceNullAsZero;

		public XMLFactory(final CompareUtil.Operator operator) {
			this(operator, false);
		}

		public XMLFactory(final CompareUtil.Operator operator, final boolean forceNullAsZero) {
			if (operator == null) {
				throw new NullPointerException("Operator cannot be null");
			}
			this.operator = operator;
			this.forceNullAsZero = forceNullAsZero;
			// The attribute naming the fixed value follows the operator: "to" for EQUAL and
			// NOT_EQUAL, "than" for ordering comparisons.
			if (operator == CompareUtil.Operator.EQUAL || operator == CompareUtil.Operator.NOT_EQUAL) {
				this.rhsName = "to";
			} else {
				this.rhsName = "than";
			}
		}

		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull final Element element, @Nonnull final ParserFactory factory)
			throws ElementParserException {

			boolean nullAsZero;
			String nullAsZeroStr = element.getAttribute("nullAsZero");
			if (nullAsZeroStr != null) {
				// Factories built with forceNullAsZero reject an explicit nullAsZero attribute
				// instead of letting it override.
				if (forceNullAsZero) {
					throw new ElementParserException("Cannot specify nullAsZero attribute on item " + element.getName());
				}
				// Any value other than a case-insensitive "true" turns nullAsZero off.
				nullAsZero = Boolean.valueOf(nullAsZeroStr);
			} else {
				nullAsZero = forceNullAsZero;
			}

			BigDecimal rhs;
			String rhsStr = element.getAttribute(rhsName);
			if (rhsStr != null) {
				try {
					// The fixed value is held as BigDecimal, so "1e3" and "1000" are both
					// accepted.
					rhs = new BigDecimal(rhsStr);
				} catch (final NumberFormatException e) {
					throw new ElementParserException("Attribute value \"" + rhsName + "\" must be a valid number.");
				}
			} else {
				rhs = null;
			}

			return new ClassObjectPair(GenericCompare.class, new GenericCompare(operator, rhs, nullAsZero));
		}
	}
}
