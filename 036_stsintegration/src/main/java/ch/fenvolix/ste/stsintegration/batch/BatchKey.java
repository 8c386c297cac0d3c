/*
 * A non-empty alias and a private key. BatchSamlAssertionIssuer finds this among a subject's
 * private credentials, signs its proof with the key and sends the alias to the issuer service.
 */
package ch.fenvolix.ste.stsintegration.batch;

import java.security.PrivateKey;

import org.apache.commons.lang.Validate;

public class BatchKey {
    private final String mAlias;
    private final PrivateKey mPrivateKey;

    public BatchKey(String alias, PrivateKey privateKey) {
        Validate.notEmpty(alias);
        Validate.notNull(privateKey);
        mAlias = alias;
        mPrivateKey = privateKey;
    }

    public String getAlias() {
        return mAlias;
    }

    public PrivateKey getPrivateKey() {
        return mPrivateKey;
    }

    public String toString() {
        return "Batch Key für " + mAlias;
    }
}
