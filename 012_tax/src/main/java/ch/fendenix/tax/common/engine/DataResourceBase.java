/*
 * Resolves resource codes to maps. Each code is parsed once through the subclass's Resource and
 * the given ResourceProvider, and the result is cached in a concurrent map. Each call then walks
 * into nested maps using the row and col arguments, as many levels as the resource declares.
 * getLocalized returns the same result as get. XMLFactory is an element parser that always yields
 * the DataResource it was built with.
 */
package ch.fendenix.tax.common.engine;

import ch.fendenix.lib.resource.construct.xml.ClassObjectPair;
import ch.fendenix.lib.resource.construct.xml.Element;
import ch.fendenix.lib.resource.construct.xml.ElementParser;
import ch.fendenix.lib.resource.construct.xml.ElementParserException;
import ch.fendenix.lib.resource.construct.xml.ParserFactory;
import ch.fendenix.tax.common.engine.util.Resource;
import ch.fendenix.tax.common.engine.util.ResourceProvider;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

public abstract class DataResourceBase implements DataResource {

	public static final Charset RESOURCES_CHARSET = Charset.forName("UTF-8");

	public static final String BARCODE = "barcode";
	public static final String CONSTANTS = "constants";

	/**
	 * Parsed resource maps keyed by code, stored read-only and shared by all callers and threads.
	 */
	private final Map<String, Map<?, ?>> cache = new ConcurrentHashMap<>();
	private final ResourceProvider resourceProvider;

	public DataResourceBase(@Nonnull ResourceProvider resourceProvider) {
		if (resourceProvider == null) {
			throw new NullPointerException("Resource provider cannot be null.");
		}
		this.resourceProvider = resourceProvider;
	}

	@Override
	@Nonnull
	public Map<?, ?> get(@Nonnull String code, Object row, Object col) {
		if(code == null) 
			throw new NullPointerException("Resource code cannot be null.");
		return getResourceMap(code, row, col);
	}

	/**
	 * A resource holds its texts in all languages, so its localized data is the same map.
	 */
	@Override
	@Nonnull
	public Map<?, ?> getLocalized(@Nonnull String code, Object row, Object col) {
		return get(code, row, col);
	}

	/**
	 * args holds row and col in that order, and indirection level i uses args[i].
	 */
	private Map<?, ?> getResourceMap(String code, Object... args) {
		assert code != null;
		// Get loaded resource map, if any
		Map<?, ?> map = cache.get(code);

		// Lazy load
		Resource resource = getResource(code);
		// If two threads miss at the same time, both parse the code and the later put replaces the
		// earlier entry.
		if (map == null) {
			resource = getResource(code);
			try {
				map = resource.parse(resourceProvider);
			} catch (final Exception e) {
				throw new ApplicationException("Failed process resource: " + code, e);
			}
			cache.put(code, Collections.unmodifiableMap(map));
		}

		// Apply indirections to access nested maps
		int indirectionLevel = resource.getIndirectionLevelCount();
		// Only two arguments, row and col, exist, so deeper nesting cannot be indexed.
		if(indirectionLevel > 2) {
			throw new ApplicationException("Cannot process resource, too many indirection level: " + code);
		}
		// Each level picks a nested map by its argument, e.g. level 2 gives
		// map.get(row).get(col); a missing key yields null, not an empty map.
		for (int i = 0; i < resource.getIndirectionLevelCount(); i++) {
			Object arg = args[i];
			// Return empty map if any argument is null
			if(arg == null) {
				// For example, at level 2 with row "A" and col null, the result is an empty map
				// without reading the map for "A".
				return Collections.emptyMap();
			}
			map = (Map<?, ?>) map.get(arg);
			if (map == null) {
				break;
			}
		}
		return map;
	}

	@Nonnull
	protected abstract Resource getResource(String code);

	/**
	 * The given element and factory are ignored, so every element parses to the DataResource
	 * passed to the constructor, registered under the DataResource interface.
	 */
	public static class XMLFactory implements ElementParser {

		private final DataResource dataResource;

		public XMLFactory(DataResource dataResource) {
			this.dataResource = dataResource;
		}

		@SuppressWarnings("unchecked")
		@Override
		@Nonnull
		public ClassObjectPair parse(@Nonnull Element element, @Nonnull ParserFactory factory)
			throws ElementParserException {
			return new ClassObjectPair(DataResource.class, dataResource);
		}
	}
}
