/*
 * Declares one operation that takes new filter settings as Properties.
 */
package ch.fendenix.tax.common.integration;

import java.util.Properties;

public interface HttpLoggerFilterDAO {
	void updateFilterConfig(Properties props);
}
