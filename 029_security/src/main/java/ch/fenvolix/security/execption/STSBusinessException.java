package ch.fenvolix.security.execption;

/**
 * Fachliche Exception, die von STS geworfen wird.
 */
public class STSBusinessException extends STSException
{
    // ---------------------------------------------------------------
    // Static fields
    // ---------------------------------------------------------------
    private static final long serialVersionUID = 1;


    // ---------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------

    /**
     * @param errorCode Error-Code
     * @param techMessage Fehlermeldung
     * @param cause Exception
     */
    public STSBusinessException(String errorCode,
                                    String techMessage,
                                    Throwable cause)
    {
        // Checked variant of the STS exceptions: callers must declare or catch it, unlike
        // STSTechnicalException, which is unchecked. The error ticket is left null here.
        super(errorCode, techMessage, cause);
    }

    /**
     * @param errorCode Error-Code
     * @param techMessage Fehlermeldung
     */
    public STSBusinessException(String errorCode, String techMessage)
    {
        // Neither a cause nor an error ticket is set; both getters return null for this instance.
        super(errorCode, techMessage);
    }

    /**
     * @param errorCode Error-Code
     * @param techMessage Fehlermeldung
     * @param errorTicket Fehler-Ticket
     */
    public STSBusinessException(String errorCode, String techMessage,
                                    String errorTicket)
    {
        // No cause is attached, so getCause() stays null and the stack trace ends at this
        // exception.
        super(errorCode, techMessage, errorTicket);
    }

    /**
     * @param errorCode Error-Code
     * @param techMessage Fehlermeldung
     * @param errorTicket Fehler-Ticket
     * @param cause Exception
     */
    public STSBusinessException(String errorCode, String techMessage,
                                    String errorTicket,
                                    Throwable cause)
    {
        super(errorCode, techMessage, errorTicket, cause);
    }
}
