package ch.fendenix.lib.resource.construct.xml;

/**
 * Thrown when a parser is registered a second time under the same element name.
 */
public class ParserAlreadyRegisteredException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Thrown before any change, so the parser registered first stays.
	 */
	public ParserAlreadyRegisteredException(String message)
	{
		super(message);
	}
}
