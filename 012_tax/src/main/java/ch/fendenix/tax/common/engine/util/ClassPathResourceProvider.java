package ch.fendenix.tax.common.engine.util;

import ch.fendenix.tax.common.engine.DataResourceBase;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Resolves resources against the context class loader by plain string concatenation of prefix and
 * path.
 */
public class ClassPathResourceProvider implements ResourceProvider {

	private final String prefix;

	/**
	 * Creates a new provider with no prefix. All resources are relative to
	 * the root of the class path.
	 */
	public ClassPathResourceProvider() {
		this("");
	}

	/**
	 * Creates a new provider with the given prefix. All resources are relative
	 * to the root of the class path with the given prefix.
	 *
	 * @param prefix The prefix for all resource paths.
	 */
	public ClassPathResourceProvider(@Nonnull String prefix) {
		this(prefix, null);
	}

	/**
	 * Creates a new provider that prepends all resource accesses with the given
	 * prefix, relative to the package returned by {@code relativeTo}.
	 *
	 * @param prefix     The prefix for all resource paths.
	 * @param relativeTo The class (if any) locating the package that is used to
	 *                   start the resolution from.
	 * @throws IllegalArgumentException If the given class does not locate a package.
	 */
	public ClassPathResourceProvider(@Nonnull String prefix, @Nullable Class<?> relativeTo) {
		if (prefix == null) {
			throw new NullPointerException("Prefix cannot be null.");
		}

		if (relativeTo != null) {
			Package pkg = relativeTo.getPackage();
			if (pkg == null) {
				throw new IllegalArgumentException("Cannot retrieve relative package.");
			}

			// Package dots become slashes and a separator is appended, e.g. prefix "data/"
			// relative to a.b.C gives "a/b/data/". The given prefix should therefore not start
			// with a slash.
			prefix = relativeTo.getPackage().getName().replace('.', '/') + '/' + prefix;
		}

		this.prefix = prefix;
	}

	/**
	 * Builds and returns a reader for the given path by retrieving the data
	 * from the context class loader.
	 *
	 * @param path The path (relative to the prefix) to return the data for.
	 * @return The requested reader.
	 * @throws IllegalArgumentException If the given path does not identify an
	 *                                  existing resource.
	 */
	@Nonnull
	@Override
	public Reader getReader(@Nonnull String path) {
		if (path == null) {
			throw new NullPointerException("Resource path cannot be null.");
		}

		// No separator is inserted here, so the prefix must end with '/' if the path does not
		// start with one.
		path = prefix + path;
		// The context class loader can differ from the one that loaded this class, which matters
		// inside containers.
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
		if (is == null) {
			throw new IllegalArgumentException("No resource available at path: " + path);
		}

		// The caller owns the returned reader and must close it.
		return new InputStreamReader(is, DataResourceBase.RESOURCES_CHARSET);
	}
}
