/*
 * Declares administrative operations: uploading a model given as XML text, which may be rejected
 * with InvalidTmoModelException; reading and replacing per-locale resources; setting a list of
 * valoren for a period; storing a locale file passed as Base64 content; and reading or setting the
 * system state.
 */
package ch.fendenix.tax.common.presentation.bd;

import ch.fendenix.tax.common.transfer.dto.SystemStateDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidTmoModelException;

import java.util.List;
import java.util.Locale;
import java.util.Properties;

public interface TmoAdmin {
	public void uploadTmoModel(String aTmoModelXml) throws InvalidTmoModelException;
	public Properties getResources(Locale locale);
	public void setResources(Locale locale, Properties res);
	public void setValoren(Integer periode, List valoren);
	public void setFile(Locale locale, String filename, String base64Content);
	public SystemStateDTO getSystemState();
	public void setSystemState(SystemStateDTO systemState);
	/**
	 * The versioned file name stored for the given file name, null when none was deployed.
	 */
	public String getConfigurationFilename(String filenameWithoutVersion);
}
