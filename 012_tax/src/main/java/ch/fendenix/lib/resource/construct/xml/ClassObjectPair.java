package ch.fendenix.lib.resource.construct.xml;

/**
 * What an ElementParser returns: the object built from an element and the type it stands for.
 */
public class ClassObjectPair
{
	private final Class type;
	private final Object object;

	/**
	 * Neither value is checked; type need not be the object's runtime class.
	 */
	public ClassObjectPair(Class type, Object object)
	{
		this.type = type;
		this.object = object;
	}

	public Class getType()
	{
		return type;
	}

	public Object getObject()
	{
		return object;
	}
}
