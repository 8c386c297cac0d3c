package ch.fendenix.lib.resource.construct.xml;

/**
 * Thrown by an ElementParser when an element can't be turned into its object.
 */
public class ElementParserException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The no-argument form leaves both message and cause null.
	 */
	public ElementParserException()
	{
		super();
	}

	public ElementParserException(String message)
	{
		super(message);
	}

	public ElementParserException(Throwable cause)
	{
		super(cause);
	}

	public ElementParserException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
