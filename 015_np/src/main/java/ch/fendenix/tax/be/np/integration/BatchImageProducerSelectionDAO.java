package ch.fendenix.tax.be.np.integration;

import java.util.List;

public interface BatchImageProducerSelectionDAO {
	/**
	 * Findet die freigegebenen Faelle im angegebenen Steuerjahr
	 *
	 * @param year das gewuenschte Steuerjahr
	 * @return eine Liste mit Dossier-Ids der Faelle
	 */
	List<String> findReleasedCases(int year);

}
