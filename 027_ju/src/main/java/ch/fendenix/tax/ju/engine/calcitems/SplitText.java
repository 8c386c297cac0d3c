/*
 * Takes exactly three stack entries, a part selector on top, then a line length and then a text.
 * It pushes the first or second chunk of the text, split at whitespace into pieces near that
 * length. Other stack sizes or null entries push nothing.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplitText implements CalcItem {

	private static final Logger LOG = LoggerFactory.getLogger(SplitText.class);

	@Override
	public void evaluate(final LogicModelItem.ProtectedMap model, final FastStack stack, final String dataModelKey) {

		if (stack == null || stack.size() != 3 || stack.peek() == null) {
			return;
		}

		String part = stack.pop().toString();

		if (stack.peek() == null || part == null) {
			return;
		}
		if (!part.equals("first") && !part.equals("last")) {
			throw new IllegalArgumentException("The argument 'part' has to be 'first' or 'last'. The argument you supplied is: " + part);
		}

		Long lineLength = (Long) stack.pop();

		if (stack.peek() == null || lineLength == null) {
			return;
		}

		String text = stack.pop().toString();
		if (text.isEmpty()) {
			stack.push("");
			return;
		}
		String result = "";
		try {
			// An invalid pattern, as when lineLength is below 4, is caught here and logged, and
			// the empty result is pushed.
			result = getStringPart(part, lineLength, text).trim();
		} catch (Exception d) {
			LOG.error("CANNOT SPLIT TEXT. Part={} Lengh={}, Text=>>>{}<<<", part, lineLength, text, d );
		}
		stack.push(result);
	}

	public String getStringPart(@NonNull String part, @NonNull Long lineLength, @NonNull String text) {

		List<String> textToken = new ArrayList<String>();

		// Chunks start at a non-space character and end at whitespace or the end of the text:
		// "alpha beta gamma" with length 9 gives "alpha ", "beta " and "gamma".
		String regEx = "\\S.{1,"+ (lineLength - 3)+"}\\s?\\W?(\\s|$)";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			textToken.add(matcher.group());
		}

		if (!textToken.isEmpty()) {
			if (part.equals("first")) {
				return textToken.get(0).trim();
			}
			// "last" picks the second chunk, "beta" in that example; a single chunk gives an empty
			// string.
			if (textToken.size() > 1
			&&  part.equals("last")) {
				return textToken.get(1).trim();
			}
		}
		return "";
	}
}
