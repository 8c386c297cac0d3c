package ch.fendenix.stvbe.security.saml.key;

import java.security.PublicKey;
import java.util.Set;

/**
 * Implementations throw PublicKeyProviderException rather than return null or an empty set.
 */
public interface PublicKeyProvider {
	
	/**
	 * get all public keys that are defined
	 * @return a non <code>null</code> list of public keys
	 * @throws PublicKeyProviderException when no public key can be found
	 */
	public Set<PublicKey> getPublicKeys() ;

}
