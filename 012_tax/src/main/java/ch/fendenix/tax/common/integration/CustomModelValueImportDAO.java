/*
 * Declares one lookup returning a list of CustomModelValueImporter instances.
 */
package ch.fendenix.tax.common.integration;

import java.util.List;

public interface CustomModelValueImportDAO {
	
	List<CustomModelValueImporter> getModelValueImporters();
	
}
