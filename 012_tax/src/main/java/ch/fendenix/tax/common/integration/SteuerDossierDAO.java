/*
 * Declares tax dossier operations for a session identified by DvbTaxIdentification. These are
 * checking for and creating a dossier, and importing values from a dossier either by persistence
 * keys and a mapping key or through a given mapping and value map. It also finds the partner
 * dossier's identification and stores, lists, reads and deletes Beleg entries, whose content is
 * fetched as bytes by Integer id.
 */
package ch.fendenix.tax.common.integration;

import ch.fendenix.tax.common.transfer.dto.BelegDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.PersistenceReadDTO;
import ch.fendenix.tax.common.transfer.dto.ZuordnungsItemDTO;
import ch.fendenix.tax.common.transfer.failure.ImportCaseNotReleasedException;
import ch.fendenix.tax.common.transfer.failure.OptimisticLockingException;
import ch.fendenix.tax.common.transfer.failure.TableEntryMappingException;

import java.util.List;
import java.util.Map;

public interface SteuerDossierDAO {

	public static final int DOSSIER_FALL_ID = 90000;

	public boolean hasSteuerdossier(DvbTaxIdentification dvbTaxIdentification);

	public void createSteuerDossier(DvbTaxIdentification dvbTaxIdentification);
	
	/**
	 * Reads from importedDvbTaxIdentification on behalf of dvbTaxIdentification; besides the
	 * failures ItemValueDAO.read declares, it adds TableEntryMappingException.
	 */
	public  Map<String, ModelItemDTO> importFromDossier(
			DvbTaxIdentification dvbTaxIdentification,
			DvbTaxIdentification importedDvbTaxIdentification,
			List<PersistenceReadDTO> persistenceKeys, 
			String mappingKey
	) 	throws OptimisticLockingException, ItemValueDAO.InvalidPersistenceKey,
		ImportCaseNotReleasedException, TableEntryMappingException;

	DvbTaxIdentification getPartnerDossierIdentification(DvbTaxIdentification dvbTaxIdentification) throws OptimisticLockingException;

	public void writeBeleg(DvbTaxIdentification dvbTaxIdentification, List<BelegDTO> belege) throws OptimisticLockingException;
	
	public List<BelegDTO> readBeleg(DvbTaxIdentification dvbTaxIdentification, String idlnNummer) 	
			throws OptimisticLockingException, ItemValueDAO.InvalidPersistenceKey,
			ImportCaseNotReleasedException;

	public byte[] readBelegContent(Integer id);

	public void deleteBeleg(Integer id);

	public Map<String, ? extends ZuordnungsItemDTO> getMappingData(DvbTaxIdentification dvbTaxIdentification);

	/**
	 * Takes mapping and valueMap as plain Object and, unlike importFromDossier, declares no
	 * checked exceptions.
	 */
	public Map<String, ModelItemDTO> importFromDossierMapped(
			DvbTaxIdentification dvbTaxIdentification, 
			Object mapping, 
			Object valueMap, 
			List<PersistenceReadDTO> persistenceKeys
	);

	public int getLnZelleForIPhoneApp(DvbTaxIdentification dvbTaxIdentification, int id, int jahr, int lineType,
			int origCell);

	boolean isBelegordnerMann(DvbTaxIdentification dvbTaxIdentification);

}
