/*
 * Supplies the single data resource access object, built on a reader from the service factory, and
 * maps resource codes to resources. "constants" and "barcode" get an empty resource; every other
 * code is resolved through ResourceEnum.
 */
package ch.fendenix.tax.ge.pp.utils;

import ch.fendenix.tax.common.engine.DataResourceBase;
import ch.fendenix.tax.common.engine.util.Resource;
import ch.fendenix.tax.common.engine.util.ResourceProvider;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;

public final class DataResourceImpl extends DataResourceBase {

	private static final DataResourceImpl INSTANCE = new DataResourceImpl(ServiceFactory.getInstance().newDataResourceReader());

	private DataResourceImpl(ResourceProvider resourceProvider) {
		super(resourceProvider);
	}

	@Nonnull
	@Override
	protected Resource getResource(String code) {
		// These two codes bypass ResourceEnum and resolve to EMPTY_RESOURCE.
		if ("constants".equals(code) || "barcode".equals(code)) {
			return EMPTY_RESOURCE;
		}

		return ResourceEnum.forCode(code);
	}

	/**
	 * A shared instance of the default data resource access layer.
	 *
	 * @return the shared singleton instance of the default data resource.
	 */
	public static DataResourceImpl getInstance() {
		return INSTANCE;
	}

	/**
	 * Its parse ignores the provider and returns an empty map, and it reports zero indirection
	 * levels.
	 */
	private static final Resource EMPTY_RESOURCE = new Resource() {
		@Nonnull
		@Override
		public Map<?, ?> parse(final @Nonnull ResourceProvider resourceProvider) throws IOException {
			return Collections.emptyMap();
		}

		@Override
		public int getIndirectionLevelCount() {
			return 0;
		}
	};



}
