package ch.fendenix.tax.common.integration.util.failure;

/**
 * Thrown when a statement violates an integrity constraint (SQLState 23000), e.g. a row that is
 * still referenced can't be removed.
 */
public class IntegrityConstraintException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, so callers must handle it, e.g. by reporting that the row is still in use.
     */
    public IntegrityConstraintException(String message) {
        super(message);
    }
}
