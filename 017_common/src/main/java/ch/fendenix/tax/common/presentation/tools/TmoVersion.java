/*
 * Splits a file name of the form name-major.minor.patch plus a suffix into a base name and three
 * Integers, and orders instances by those numbers from left to right. A name that does not match
 * the pattern makes the constructor throw IllegalArgumentException.
 */
package ch.fendenix.tax.common.presentation.tools;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Diese Klasse vergleicht Strings in der Form model-3.4.5.xml mit einem anderen model-3.4.6.xml<br>
 * der Unterschied wird in den 3 Zahlen nach dem Bindestrich gesucht
 */
public class TmoVersion implements Comparable {
	private List versions = new LinkedList();
	private String filename;
	private String filenameWithoutVersion;
	/**
	 * "model-5.2.3.xml" gives base "model" and 5, 2, 3. The dots are optional, so "model-523.xml"
	 * backtracks to single digits and also gives 5, 2, 3.
	 */
	private static final String PATTERN = "([^0-9]+)[-]{1,1}([0-9]+)[.]?([0-9]+)[.]?([0-9]+)[^0-9]*";
	private static final Logger logger = Logger.getLogger(TmoVersion.class);

	public TmoVersion(String filename) {
		this.filename = filename;
		this.versions = parseVersion(filename);
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		for (Iterator iterator = versions.iterator(); iterator.hasNext();) {
			Integer element = (Integer) iterator.next();
			// Each number is followed by a dot, so 5, 2, 3 renders as "5.2.3.".
			sb.append(element).append(".");
		}
		return sb.toString();
	}

	public int compareTo(Object other) {
		int result = 0;
		TmoVersion that = (TmoVersion) other;
		Iterator itThis = this.versions.iterator();
		Iterator itThat = that.versions.iterator();
		// The first number that differs decides the order; since every parsed list has three
		// entries, reaching the end means the versions are equal.
		while (itThis.hasNext() && itThat.hasNext()) {
			Integer sThis = (Integer) itThis.next();
			Integer sThat = (Integer) itThat.next();
			result = sThis.compareTo(sThat);
			if (result != 0){
				return result;
			}
		}
		return 0;
	}

	/**
	 * Also sets filenameWithoutVersion as a side effect; a digit run beyond the int range makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public List parseVersion(String filename) {
		Pattern pattern = Pattern.compile(PATTERN);
		Matcher matcher = pattern.matcher(filename);
		List result = new LinkedList();
		if (matcher.matches()) {
			int groups = matcher.groupCount();
			this.filenameWithoutVersion = matcher.group(1);
			for (int i = 2; i <= groups; i++) {
				Integer version = Integer.valueOf(matcher.group(i));
				result.add(version);
			}
			return result;
		} else {
			throw new IllegalArgumentException("invalid filename: " + filename);
		}
	}

	/**
	 * Applies the same pattern without side effects, so callers can test a name before
	 * constructing an instance.
	 */
	public static boolean isValidFilename(String filename) {
		Pattern pattern = Pattern.compile(PATTERN);
		Matcher matcher = pattern.matcher(filename);
		return matcher.matches();
	}

	public String getFilenameWithoutVersion(){
		return filenameWithoutVersion;
	}

}
