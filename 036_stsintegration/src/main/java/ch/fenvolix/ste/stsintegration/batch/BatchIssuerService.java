/*
 * Exchanges a key alias and a signed BatchProof for an issued token.
 */
package ch.fenvolix.ste.stsintegration.batch;

import ch.fenvolix.ste.stsintegration.IssuedToken;
import ch.fenvolix.ste.stsintegration.IssuerException;

public interface BatchIssuerService {
    IssuedToken getToken(String alias, BatchProof proof) throws IssuerException;
}
