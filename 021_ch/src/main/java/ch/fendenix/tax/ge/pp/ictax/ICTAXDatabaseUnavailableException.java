package ch.fendenix.tax.ge.pp.ictax;

/**
 * Exception to indicate that a ICTAXDataBaseProvider could not be found
 */
public class ICTAXDatabaseUnavailableException extends RuntimeException {

    /**
     * Unchecked, so callers of getInstance are not forced to catch it.
     */
    public ICTAXDatabaseUnavailableException(String msg) {
        super(msg);
    }

    public ICTAXDatabaseUnavailableException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
