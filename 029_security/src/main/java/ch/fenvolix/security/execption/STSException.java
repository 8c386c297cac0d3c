package ch.fenvolix.security.execption;

/**
 * Basisklasse für geprüfte STS-Exceptions
 */
public abstract class STSException extends Exception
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
    public STSException(String errorCode,
                        String techMessage,
                        Throwable cause)
    {
        // Delegates with a null ticket, so getErrorTicket() returns null for exceptions built this
        // way.
        this(errorCode, techMessage, null, cause);
    }

    /**
     * Konstruktor
     * @param errorCode Error-Code
     * @param techMessage Fehlermeldung
     */
    public STSException(String errorCode,
                        String techMessage)
    {
        // The cast to Throwable is required: a bare null would match both the String-ticket and
        // the Throwable constructor and fail to compile as ambiguous.
        this(errorCode, techMessage, (Throwable)null);
    }

    /**
     * Konstruktor
     * @param errorCode Error-Code
     * @param techMessage Fehlermeldung
     * @param errorTicket Fehler-Ticket
     */
    public STSException(String errorCode,
                        String techMessage,
                        String errorTicket)
    {
        // The tech message doubles as the Exception message, so getMessage() and getTechMessage()
        // return the same text.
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
    public STSException(String errorCode,
                        String techMessage,
                        String errorTicket,
                        Throwable cause)
    {
        // Passing cause to the superclass keeps the chained stack trace; the fields are final and
        // set once here.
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
