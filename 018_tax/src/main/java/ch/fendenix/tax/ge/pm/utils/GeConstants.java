/*
 * Supplies Geneva defaults: a French Swiss locale and helpers that apply Geneva settings to print
 * and application configurations, rejecting null input with a NullPointerException.
 */
package ch.fendenix.tax.ge.pm.utils;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;

import java.util.Locale;

public final class GeConstants {

	/**
	 * Language of the Geneva forms and of the tax office's documents (file names, sorting).
	 */
	public static final Locale DEFAULT_LOCALE = new Locale("fr", "CH");

	private GeConstants() {
		// utility class
	}

	/**
	 * Starts from a default-constructed configuration, so the only Geneva setting applied on top
	 * is the open outline.
	 */
	public static FormRendererConfiguration newPrintConfiguration() {
		return initPrintConfiguration(new FormRendererConfiguration());
	}

	public static FormRendererConfiguration initPrintConfiguration(FormRendererConfiguration configuration) {
		if (configuration == null) {
			throw new NullPointerException("Configuration cannot be null.");
		}

		return configuration
				.withOutlineOpenByDefault(true);
	}

	public static ApplicationConfig initApplicationConfiguration(ApplicationConfig config) {
		if (config == null) {
			throw new NullPointerException("Application config cannot be null.");
		}
		// Returns the config unchanged; the null check is the only rule applied.
		return config;
	}
}
