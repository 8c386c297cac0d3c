package ch.fendenix.lib.resource.construct.xml;

import java.io.InputStream;

/**
 * Hands the XMLObjectConstructor the XML resource of a name.
 */
public interface ResourceLocator
{
	/**
	 * XMLObjectConstructor closes the returned stream once the document is built or fails.
	 */
	InputStream getResourceAsStream(String resourceName) throws ResourceNotFoundException;

	void addResourceChangeListener(ResourceChangeListener listener);

	void removeResourceChangeListener(ResourceChangeListener listener);
}
