/*
 * Message-less checked exception; catch blocks tell it apart by type alone.
 */
package ch.fendenix.tax.common.integration.util.failure;

public class ICTaxTooManyResultsException extends Exception {

    private static final long serialVersionUID = 1L;

    public ICTaxTooManyResultsException() {
        super();
    }
}
