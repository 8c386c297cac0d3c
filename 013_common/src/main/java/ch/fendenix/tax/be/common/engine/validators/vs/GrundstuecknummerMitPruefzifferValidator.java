package ch.fendenix.tax.be.common.engine.validators.vs;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.util.StringTokenizer;

/**
 * Grundstücknummer mit Prüfziffer: nur in vom Benutzer hinzugefügten Tabellenzeilen wird die
 * Grundstücknummer mit Prüfziffer erfasst; die Validatoren leiten daraus Nummer und Prüfziffer ab.
 */
public class GrundstuecknummerMitPruefzifferValidator {

	/**
	 * @return true, wenn ein Tabellenindex des DataModelKeys eine vom Benutzer eingefügte Zeile ist
	 * (ab {@link ApplicationConfig#getStartIndexForUserInsertedTableEntries()}, z.B. 90000)
	 */
	public static boolean isManuallyAddedTableitem(String dataModelKey) {
		// Only tokens that start with a digit are parsed. StringTokenizer never returns empty
		// tokens, so charAt(0) always has a character to read.
		int startIndex = ApplicationConfig.getInstance().getStartIndexForUserInsertedTableEntries().intValue();
		StringTokenizer st = new StringTokenizer(dataModelKey, ".");
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			// The first numeric segment at or above the start index decides. For example,
			// "Wertschriften.Aktien.Aktien.90000.ValorNr" is true when the start index is 90000.
			if (s.charAt(0) >= '0' && s.charAt(0) <= '9' && Integer.parseInt(s) >= startIndex) {
				return true;
			}
		}
		return false;
	}
}
