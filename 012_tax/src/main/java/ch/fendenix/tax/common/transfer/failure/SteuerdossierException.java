package ch.fendenix.tax.common.transfer.failure;

import java.io.Serializable;

/**
 * Exception to be thrown when opertions on a SteuerdossierViewDTO lead to an error.
 *
 */
@javax.ejb.ApplicationException(rollback = true)
public class SteuerdossierException extends RuntimeException implements Serializable {
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * Stays null when no arguments are given; callers of getArgs must handle null, never an empty
     * array.
     */
    private Object[] args;

    /**
     * Constructor class
     *
     * @param msg Detailed error message
     */
    public SteuerdossierException(final String msg) {
        // The cast selects the varargs constructor with a null array rather than a one-element
        // array holding null.
        this(msg, (Object[]) null);
    }

    /**
     * Constructor
     * @param msg the message to set for the exception
     * @param args the args for the message
     */
    public SteuerdossierException(final String msg, final Object... args) {
        // Arguments are kept apart from the message, presumably as placeholders filled in later by
        // the caller.
        super(msg);
        // Kopie der Argumente ablegen
        if (args != null && args.length > 0) {
            // Copying means later changes to the caller's array do not alter what this exception
            // reports; the elements themselves are shared.
            Object[] copy = new Object[args.length];
            System.arraycopy(args, 0, copy, 0, args.length);
            this.args = copy;
        }
    }

    /**
     * Constructor for a new SteuerdossierException
     * @param cause the Throwable from which this exception was triggered
     */
    public SteuerdossierException(final Throwable cause) {
        super(cause);
    }

    /**
     * Constructor for a new SteuerdossierException
     * @param msg Detailed error message
     * @param cause the Throwable from which this exception was triggered
     */
    public SteuerdossierException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

    /**
     * Returns the internal array itself, so changes by a caller show up in this exception.
     */
    public Object[] getArgs() {
        return args;
    }
}
