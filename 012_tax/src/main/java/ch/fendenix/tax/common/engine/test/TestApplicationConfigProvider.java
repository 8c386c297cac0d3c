package ch.fendenix.tax.common.engine.test;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.integration.conf.ApplicationConfigProvider;

/**
 * Test provider of the application config so tests can supply
 * an alternative
 */

public class TestApplicationConfigProvider extends ApplicationConfigProvider {

	/**
	 * One instance per provider, so repeated load() calls return the same object.
	 */
	TestApplicationConfig config = new TestApplicationConfig();

	@Override
	public ApplicationConfig load() {
		return config;
	}

}
