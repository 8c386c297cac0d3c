package ch.fendenix.tax.common.transfer.failure;

/**
 * Exception for Form rendering
 *
 */
@javax.ejb.ApplicationException(rollback = false)
public class FormRendererException extends ch.fendenix.tax.common.presentation.common.print.FormRendererException {

    /**
     * Version uid
     */
    private static final long serialVersionUID = -2731337421577710063L;

    /**
     * Exception with cause and message.
     *
     * @param message for exception
     * @param cause for exception
     */
    public FormRendererException(String message, Throwable cause) {
        // Checked exception with rollback = false, so callers must handle it and the transaction
        // stays committable.
        super(message, cause);
    }

    /**
     * Exception with message.
     *
     * @param message for exception
     */
    public FormRendererException(String message) {
        super(message);
    }

}
