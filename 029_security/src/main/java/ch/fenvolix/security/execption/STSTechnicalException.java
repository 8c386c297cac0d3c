package ch.fenvolix.security.execption;

/**
 * Technische Exception, die von STS geworfen wird.
 */
public class STSTechnicalException extends STSRuntimeException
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
     * @param errorTicket Fehler-Ticket
     * @param cause Exception
     */
    public STSTechnicalException(String errorCode,
                                    String techMessage,
                                    String errorTicket,
                                    Throwable cause)
    {
        // Unchecked, so it can escape from methods without a throws clause, such as
        // STSResponse.convertToXml.
        super(errorCode, techMessage, errorTicket, cause);
    }

    /**
     * @param errorCode Error-Code
     * @param techMessage Fehlermeldung
     * @param errorTicket Fehler-Ticket
     */
    public STSTechnicalException(String errorCode, String techMessage,
                                    String errorTicket)
    {
        super(errorCode, techMessage, errorTicket);
    }

    /**
     * @param errorCode Error-Code
     * @param techMessage Fehlermeldung
     * @param cause Exception
     */
    public STSTechnicalException(String errorCode,
                                    String techMessage,
                                    Throwable cause)
    {
        // The error ticket is null on this path.
        super(errorCode, techMessage, cause);
    }
    /**
     * @param errorCode Error-Code
     * @param techMessage Fehlermeldung
     */
    public STSTechnicalException(String errorCode,
                                    String techMessage)
    {
        // Neither a cause nor an error ticket is set on this path.
        super(errorCode, techMessage);
    }
}
