/*
 * Declares image creation for one dossier id or for a list of case ids.
 */
package ch.fendenix.tax.be.np.integration;

import java.util.List;

public interface BatchImageProducerBean {

	List<String> createImagesForCase(String dossierId);

	List<String> createImagesForCase(List<String> caseIds);
}
