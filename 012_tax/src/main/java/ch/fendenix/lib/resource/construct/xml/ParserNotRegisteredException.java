package ch.fendenix.lib.resource.construct.xml;

/**
 * Thrown when no parser is registered for an element name.
 */
public class ParserNotRegisteredException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Message names the element; XMLObjectConstructor passes it on as the cause.
	 */
	public ParserNotRegisteredException(String message)
	{
		super(message);
	}
}
