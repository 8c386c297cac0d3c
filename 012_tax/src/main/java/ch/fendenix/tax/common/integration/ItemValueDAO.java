/*
 * Declares access to stored item values of a session identified by DvbTaxIdentification.
 * Persistence keys can be checked before a read. read returns a String-keyed map of ModelItemDTO
 * for the requested keys, and write takes lists of PersistenceWriteDTO grouped under String keys.
 * Two further methods supply starting values, one for a given session and one for demo mode.
 */
package ch.fendenix.tax.common.integration;

import ch.fendenix.tax.common.engine.LogicModelItemInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ImportType;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.PersistenceReadDTO;
import ch.fendenix.tax.common.transfer.dto.PersistenceWriteDTO;
import ch.fendenix.tax.common.transfer.failure.ImportCaseNotReleasedException;
import ch.fendenix.tax.common.transfer.failure.OptimisticLockingException;

import java.util.List;
import java.util.Map;

public interface ItemValueDAO {

	/**
	 * Lets a caller reject bad keys up front with the same exception that read declares.
	 */
	void verifyPersistenceKeys(List<PersistenceReadDTO> persistenceKeys)
		throws InvalidPersistenceKey;

	/**
	 * Besides key errors, read declares OptimisticLockingException and
	 * ImportCaseNotReleasedException, which a caller must handle.
	 */
	public Map<String, ModelItemDTO> read(DvbTaxIdentification dvbTaxIdentification, List<PersistenceReadDTO> persistenceKeys, Map<String, LogicModelItemInfoDTO> itemInfos, ImportType importType) throws OptimisticLockingException, InvalidPersistenceKey, ImportCaseNotReleasedException;

	public void write(DvbTaxIdentification dvbTaxIdentification, Map<String, List<PersistenceWriteDTO>> persistenceKeys) throws OptimisticLockingException;

	public Map<String, ModelItemDTO> getInitializationValues(DvbTaxIdentification dvbTaxIdentification);

	public Map<String, ModelItemDTO> getDemoInitializationValues();
	
	/**
	 * Checked exception holding a message about the bad key and an optional cause;
	 * SteuerDossierDAO declares it too.
	 */
	public class InvalidPersistenceKey extends Exception {
		private static final long serialVersionUID = 1L;
		
		public InvalidPersistenceKey(String persistenceKeyError) {
			super(persistenceKeyError);
		}

		public InvalidPersistenceKey(String persistenceKeyError, Throwable throwable) {
			super(persistenceKeyError, throwable);
		}
		
	}
	
}
