package ch.fenvolix.security.execption;

/**
 * STSInvalidArgumentException
 * Wird verwendet, wenn ein ungültiges Argument übergeben wird.
 */
public class STSInvalidArgumentException extends STSException
{
    // ---------------------------------------------------------------
    // Static fields
    // ---------------------------------------------------------------
    private static final long serialVersionUID = 1;


    // ---------------------------------------------------------------
    // Attributes
    // ---------------------------------------------------------------
    /**
     * Name des verursachenden Arguments
     */
    private final String mArgumentName;


    // ---------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------
    /**
     * @param argumentName Name des ungültigen Arguments
     * @param errorCode Error-Code
     * @param technicalMessage STS spezifische Fehlermeldung
     */
    public STSInvalidArgumentException(String argumentName, String errorCode, String technicalMessage)
    {
        // Only code and message reach the base class, so this exception never carries a cause or
        // an error ticket.
        super(errorCode, technicalMessage);
        // May be null; nothing here checks the argument name.
        mArgumentName = argumentName;
    }


    // ---------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------
    /**
     * Gibt den Namen des verursachenden Arguments zurück
     * @return Name des verursachenden Arguments
     */
    public String getArgumentName()
    {
        return mArgumentName;
    }
}
