/*
 * Decides whether a parsed log entry passes the logger configuration: apply first checks that
 * logging is on and that the entry's direction is enabled, then filter tests each configured value
 * as a regular expression against the entry's value under the same key.
 */
package ch.fendenix.tax.be.np.logger.dao;

import ch.fendenix.tax.be.np.logger.config.LoggerFilterConfig;

import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LogEntryFilter {
	
	final static LoggerFilterConfig filterConfig = LoggerFilterConfig.getInstance();

	public static boolean apply(Map<String, String> parsedEntries, boolean isRequest) {

		/* check for disabled logging */
		if (!filterConfig.isLoggingEnabled())
			return false;

		if (isRequest && !filterConfig.getFilterOptions().isRequestEnabled())
			return false;
		if (!isRequest && !filterConfig.getFilterOptions().isResponseEnabled())
			return false;

		return filter(parsedEntries);
	}

	private static boolean filter(Map<String, String> parsedEntries) {

		Hashtable<String, String> filterEntries = LoggerFilterConfig.getInstance().getFilterOptions().getFilterEntries();

		boolean	innerFilterAccepted = false;

		// Only keys present in both maps are tested, and the first mismatch rejects the whole
		// entry; an entry sharing no key passes.
		for (String key : filterEntries.keySet()) {
			if (parsedEntries.containsKey(key)) {
				innerFilterAccepted = innerFilter(parsedEntries.get(key), filterEntries.get(key));
				if (!innerFilterAccepted) return false;
			}
			
		}
		return true;
	}

	private static boolean innerFilter(String value, String filterValue) {

		Pattern pattern = null;

		filterValue = filterValue == null ? "" : filterValue;

		try {
			pattern = Pattern.compile(filterValue);
		} catch (PatternSyntaxException ex) {
			// A filter value that is not a valid regular expression rejects the entry instead of
			// throwing.
			return false;
		}

		Matcher matcher = pattern.matcher(value);

		// find accepts a match anywhere in the value, so the filter "text/" accepts "text/html;
		// charset=UTF-8".
		return matcher.find();
	}

}
