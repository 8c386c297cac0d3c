/*
 * Orders values by their toString text under the shared collator, except that one given entry is
 * pulled ahead of every other text and an optional second entry is pushed behind every other text.
 */
package ch.fendenix.tax.ge.pp.utils;

import java.io.Serializable;
import java.util.Comparator;

public class CommuneOuCantonComparator implements Comparator<Object>, Serializable {
	private final String firstEntry;
	private final String lastEntry;

	public CommuneOuCantonComparator(final String firstEntry, final String lastEntry) {
		this.firstEntry = firstEntry;
		this.lastEntry = lastEntry;
	}

	public int compare(final Object o1, final Object o2) {
		final String text1 = o1.toString();
		final String text2 = o2.toString();
		final int comparison = GeConstants.getCollator().compare(text1, text2);

		// Flipping the sign puts firstEntry in front; this test runs first, so firstEntry still
		// wins against lastEntry, and a null firstEntry never matches.
		if (((text1.equals(this.firstEntry)) && (comparison > 0)) || ((text2.equals(this.firstEntry)) && (comparison < 0))) {
			return -comparison;
		}

		if ((lastEntry != null) &&
			(((text1.equals(this.lastEntry)) && (comparison < 0)) || ((text2.equals(this.lastEntry)) && (comparison > 0)))) {
			return -comparison;
		}

		return comparison;
	}
}
