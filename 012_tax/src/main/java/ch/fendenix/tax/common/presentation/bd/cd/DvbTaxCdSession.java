package ch.fendenix.tax.common.presentation.bd.cd;

import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.common.util.TaxFile;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Common interface for every {@link DvbTaxSession} application handling the TaxFile in C/D
 */
public interface DvbTaxCdSession extends DvbTaxSession {
	/**
	 * Undos the last change of the model.
	 *
	 * @return Returns the key of the item that has to be updated as Key of DataModel
	 */
	String undo();

	/**
	 * Redos the last change of the model.
	 *
	 * @return Returns the key of the item that has to be updated as Key of DataModel
	 */
	String redo();

	/**
	 * Returns the TaxFile associated with this session.
	 *
	 * @return the TaxFile
	 */
	TaxFile getTaxFile();

	/**
	 * Sets the file.
	 *
	 * @param file the new file
	 */
	void setFile(File file);

	/**
	 * Gets the file.
	 *
	 * @return the file
	 */
	File getFile();

	/**
	 * Saves the file.
	 */
	void save() throws IOException;

	/**
	 * Return <code>true</code> if changes were saved, <code>false</code> otherwise
	 * (e.g. user choosed cancel)
	 *
	 * @return true if changes were saved, false otherwise
	 */
	boolean changesSaved();

	/**
	 * Returns a WizardDisplayInfoDTO for the current page.
	 *
	 * @return a WizardDisplayInfoDTO
	 */
	WizardDisplayInfoDTO getWizardDisplayInfo();

	/**
	 * Returns the WizardDisplayInfoDTO of a page to print: the undo history stays as it is.
	 */
	default WizardDisplayInfoDTO getWizardDisplayInfoForPrinting(String key) {
		return getWizardDisplayInfo(key);
	}

	/**
	 * Creates a model snapshot.
	 */
	void createModelSnapshot();

	/**
	 * Returns the stored Model.
	 *
	 * @return the stored Model.
	 */
	String backtoModelSnapshot();

	/**
	 * Update the DataModel silently. The Silent update avoids to using Undo / Redo history
	 *
	 * @param newValues the values to write into the DataModel
	 */
	void updateSilent(Map<String, ModelItemDTO> newValues);

	/**
	 * Add a UndoRedoStateListener to the undo redo queue.
	 *
	 * @param listener a UndoRedoStateListener
	 */
	void addUndoRedoStateListener(UndoRedoSnapshot.UndoRedoStateListener listener);

	/**
	 * Remove a UndoRedoStateListener from the undo redo queue.
	 *
	 * @param listener a UndoRedoStateListener
	 */
	void removeUndoRedoStateListener(UndoRedoSnapshot.UndoRedoStateListener listener);

	/**
	 * Changes the password of the current TaxFile of this session.
	 *
	 * @param oldPassword the old password
	 * @param newPassword the new password
	 * @throws InvalidAuthenticationException thrown if oldPassword does not match with the
	 *                                        password in the current TaxFile
	 */
	void changePassword(String oldPassword, String newPassword) throws InvalidAuthenticationException;

	/**
	 * Writes the current model to the given file, which Autosave picks as either the next numbered
	 * slot or the oldest existing autosave file with the same prefix.
	 */
	void autosave(File newAutosaveFile);

}
