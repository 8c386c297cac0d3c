package ch.fendenix.tax.vd.envoi;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides the operations needed to interact with the Canton de Vaud Web Services.
 */
public interface EnvoiElectroniqueService {


	/**
	 * Identifies the user on the web service
	 * @param request the request
	 * @return a session identifier that will be needed for future invocations
	 * @throws EnvoiElectroniqueServiceException if the operation fails
	 * @throws InterruptedException
	 * @throws IOException
	 */
	EnvoiElectroniqueServiceResponse login(EnvoiElectroniqueServiceRequest request)
    throws EnvoiElectroniqueServiceException, IOException, InterruptedException;

	/**
	 * Uploads a request to the webservice
	 * @param session the session identifier
	 * @param diStream stream containing the DI
	 * @param annexeStream stream containing the accompanying documents archive
	 * @return the web service response
	 * @throws EnvoiElectroniqueServiceException if the operation fails
	 * @throws InterruptedException
	 * @throws IOException
	 */
	EnvoiElectroniqueServiceResponse upload(EnvoiElectroniqueServiceSession session, InputStream diStream,
    InputStream annexeStream) throws EnvoiElectroniqueServiceException, IOException, InterruptedException;

	/**
	 * Confirms that a pre-existing DI should be overwritten
	 * @param session the session identifier
	 * @return the web service response
	 * @throws EnvoiElectroniqueServiceException if the operation fails
	 * @throws InterruptedException
	 * @throws IOException
	 */
	EnvoiElectroniqueServiceResponse confirmOverwrite(EnvoiElectroniqueServiceSession session)
    throws EnvoiElectroniqueServiceException, IOException, InterruptedException;

	/**
	 * Cancels the DI overwrite
	 * @param session the session identifier
	 * @return the web service response
	 * @throws EnvoiElectroniqueServiceException if the operation fails
	 * @throws InterruptedException
	 * @throws IOException
	 */
	EnvoiElectroniqueServiceResponse cancelOverwrite(EnvoiElectroniqueServiceSession session)
    throws EnvoiElectroniqueServiceException, IOException, InterruptedException;

}
