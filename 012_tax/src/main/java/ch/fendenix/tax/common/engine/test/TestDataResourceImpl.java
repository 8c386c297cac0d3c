/*
 * In-memory DataResource: tests register a map per code, and both lookups return it by code,
 * ignoring the two extra arguments.
 */
package ch.fendenix.tax.common.engine.test;

import ch.fendenix.tax.common.engine.DataResource;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class TestDataResourceImpl implements DataResource {

	private final Map<String, Map<?, ?>> map = new HashMap<>();

	@Override
	@Nonnull
	public Map<?, ?> get(@Nonnull String code, Object arg1, Object arg2) {
		return map.get(code);
	}

	@Override
	public Map<?, ?> getLocalized(String code, Object arg1, Object arg2) {
		// Test data is the same in every language.
		return map.get(code);
	}

	public void addTestData(String code, Map<?, ?> data) {
		// Registering a code again replaces its earlier map.
		map.put(code, data);
	}
}
