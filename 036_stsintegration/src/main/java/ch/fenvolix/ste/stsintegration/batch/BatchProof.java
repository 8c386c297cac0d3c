/*
 * Passed to BatchIssuerService: the request time, the application name and a signature over text
 * built from both. All three values are required. The signature is stored and returned as the same
 * array, not a copy.
 */
package ch.fenvolix.ste.stsintegration.batch;

import java.util.Date;

import org.apache.commons.lang.Validate;

public class BatchProof {
    private final Date mRequestDate;
    private final String mApplicationName;
    private final byte[] mSignature;

    public BatchProof(Date requestDate, String applicationName, byte[] signature) {
        Validate.notNull(requestDate);
        Validate.notNull(applicationName);
        Validate.notNull(signature);
        mRequestDate = requestDate;
        mApplicationName = applicationName;
        mSignature =  signature;
    }

    public Date getRequestDate() {
        return mRequestDate;
    }

    public String getApplicationName() {
        return mApplicationName;
    }

    public byte[] getSignature() {
        return mSignature;
    }
}
