/*
 * Subclass of the technical exception that execute throws for connection problems: a non-HTTP URL,
 * a missing URL and other I/O errors.
 */
package ch.fenvolix.ste.stsintegration.simplewscall;

public class WebserviceCallException extends TechnicalWebserviceCallException
{
	private static final long serialVersionUID = 1L;

	public WebserviceCallException()
	{
		super();
	}

	public WebserviceCallException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public WebserviceCallException(String message)
	{
		super(message);
	}

	public WebserviceCallException(Throwable cause)
	{
		super(cause);
	}

}
