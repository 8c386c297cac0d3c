package ch.fendenix.lib.resource.construct.xml;

/**
 * Thrown by a ResourceLocator when it has no resource of the given name.
 */
public class ResourceNotFoundException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * XMLObjectConstructor reports it as ConstructionException naming the resource.
	 */
	public ResourceNotFoundException(String message)
	{
		super(message);
	}
}
