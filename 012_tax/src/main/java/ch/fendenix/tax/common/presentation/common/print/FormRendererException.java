package ch.fendenix.tax.common.presentation.common.print;

/**
 * Custom Exeption for FormRenderer. Wraps all exceptions when a
 * render operation fails.
 *
 */
public class FormRendererException extends Exception {
    /**
     * Fixed so serialized instances stay compatible while the class shape stays the same.
     */
    private static final long serialVersionUID = -2731337421577710063L;

    /**
     * Use this to keep the underlying failure as cause when wrapping it.
     */
    public FormRendererException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public FormRendererException(final String message) {
        super(message);
    }
}
