package ch.fendenix.tax.be.np.logger.config;

import ch.fendenix.tax.common.integration.HttpLoggerFilterDAO;

import java.util.Properties;

/**
 * Konfiguration des HTTP-Message-Loggers: die Filter und ob ueberhaupt geloggt wird. Gesetzt wird
 * sie ueber {@link #updateFilterConfig(Properties)}; solange keine Konfiguration gesetzt ist, wird
 * nichts geloggt.
 */
public class LoggerFilterConfig implements HttpLoggerFilterDAO {

	private static final LoggerFilterConfig INSTANCE = new LoggerFilterConfig();

	private volatile FilterOption filterOptions = new FilterOption();
	private volatile boolean loggingEnabled = false;

	public static LoggerFilterConfig getInstance() {
		return INSTANCE;
	}

	public boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	public FilterOption getFilterOptions() {
		return filterOptions;
	}

	@Override
	public void updateFilterConfig(Properties props) {
		// The new options are fully loaded before they are published, so no reader of the volatile
		// field sees a half-filled FilterOption.
		FilterOption options = new FilterOption();
		options.loadConfigFromProperties(props);
		filterOptions = options;
		// Order matters: the options are assigned before the flag. A thread that reads
		// loggingEnabled as true and then calls getFilterOptions therefore sees the loaded
		// options.
		loggingEnabled = true;
	}
}
