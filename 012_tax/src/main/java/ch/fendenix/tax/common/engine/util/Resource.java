package ch.fendenix.tax.common.engine.util;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A generic resource.
 */
public interface Resource {
	/**
	 * Return the content of this resource as a map of key/values.
	 * <p>The resource provider can be used to access other resources used by this resource.</p>
	 * @throws IOException if an error occurred while accessing the resource.
	 */
	@Nonnull
	Map<?, ?> parse(@Nonnull ResourceProvider provider) throws IOException;

	/**
	 * Defines the level of indirection of this resource.
	 */
	int getIndirectionLevelCount();

	/**
	 * The code the resource is asked for with (DataResource.get); a resource implements this
	 * method or code().
	 */
	default String getCode() {
		return code();
	}

	default String code() {
		return getCode();
	}
}
