package ch.jura.acju.acju_juratax_uploadservice;

/**
 * Abstract base for checked service faults; every constructor just passes its arguments to
 * Exception.
 */
public abstract class FaultBaseException
    extends Exception
{

    /**
     * Fixed so serialised instances stay compatible while the class shape is unchanged.
     */
    private final static long serialVersionUID = 1L;

    /**
     * Creates a new FaultBaseException.
     */
    public FaultBaseException() {
        super();
    }

    /**
     * Creates a new FaultBaseException.
     */
    public FaultBaseException(String message) {
        super(message);
    }

    /**
     * Creates a new FaultBaseException.
     */
    public FaultBaseException(Throwable cause) {
        super(cause);
    }

    /**
     * Creates a new FaultBaseException.
     */
    public FaultBaseException(String message, Throwable cause) {
        super(message, cause);
    }

}
