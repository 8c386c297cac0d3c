package ch.fenvolix.security.execption;

/**
 * Basisklasse für ungeprüfte STS-Exceptions
 */
public abstract class STSRuntimeException extends RuntimeException
{
    // ---------------------------------------------------------------
    // Static fields
    // ---------------------------------------------------------------
    private static final long serialVersionUID = 1;


    // ---------------------------------------------------------------
    // Attributes
    // ---------------------------------------------------------------
    /**
     * ErrorCode der Exception
     */
    private final String mErrorCode;
    /**
     * Nachricht der Exception
     */
    private final String mTechMessage;
    /**
     * Fehlerticket
     */
    private final String mErrorTicket;


    // ---------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------

    /**
     * Konstruktor
     * @param errorCode Error-Code
     * @param techMessage Fehlermeldung
     * @param cause Exception
     */
    public STSRuntimeException(String errorCode,
                        String techMessage,
                        Throwable cause)
    {
        // The unchecked twin of STSException: same fields and constructor chain, but callers need
        // not declare it.
        this(errorCode, techMessage, null, cause);
    }

    /**
     * Konstruktor
     * @param errorCode Error-Code
     * @param techMessage Fehlermeldung
     */
    public STSRuntimeException(String errorCode,
                        String techMessage)
    {
        // The Throwable cast chooses the cause overload over the errorTicket overload; without it
        // the call is ambiguous.
        this(errorCode, techMessage, (Throwable)null);
    }

    /**
     * Konstruktor
     * @param errorCode Error-Code
     * @param techMessage Fehlermeldung
     * @param errorTicket Fehler-Ticket
     */
    public STSRuntimeException(String errorCode,
                        String techMessage,
                        String errorTicket)
    {
        // getMessage() and getTechMessage() return the same text because the message is passed
        // straight through.
        super(techMessage);
        mErrorCode = errorCode;
        mTechMessage = techMessage;
        mErrorTicket = errorTicket;
    }

    /**
     * Konstruktor
     * @param errorCode Error-Code
     * @param techMessage Fehlermeldung
     * @param errorTicket Fehler-Ticket
     * @param cause Exception
     */
    public STSRuntimeException(String errorCode,
                        String techMessage,
                        String errorTicket,
                        Throwable cause)
    {
        // The cause is kept for stack-trace chaining; the code and ticket stay immutable after
        // construction.
        super(techMessage, cause);
        mErrorCode = errorCode;
        mTechMessage = techMessage;
        mErrorTicket = errorTicket;
    }


    // ---------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------
    /**
     * Gibt den ErrorCode der Exception zurück.
     */
    public String getErrorCode()
    {
        return mErrorCode;
    }

    /**
     * Gibt den technische Meldung der Exception zurück.
     */
    public String getTechMessage()
    {
        return mTechMessage;
    }

    /**
     * Gibt das Fehler-Ticket der Exception zurück.
     */
    public String getErrorTicket()
    {
        return mErrorTicket;
    }
}
