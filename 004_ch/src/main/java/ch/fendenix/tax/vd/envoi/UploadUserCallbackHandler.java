/*
 * Lets the upload task show service responses to the user and ask whether an earlier upload may be
 * overwritten.
 */
package ch.fendenix.tax.vd.envoi;

public interface UploadUserCallbackHandler {

	void showMsg(EnvoiElectroniqueServiceResponse response) throws EnvoiElectroniqueServiceException;
	
	boolean showConfirmMsg(EnvoiElectroniqueServiceResponse loginResponse) throws EnvoiElectroniqueServiceException;

}
