/*
 * Picks the largest or smallest of several stack values and pushes it back. evaluate starts from
 * the fixed rhs, or from the popped top value when none was given, then pops left-hand values and
 * keeps the winner of each comparison; in greedy mode it goes on until the stack is empty.
 * XMLFactory builds a new instance from its stored settings on each parse and does not read the
 * element.
 */
package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.CompareUtil;
import ch.fendenix.tax.common.engine.util.FastStack;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Compares given values to select the smallest or the largest.
 */
public class MinOrMaxValue extends AbstractCompare {

	public enum Mode {
		MAX,
		MIN;
	}

	public enum NullHandling {
		/**
		 * Null values are passed to the comparison as they are.
		 */
		DEFAULT,
		/**
		 * Null values are treated as 0 (null, null = 0).
		 */
		NULL_AS_ZERO,
		/**
		 * Null values are ignored (null, null = null).
		 */
		IGNORE;
	}


	private final NullHandling nullHandling;
	private final Mode mode;
	private final Object rhs;
	private final boolean greedy;


	public MinOrMaxValue(Mode mode, Object rhs, NullHandling nullHandling, boolean greedy) {
		// Only NULL_AS_ZERO passes true to the superclass; the other two modes pass false.
		super(nullHandling == NullHandling.NULL_AS_ZERO);
		if(null == mode) {
			throw new NullPointerException("Comparison mode cannot be null.");
		}
		if(null == nullHandling) {
			throw new NullPointerException("Null-handling strategy cannot be null.");
		}
		this.nullHandling = nullHandling;
		this.mode = mode;
		this.rhs = rhs;
		this.greedy = greedy;
	}


	/**
	 * Returns lhs only if it is strictly greater (MAX) or strictly smaller (MIN) than rhs, so a
	 * tie keeps rhs; a null outcome from the comparison gives null.
	 */
	private Object compare(Mode mode, Object lhs, Object rhs) {
		CompareUtil.Operator op = (mode == Mode.MAX) ? CompareUtil.Operator.GREATER : CompareUtil.Operator.SMALLER;
		Boolean cmpOutcome = compare(op, lhs, rhs);

		if(null == cmpOutcome) {
			return null;
		} else {
			return cmpOutcome ? lhs : rhs;
		}
	}


	@Override
	public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
		Object rhs = (this.rhs != null) ? this.rhs : stack.pop();

		// The loop runs at least once, so one left-hand value is always popped. Example: MAX,
		// greedy, no fixed rhs, stack 3,7,5 with 5 on top: 7 beats 5, then 3 loses to 7, and 7 is
		// pushed.
		do {
			Object lhs = stack.pop();
			// Under IGNORE a null rhs takes the popped lhs and a null lhs is skipped, so a null
			// operand never reaches the comparison.
			if(rhs == null && nullHandling == NullHandling.IGNORE) {
				rhs = lhs;
			} else if(lhs == null && nullHandling == NullHandling.IGNORE) {
				// Keep existing rhs.
			} else {
				rhs = compare(mode, lhs, rhs);
			}
		} while(greedy && !stack.isEmpty());

		// A null result that is still left under NULL_AS_ZERO becomes 0L.
		if(nullHandling == NullHandling.NULL_AS_ZERO && rhs == null) {
			rhs = 0L;
		}

		stack.push(rhs);
	}




	/**
	 * {@link ElementParser} for rebuilding {@link MinOrMaxValue}s from
	 * XML schema.
	 */
	public static class XMLFactory implements ElementParser {
		private final Mode mode;
		private final NullHandling nullHandling;
		private final Object rhs;
		private final boolean greedy;


		public XMLFactory(@Nonnull Mode mode, @Nullable Object rhs, @Nonnull NullHandling nullHandling, boolean greedy) {
			if(null == mode) {
				throw new NullPointerException("Comparison mode cannot be null.");
			}
			if(null == nullHandling) {
				throw new NullPointerException("Null-handling strategy cannot be null.");
			}
			this.mode = mode;
			this.rhs = rhs;
			this.nullHandling = nullHandling;
			this.greedy = greedy;
		}


		/** @inheritDoc */
		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory parserFactory) throws ElementParserException {
			return new ClassObjectPair(MinOrMaxValue.class, new MinOrMaxValue(mode, rhs, nullHandling, greedy));
		}
	}
}
