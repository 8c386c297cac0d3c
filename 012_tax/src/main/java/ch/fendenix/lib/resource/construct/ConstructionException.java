package ch.fendenix.lib.resource.construct;

/**
 * Thrown when an object tree can't be constructed from a resource: the resource is missing or no
 * valid XML, the root element has no parser, or a parser failed.
 */
public class ConstructionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ConstructionException(String message)
	{
		super(message);
	}

	/**
	 * The message becomes cause.toString(), so it carries the cause's class name and message.
	 */
	public ConstructionException(Throwable cause)
	{
		super(cause);
	}

	public ConstructionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
