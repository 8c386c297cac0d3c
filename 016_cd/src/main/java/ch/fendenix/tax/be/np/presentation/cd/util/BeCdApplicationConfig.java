/*
 * Builds the cd application configuration from the app-specific-cd.properties classpath resource
 * and answers three settings with fixed values.
 */
package ch.fendenix.tax.be.np.presentation.cd.util;

import ch.fendenix.tax.common.integration.conf.AbstractCdApplicationConfig;

/**
 * The common configuration for cd application.
 */
public class BeCdApplicationConfig extends AbstractCdApplicationConfig {

	public BeCdApplicationConfig() {

		super(BeCdApplicationConfig.class.getResourceAsStream("/resources/app-specific-cd.properties"));
	}

	@Override
	public Integer getStartIndexForUserInsertedTableEntries() {
		return 90000;
	}

	@Override
	public String getEngineId(String user) {
		// The user argument is ignored, so every caller gets null as the engine id.
		return null;
	}

	@Override
	public Boolean useICTax() {
		return false;
	}
}
