package ch.fendenix.tax.common.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.util.UserMessageHolder;

import javax.annotation.Nullable;

/**
 * Exceptions thrown by the importer system.
 */
public class ImportException extends Exception implements UserMessageHolder {

    private static final long serialVersionUID = 3258690987977879608L;

    /**
     * Constructs a new ImportException.
     */
    public ImportException() {
        super();
    }

    /**
     * Constructs a new ImportException with an error message.
     *
     * @param message error message
     */
    public ImportException(final String message) {
        super(message);
    }

    /**
     * Constructs a new ImportException with a cause.
     *
     * @param message exception cause
     */
    public ImportException(final Throwable message) {
        super(message);
    }

    /**
     * Constructs a new ImportException with an error message and a cause.
     *
     * @param message error message
     * @param cause   exception cause
     */
    public ImportException(final String message, final Throwable cause) {
        super(message, cause);
    }

    @Override
    @Nullable
    public String getShortMessageKey() {
        // No short form is offered; callers must handle null here and from the argument getters.
        return null;
    }

    @Override
    @Nullable
    public Object[] getShortMessageArgs() {
        return null;
    }

    @Override
    @Nullable
    public String getMessageKey() {
        // The message text itself doubles as the message key, so a message passed to the
        // constructor must be a resolvable key when shown to users.
        return getMessage();
    }

    @Override
    @Nullable
    public Object[] getMessageArgs() {
        return null;
    }

}
