/*
 * Formats a throwable as its simple class name, plus ": " and the message when non-null, e.g.
 * "IOException: timeout", abbreviated to 255 characters; null stays null.
 */
package ch.fenvolix.ste.gaininsight.nesko.model;

import org.apache.commons.lang.StringUtils;

final class Utils {

	public static String makeErrorFromException(final Throwable e) {
		String value;
		if (e == null) {
			value = null;
		} else {
			value = e.getClass().getSimpleName();
			String msg = e.getMessage();
			if (msg != null) {
				value += ": " + msg;
			}
			value = StringUtils.abbreviate(value, 255);
		}

		return value;
	}

	private Utils() {
		//No instances
	}
}
