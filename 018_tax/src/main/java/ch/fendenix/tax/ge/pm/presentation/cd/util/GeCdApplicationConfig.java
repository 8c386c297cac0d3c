/*
 * Provides this application's settings on top of the shared base config: a fixed engine id, the
 * inherited start index for user-inserted table entries, and a factory for print configurations.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.util;

import ch.fendenix.tax.common.integration.conf.AbstractCdApplicationConfig;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;

public class GeCdApplicationConfig extends AbstractCdApplicationConfig {

	public Integer getStartIndexForUserInsertedTableEntries() {
		return DEFAULT_NEXT_TABLE_ENTRY_START_INDEX;
	}

	@Override
	public String getEngineId(String user) {
		// Every user gets the same id, because the argument is not consulted.
		return "GeTaxPM";
	}

	public static FormRendererConfiguration newPrintConfiguration() {
		return new FormRendererConfiguration().withOutlineOpenByDefault(true);
	}

}
