/*
 * Carries the outcome of an update: maps of write DTOs, undo informations and table updates, plus
 * a collection of delete warnings, all set by the constructor. Two optional display infos are set
 * later through setters. includeOtherResultWithoutDisplayInfo folds a second result into this one,
 * so several updates can be reported as one. The getters return the stored maps and collection
 * themselves, not copies.
 */
package ch.fendenix.tax.common.transfer.dto;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

public class UpdateResultDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw Map and Collection types, so entries are unchecked, and each of these four fields is
	 * null whenever the constructor received null for it.
	 */
	private Map persistenceWriteDTOs;
	private Map undoInformations;
	private Map tableUpdates;
	private Collection deleteWarnings;
	
    private WizardDisplayInfoDTO wizardDisplayInfoDTO=null; 
    private ExpertDisplayInfoDTO expertDisplayInfoDTO=null; 
	
	public UpdateResultDTO(Map persistenceWriteDTOs, Map undoInformations, Collection deleteWarnings, Map tableUpdates) {
		this.persistenceWriteDTOs = persistenceWriteDTOs;
		this.undoInformations = undoInformations;
		this.deleteWarnings = deleteWarnings;
		this.tableUpdates = tableUpdates;
	}
	
	public Map getPersistenceWriteDTOs() {
		return persistenceWriteDTOs;
	}

	public Map getUndoInformations() {
		return undoInformations;
	}

	public Collection getDeleteWarnings() {
		return deleteWarnings;
	}

	/**
	 * @return the wizardDisplayInfoDTO
	 */
	public WizardDisplayInfoDTO getWizardDisplayInfoDTO() {
		return wizardDisplayInfoDTO;
	}

	public void setWizardDisplayInfoDTO(WizardDisplayInfoDTO wizardDisplayInfoDTO) {
		this.wizardDisplayInfoDTO = wizardDisplayInfoDTO;
	}

	/**
	 * @return the expertDisplayInfoDTO
	 */
	public ExpertDisplayInfoDTO getExpertDisplayInfoDTO() {
		return expertDisplayInfoDTO;
	}

	public void setExpertDisplayInfoDTO(ExpertDisplayInfoDTO expertDisplayInfoDTO) {
		this.expertDisplayInfoDTO = expertDisplayInfoDTO;
	}

	/**
	 * Merges the write DTOs, undo informations and delete warnings of the other result into this one.
	 * Table updates and display infos are not taken over.
	 */
	public void includeOtherResultWithoutDisplayInfo(UpdateResultDTO theOther) {
		// When this side is null it takes theOther's own reference, so both results then share one
		// map or collection and later merges here also change theOther. Otherwise putAll lets
		// theOther's entries replace any with equal keys.
		if (theOther.persistenceWriteDTOs!=null) {
			if(persistenceWriteDTOs==null) {
				persistenceWriteDTOs= theOther.persistenceWriteDTOs;
			} else {
				this.persistenceWriteDTOs.putAll(theOther.persistenceWriteDTOs);
			}
		}
		if (theOther.undoInformations!=null) {
			if(undoInformations==null) {
				undoInformations= theOther.undoInformations;
			} else {
				this.undoInformations.putAll(theOther.undoInformations);
			}
		}
		if (theOther.deleteWarnings!=null) {
			if(deleteWarnings==null) {
				deleteWarnings= theOther.deleteWarnings;
			} else {
				this.deleteWarnings.addAll(theOther.deleteWarnings);
			}
		}
	}

	public Map getTableUpdates() {
		return tableUpdates;
	}

	
}
