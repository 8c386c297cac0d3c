package ch.fendenix.tax.common.transfer.failure;

/**
 * Exception should be used, when {@code SteuerdossierViewDTO} action is not allowed at this moment.
 *
 */
public class SteuerdossierNotAllowedException extends ApplicationException {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     * @param message Detailed error message
     */
    public SteuerdossierNotAllowedException(final String message) {
        // Inherits rollback = true from ApplicationException.
        super(message);
    }
}
