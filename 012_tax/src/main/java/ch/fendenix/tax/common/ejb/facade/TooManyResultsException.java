/*
 * Checked exception that carries a maximum result count, readable through getMaxResults, and sets
 * no message or cause.
 */
package ch.fendenix.tax.common.ejb.facade;

public class TooManyResultsException extends Exception {

	private static final long serialVersionUID = -7422350263681943792L;

	private final long maxResults;

	public TooManyResultsException(long maxResults) {
		this.maxResults = maxResults;
	}

	public long getMaxResults() {
		return maxResults;
	}

}
