/*
 * Unchecked exception for technical failures of a web-service call, such as malformed responses,
 * parser setup errors or unreadable templates.
 */
package ch.fenvolix.ste.stsintegration.simplewscall;

public class TechnicalWebserviceCallException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public TechnicalWebserviceCallException()
	{
		super();
	}

	public TechnicalWebserviceCallException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public TechnicalWebserviceCallException(String message)
	{
		super(message);
	}

	public TechnicalWebserviceCallException(Throwable cause)
	{
		super(cause);
	}

}
