/*
 * Checked exception without message or cause; its type alone signals the condition.
 */
package ch.fendenix.tax.common.integration.util.failure;

public class ICTaxNoResultsException extends Exception {

    private static final long serialVersionUID = 1L;

    public ICTaxNoResultsException() {
        super();
    }
}
