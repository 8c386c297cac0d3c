/*
 * Loads a Java key store of the platform's default type and collects the public key of every X.509
 * certificate entry into a set for PublicKeyProvider callers. The path comes from the constructor
 * or the setters and is resolved on each getPublicKeys call. It is tried first as a classpath
 * resource, then as a file system path, then as a file URI. Failing to find, read or parse the
 * store, or finding no key, surfaces as the unchecked PublicKeyProviderException.
 */
package ch.fendenix.stvbe.security.saml.key;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KeyStoreX509CertificatePublicKeyProvider implements PublicKeyProvider {

	private static final Log log = LogFactory.getLog(KeyStoreX509CertificatePublicKeyProvider.class);

	private String keyStorePath;
	/**
	 * getPublicKeys converts this to a char array, so it must be non-null before that call.
	 */
	private String keyStorePassword;

	/**
	 * get all public keys from java key store (default keystore type)
	 */
	public KeyStoreX509CertificatePublicKeyProvider() {
	}

	/**
	 * get all public keys from java key store (default keystore type)
	 * @param keyStorePath resource path to keystore e.g. /keystore.jks, keystores will get loaded first 
	 * by classpath, then by filesystem and then as URI
	 * @param keyStorePassword corresponding password
	 */
	public KeyStoreX509CertificatePublicKeyProvider(final String keyStorePath, final String keyStorePassword) {
		super();
		// Rejects null or whitespace-only paths. The setters skip this check, so getPublicKeys
		// checks again for null.
		if ( (keyStorePath == null) || (keyStorePath.trim().length() == 0) ) {
			throw new IllegalArgumentException("certificate resource name may not be empty");
		}
		this.keyStorePath = keyStorePath;
		this.keyStorePassword = keyStorePassword;
	}

	@SuppressWarnings("unused")
	public void setKeyStorePath(final String path) {
		this.keyStorePath = path;
	}
	
	@SuppressWarnings("unused")
	public void setKeyStorePassword(final String password) {
		this.keyStorePassword = password;
	}

	@Override
	public Set<PublicKey> getPublicKeys() {
		// Covers the no-argument constructor when setKeyStorePath was never called. An empty
		// string is not caught here.
		if (keyStorePath == null) {
			throw new PublicKeyProviderException("keyStorePath not set");
		}
		String resourceName = keyStorePath;
		// getResourceAsStream resolves a name without a leading slash relative to this class's
		// package. Prefixing makes "keystore.jks" resolve as "/keystore.jks" from the classpath
		// root. Only this lookup uses the prefixed name; the file and URI attempts use the raw
		// path.
		if (!resourceName.startsWith("/")) {
			resourceName = "/" + resourceName;
		}
		InputStream input = getClass().getResourceAsStream(resourceName);
		if (input == null) {
			log.trace("Cannot find resource: " + resourceName + " in classpath. trying in File System.");
			try {
				input = new BufferedInputStream(new FileInputStream(keyStorePath));
			} catch (FileNotFoundException e1) {
				log.trace("Cannot find file " + keyStorePath + " in filesystem. trying as URI.");
				try {
					// Treats the path as a URI such as "file:/etc/keys/store.jks". Any exception
					// here, such as bad syntax, a non-file scheme or a missing file, ends the
					// search.
					input = new BufferedInputStream(new FileInputStream(new File(new URI(keyStorePath))));
				} catch (Exception e2) {
					throw new PublicKeyProviderException("Cannot find KeyStore File " + keyStorePath + " in classpath or file system", e2);
				}
			}
		}
		Set<PublicKey> out = new HashSet<>();
		try {
			KeyStore trustStore  = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(input, keyStorePassword.toCharArray());
			Enumeration<String> aliases = trustStore.aliases();
			while(aliases.hasMoreElements()){
				String alias = aliases.nextElement();
				Certificate cert = trustStore.getCertificate(alias);
				// Entries without a certificate give null, which fails instanceof and is skipped.
				// The HashSet merges equal keys, so two aliases holding the same certificate yield
				// one key.
				if(cert instanceof X509Certificate){
		    		X509Certificate x509Cert = (X509Certificate)cert;
		    		out.add(x509Cert.getPublicKey());
		    	}
			}
            // This exception is not caught by the two catches below, so it reaches the caller, and
            // finally still closes the stream.
            if(out.isEmpty()){
            	throw new PublicKeyProviderException("no public key found in keystore " + keyStorePath);
            }
		} catch (IOException e) {
			throw new PublicKeyProviderException("can't load keystore", e);
		} catch (GeneralSecurityException e) {
			throw new PublicKeyProviderException("can't load keystore", e);
		} finally{
			try{
				input.close();
			}catch(IOException e){
				log.warn("can't close stream", e);
			}
		}
		return out;
	}

}
