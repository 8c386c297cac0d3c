package ch.fendenix.tax.common.presentation.cd.util;

import java.util.Map;

/**
 * Utility class.
 */

public abstract class TaxFileConfigHelper {

	/**
	 * One configuration is shared process-wide, and setTaxFileConfig replaces it for all callers.
	 */
	private static ITaxFileConfig taxFileConfig = new DefaultTaxFileConfig();

	/**
	 * Replaces the configuration used by every static method below. A null config makes each call
	 * fail and return its fallback value.
	 */
	public static void setTaxFileConfig(ITaxFileConfig config) {
		taxFileConfig = config;
	}

	/**
	 * Gibt den Dateinamen welcher für die Speicherung allfälliger Dateien verwendet werden soll zurück.
	 *
	 * @param datamodel the TaxModel for wich the filename should be calculated for
	 * @return den vollständigen Dateinamen
	 */
	public static String getFileName(Map datamodel) {
		// On any exception this returns an empty string, so the save dialog gets no proposed name.
		try {
			return taxFileConfig.getFileName(datamodel);
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}
	}

	/**
	 * Gibt die Extension (Dateiendung) welche verwendet werden soll zurück.
	 *
	 * @return Extension des Dateinamens
	 */
	public static String getExtension() {
		try {
			return taxFileConfig.getFileNameExtension();
		} catch (Exception ex) {
			ex.printStackTrace();
			return ".tax";
		}
	}

	/**
	 * Checks if the version of the datamodel is compatible with the current version.
	 *
	 * @param dataModel the model to check
	 * @return true iff the version is compatible
	 */
	public static boolean checkVersion(Map dataModel) {
		// Any error during the check counts as incompatible.
		try {
			return taxFileConfig.checkVersion(dataModel);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Each getter falls back to a fixed default on error, here "autosave" and, below, ".tta".
	 */
	public static String getAutosavePrefix(Map dataModel) {
		try {
			return taxFileConfig.getAutosavePrefix(dataModel);
		} catch (Exception ex) {
			ex.printStackTrace();
			return "autosave";
		}
	}

	public static String getAutosaveSuffix() {
		try {
			return taxFileConfig.getAutosaveSuffix();
		} catch (Exception ex) {
			ex.printStackTrace();
			return ".tta";
		}
	}
}
