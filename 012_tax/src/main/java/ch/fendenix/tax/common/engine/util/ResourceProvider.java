package ch.fendenix.tax.common.engine.util;

import java.io.Reader;

import javax.annotation.Nonnull;

/**
 * Allows a resource to access another resource.
 */
public interface ResourceProvider {
	/**
	 * This method returns the {@link Reader} to access the resource identified by the given name.
	 * @return a reader to access the resource, which cannot be null.
	 */
	@Nonnull
	Reader getReader(@Nonnull String resourceName);
}
