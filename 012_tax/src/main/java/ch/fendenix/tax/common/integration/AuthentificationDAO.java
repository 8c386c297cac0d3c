package ch.fendenix.tax.common.integration;

import ch.fendenix.tax.common.presentation.bd.AuthenticationData;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;

/**
 * The identification returned by login is the key passed to every other DAO for this session.
 */
public interface AuthentificationDAO {

	/**
	 * returns the user nummer used to store sessions for this DVB.
	 */
	public DvbTaxIdentification login(AuthenticationData authData) throws InvalidAuthenticationException;

	/**
	 * returns the engineId to use for this DVB
	 */
	public String getEngineId(DvbTaxIdentification dvbTaxIdentification);

}
