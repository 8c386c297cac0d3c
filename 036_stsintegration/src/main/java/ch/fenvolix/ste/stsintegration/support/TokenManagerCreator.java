package ch.fenvolix.ste.stsintegration.support;

import ch.fenvolix.ste.stdobj.ApplicationInfo;
import ch.fenvolix.ste.stsintegration.SAMLTokenManager;
import ch.fenvolix.ste.stsintegration.SamlAssertionIssuer;
import ch.fenvolix.ste.stsintegration.batch.BatchKey;
import ch.fenvolix.ste.stsintegration.batch.BatchSamlAssertionIssuer;
import ch.fenvolix.ste.stsintegration.executeas.ExecuteAsKey;
import ch.fenvolix.ste.stsintegration.executeas.ExecuteAsSamlAssertionIssuer;
import ch.fenvolix.ste.stsintegration.kerberos.KerberosSamlAssertionIssuer;
import ch.fenvolix.ste.stsintegration.renew.RenewSamlAssertionIssuer;
import ch.fenvolix.ste.stsintegration.webservice.STSBatchIssuerService;
import ch.fenvolix.ste.stsintegration.webservice.STSExecuteAsIssuerService;
import ch.fenvolix.ste.stsintegration.webservice.STSKerberosIssuerService;
import ch.fenvolix.ste.stsintegration.webservice.STSRenewerService;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.PrivateKey;
import java.util.Properties;

import javax.security.auth.Subject;

import org.apache.commons.lang.Validate;
import org.apache.ws.security.components.crypto.CredentialException;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.components.crypto.Merlin;
import org.opensaml.SAMLAssertion;

/**
 * This class serves as a factory for SAMLTokenManager objects. It encapsulates all required steps to created a token manager so
 * the caller doesn't need to know the actual classes that need to be created.
 * 
 */
public final class TokenManagerCreator
{
	/**
	 * Create a new SAMLTokenManager for the given subject.
	 * @param subject javax.security.auth.Subject
	 * @param applicationInfo
	 * @param securityServiceBaseUri Base URI for all the services (<tt>http://servername:port/security-service/</tt>)
	 * @return A configured SAMLTokenManager
	 */
	public static SAMLTokenManager createKerberosSTSTokenManager(Subject subject, ApplicationInfo applicationInfo,
			String securityServiceBaseUri)
	{
		// Fails fast on missing arguments before any service object is built. The batch and
		// execute-as factories below do not validate their arguments this way.
		Validate.notNull(subject);
		Validate.notNull(applicationInfo);
		Validate.notEmpty(securityServiceBaseUri);
		
		// Issuing and renewing go to two separate endpoints under the same base URI, and both send
		// the same application info.
		SamlAssertionIssuer issuer = new KerberosSamlAssertionIssuer(new STSKerberosIssuerService(
				getADSTSWebserviceUrl(securityServiceBaseUri), applicationInfo));
		SamlAssertionIssuer renewer = new RenewSamlAssertionIssuer(new STSRenewerService(
				getRenewWebserviceUrl(securityServiceBaseUri), applicationInfo));

		// A Kerberos manager is the only kind created here with a renewer; the other factories
		// pass null.
		return new SAMLTokenManager(subject, issuer, renewer);
	}

	/**
	 * Creates a new SAMLTokenManager for the batch process of the given alias.
	 * @param alias The alias of the process
	 * @param keystoreLocation The filesystem path to the key store
	 * @param keystorePassword The password of the keystore
	 * @param applicationInfo
	 * @param securityServiceBaseUri Base URI for all the services (<tt>http://servername:port/security-service/</tt>)
	 * @return A configured SAMLTokenManager
	 * @throws Exception
	 */
	public static SAMLTokenManager createBatchSTSTokenManager(String alias, String keystoreLocation, String keystorePassword,
			ApplicationInfo applicationInfo, String securityServiceBaseUri) throws Exception
	{
		// The subject is built first, so a keystore or alias failure throws before any service
		// object exists.
		Subject subject = createBatchSubject(alias, keystoreLocation, keystorePassword);

		STSBatchIssuerService issuerService = new STSBatchIssuerService(getBatchWebserviceUrl(securityServiceBaseUri), applicationInfo);
		// The issuer is also given the application name taken from applicationInfo, so
		// applicationInfo must not be null here.
		BatchSamlAssertionIssuer issuer = new BatchSamlAssertionIssuer(issuerService, applicationInfo.getName());

		// Batch tokens get no renewer (null).
		return new SAMLTokenManager(subject, issuer, null);
	}

	/**
	 * Loads the private key for alias from the JKS keystore and puts it into a new Subject as a
	 * BatchKey private credential.
	 */
	public static Subject createBatchSubject(String alias, String keystoreLocation, String keystorePassword)
			throws CredentialException, IOException, Exception
	{
		Crypto crypto = initCrypto(keystoreLocation, keystorePassword);
		// The keystore password is also used as the key password, so the key entry must be
		// protected by that same password.
		PrivateKey privateKey = crypto.getPrivateKey(alias, keystorePassword);

		BatchKey batchKey = new BatchKey(alias, privateKey);
		Subject subject = new Subject();
		subject.getPrivateCredentials().add(batchKey);
		return subject;
	}

	/**
	 * Creates a new SAMLTokenManager for the ExecuteAs Process
	 * @param batchAssertion The assertion of the calling batch process
	 * @param executeAsUser The alias that is real executing this process
	 * @param applicationInfo
	 * @param securityServiceBaseUri Base URI for all the services (<tt>http://servername:port/security-service/</tt>)
	 * @return A configured SAMLTokenManager
	 * @throws Exception
	 */
	public static SAMLTokenManager createExecuteAsSTSTokenManager(SAMLAssertion batchAssertion, String executeAsUser, 
			ApplicationInfo applicationInfo, String securityServiceBaseUri) throws Exception
	{
		Subject subject = createExecuteAsSubject(batchAssertion, executeAsUser);
		
		STSExecuteAsIssuerService issuerService = new STSExecuteAsIssuerService(
				getExecuteAsWebserviceUrl(securityServiceBaseUri), applicationInfo);

		ExecuteAsSamlAssertionIssuer issuer = new ExecuteAsSamlAssertionIssuer(issuerService);

		return new SAMLTokenManager(subject, issuer, null);
	}
	
	/**
	 * Wraps the batch assertion and target user into an ExecuteAsKey private credential. Neither
	 * argument is checked here; the execute-as service rejects a null assertion or an empty user
	 * when a token is requested.
	 */
	public static Subject createExecuteAsSubject(SAMLAssertion batchAssertion, String executeAsUser)
	{
		ExecuteAsKey executeAsKey = new ExecuteAsKey(batchAssertion, executeAsUser);
		Subject subject = new Subject();
		subject.getPrivateCredentials().add(executeAsKey);
		return subject;
	}
	
	
	private static Crypto initCrypto(String keyStore, String password) throws CredentialException, IOException
	{
		Properties p = new Properties();
		// Configures the WSS4J Merlin provider with a JKS keystore read from the given file path.
		p.setProperty("org.apache.ws.security.crypto.provider", "org.apache.ws.security.components.crypto.Merlin");
		p.setProperty("org.apache.ws.security.crypto.merlin.keystore.type", "jks");
		p.setProperty("org.apache.ws.security.crypto.merlin.keystore.password", password);
		p.setProperty("org.apache.ws.security.crypto.merlin.file", keyStore);

		return new Merlin(p);
	}
	
	public static URI getADSTSWebserviceUrl(String securityServiceBaseUri)
	{
		try
		{			
			return new URI(securityServiceBaseUri + "/adsts/services/ADSTSService");
		}
		catch (URISyntaxException e)
		{
			// A malformed base URI is reported as an unchecked IllegalArgumentException that names
			// the offending base.
			throw new IllegalArgumentException("Invalid security-service base URI: " + securityServiceBaseUri, e);
		}
	}

	public static URI getRenewWebserviceUrl(String securityServiceBaseUri)
	{
		try
		{
			return new URI(securityServiceBaseUri + "/samlrenew/services/RenewAssertionWebService");
		}
		catch (URISyntaxException e)
		{
			throw new IllegalArgumentException("Invalid security-service base URI: " + securityServiceBaseUri, e);
		}
	}
	
	public static URI getBatchWebserviceUrl(String securityServiceBaseUri)
	{
		try
		{
			return new URI(securityServiceBaseUri + "/zertsts/services/ZertSTSWebservice");
		}
		catch (URISyntaxException e)
		{
			throw new IllegalArgumentException("Invalid security-service base URI: " + securityServiceBaseUri, e);
		}
	}
	
	public static URI getExecuteAsWebserviceUrl(String securityServiceBaseUri)
	{
		try
		{
			return new URI(securityServiceBaseUri + "/executeassts/services/ExecuteAsSTSService");
		}
		catch (URISyntaxException e)
		{
			throw new IllegalArgumentException("Invalid security-service base URI: " + securityServiceBaseUri, e);
		}
	}

	private TokenManagerCreator()
	{
	}
}
