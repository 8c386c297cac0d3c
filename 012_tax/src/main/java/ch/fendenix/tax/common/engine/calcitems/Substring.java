/*
 * Replaces the top stack value with a substring of it, cut using a start index and an optional end
 * index fixed at construction. The XMLFactory reads these from the 'start' and 'end' attributes
 * and turns unparsable numbers or index errors into ElementParserException. A null value passes
 * through as null, and any value that is not a String is rejected.
 */
package ch.fendenix.tax.common.engine.calcitems;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import javax.annotation.Nonnull;

public class Substring implements CalcItem {

	private final int start;
	private final int end;

	public Substring(int start) {
		if (start < 0)
			throw new IndexOutOfBoundsException("invalid start index: " + start);
		this.start = start;
		// -1 marks an open end, so the substring runs to the end of the input.
		this.end = -1;
	}

	public Substring(int start, int end) {
		// Since start is at least 0 and at most end, end is never negative here, so the -1
		// sentinel can only come from the one-argument constructor; start equal to end is allowed
		// and yields an empty string.
		if (start < 0 || start > end)
			throw new IndexOutOfBoundsException("invalid start/end index: " + start + "/" + end);
		this.start = start;
		this.end = end;
	}

	@Override
	public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {
		if (stack.size() < 1) {
			throw new IllegalArgumentException("Substring needs 1 element on stack");
		}
		Object obj = stack.pop();
		if (obj == null) {
			stack.push(null);
			return;
		}
		if (obj instanceof String) {
			String s = (String) obj;
			if (this.end != -1) {
				assert this.start <= this.end;
				// Example: with start 1 and end 3, "Steuer" gives "te".
				if (this.end <= s.length())
					stack.push(s.substring(this.start, this.end));
			} else {
				if (this.start <= s.length())
					stack.push(s.substring(this.start));
			}
		} else {
			throw new IllegalArgumentException("argument of Substring need to be of type String");
		}
	}

	public static class XMLFactory implements ElementParser {
		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory f) throws ElementParserException {

			Substring result;
			String startStr = element.getAttributeValue("start");
			String endStr = element.getAttributeValue("end");
			if (startStr == null) {
				throw new ElementParserException("'start' attribute must be specified");
			}

			try {
				int start = Integer.parseInt(startStr);
				if (endStr != null) {
					int end = Integer.parseInt(endStr);
					result = new Substring(start, end);
				} else {
					result = new Substring(start);
				}
			} catch (NumberFormatException e) {
				throw new ElementParserException("start/end attributes must be valid integers", e);
			} catch (IndexOutOfBoundsException e) {
				throw new ElementParserException("invalid start/end position", e);
			}
			return new ClassObjectPair(Substring.class, result);
		}
	}

}
