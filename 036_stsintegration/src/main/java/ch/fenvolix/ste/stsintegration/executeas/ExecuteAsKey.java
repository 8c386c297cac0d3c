/*
 * Holds the batch SAML assertion and the user to execute as. Both values are checked once at
 * construction and then never change.
 */
package ch.fenvolix.ste.stsintegration.executeas;

import org.apache.commons.lang.Validate;
import org.opensaml.SAMLAssertion;

/**
 * Client proof for requesting a SAML token.
 * 
 * 
 */
public class ExecuteAsKey
{
	private final String mExecuteAsUser;
	private final SAMLAssertion mBatchAssertion;

	public ExecuteAsKey(SAMLAssertion batchAssertion, String executeAsUser)
	{
		// Validate.notEmpty rejects both a null and an empty user name with an
		// IllegalArgumentException.
		Validate.notEmpty(executeAsUser);
		Validate.notNull(batchAssertion);
		mExecuteAsUser = executeAsUser;
		mBatchAssertion = batchAssertion;
	}

	public String getExecuteAsUser()
	{
		return mExecuteAsUser;
	}

	public SAMLAssertion getBatchAssertion()
	{
		return mBatchAssertion;
	}

	@Override
	public String toString()
	{
		return "Execute As Key für " + mExecuteAsUser;
	}
}
