/*
 * Carries a request date, an application name and a signature. They are checked for null once and
 * then exposed unchanged.
 */
package ch.fenvolix.ste.stsintegration.executeas;

import java.util.Date;

import org.apache.commons.lang.Validate;

/**
 * Client proof for requesting a SAML token.
 * 
 * 
 */
public class ExecuteAsProof
{
	private final Date mRequestDate;
	private final String mApplicationName;
	/**
	 * The array is stored and returned by reference, so the caller and this object share the same
	 * bytes.
	 */
	private final byte mSignature[];

	public ExecuteAsProof(Date requestDate, String applicationName, byte[] signature)
	{
		Validate.notNull(requestDate);
		Validate.notNull(applicationName);
		// Empty names and zero-length signatures pass these checks; only null is rejected.
		Validate.notNull(signature);
		mRequestDate = requestDate;
		mApplicationName = applicationName;
		mSignature = signature;
	}

	public Date getRequestDate()
	{
		return mRequestDate;
	}

	public String getApplicationName()
	{
		return mApplicationName;
	}

	public byte[] getSignature()
	{
		return mSignature;
	}
}
