/*
 * Obtains SAML assertions from an STS server, created once and shared by all tests, through the
 * Kerberos, batch-keystore and execute-as token managers of TokenManagerCreator. Every received
 * assertion is verified against the STS certificate from the server's classpath and checked by the
 * subject name of its first authentication statement. Renewal is forced by shortening validity and
 * removing the Kerberos credential, and the refusal test covers an unsigned batch assertion, an
 * unknown key, a wrong renewal token and none at all.
 */
package ch.fenvolix.ste.stsintegration.support;

import ch.fendenix.stubs.sts.STSStandIn;
import ch.fenvolix.ste.stdobj.ApplicationInfo;
import ch.fenvolix.ste.stsintegration.IssuedToken;
import ch.fenvolix.ste.stsintegration.IssuerException;
import ch.fenvolix.ste.stsintegration.NotRenewableTokenException;
import ch.fenvolix.ste.stsintegration.SAMLTokenManager;
import ch.fenvolix.ste.stsintegration.SamlAuthenticationException;
import ch.fenvolix.ste.stsintegration.webservice.STSRenewerService;

import java.io.File;
import java.io.InputStream;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import junit.framework.TestCase;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.apache.kerby.util.NetworkUtil;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAuthenticationStatement;

/**
 * Token managers of TokenManagerCreator against the STS stand-in (stubs/sts); the Kerberos manager
 * gets its ticket from an embedded KDC.
 */
public class TokenManagerCreatorTest extends TestCase
{
	/**
	 * Application details passed to every token manager and to the renewal service.
	 */
	private static final ApplicationInfo APP = new ApplicationInfo()
	{
		public String getName()
		{
			return "steuer-batch";
		}

		public String getVersion()
		{
			return "1.0";
		}

		public String getServer()
		{
			return "localhost";
		}
	};

	/**
	 * Static and created lazily in setUp, so a single STS serves every test method of the class.
	 */
	private static STSStandIn sts;

	@Override
	protected void setUp() throws Exception
	{
		if (sts == null)
		{
			sts = new STSStandIn(0);
		}
	}

	public void testKerberosTokenIsRenewedBeforeExpiry() throws Exception
	{
		Subject subject = kerberosSubject();
		SAMLTokenManager manager = TokenManagerCreator.createKerberosSTSTokenManager(subject, APP, sts.getBaseUri());
		// valid for 4 minutes only: inside the 5-minute margin, so the next use renews it
		System.setProperty("sts.validity.minutes", "4");
		try
		{
			SAMLAssertion first = manager.getSAMLAssertion();
			first.verify(stsCertificate());
			assertEquals("alice@EXAMPLE.COM", subjectName(first));

			// without Kerberos credentials only the renewal service can give the next token
			subject.getPrivateCredentials().removeAll(subject.getPrivateCredentials(GSSCredential.class));
			SAMLAssertion second = manager.getSAMLAssertion();
			second.verify(stsCertificate());
			assertEquals("alice@EXAMPLE.COM", subjectName(second));
			// Different IDs show the second assertion was newly issued, not the cached first one.
			assertFalse(first.getId().equals(second.getId()));
		}
		finally
		{
			// Cleared so the shortened validity does not reach later tests.
			System.clearProperty("sts.validity.minutes");
		}
	}

	public void testBatchTokenIsKeptWhileValid() throws Exception
	{
		SAMLTokenManager manager = TokenManagerCreator.createBatchSTSTokenManager("testbatch", "testbatch.jks", "testbatch",
				APP, sts.getBaseUri());
		SAMLAssertion assertion = manager.getSAMLAssertion();
		assertion.verify(stsCertificate());
		assertEquals("testbatch@batch-user.portal.revenue.example", subjectName(assertion));
		// The same ID on a second call shows the manager reuses a token that is still valid.
		assertEquals(assertion.getId(), manager.getSAMLAssertion().getId());
	}

	public void testExecuteAsTokenForBatchAssertion() throws Exception
	{
		SAMLAssertion batch = TokenManagerCreator.createBatchSTSTokenManager("testbatch", "testbatch.jks", "testbatch",
				APP, sts.getBaseUri()).getSAMLAssertion();
		// The signed batch assertion acts as the caller's credential, and the named principal
		// becomes the subject of the new assertion, as checked below.
		SAMLTokenManager manager = TokenManagerCreator.createExecuteAsSTSTokenManager(batch, "anna@fin", APP,
				sts.getBaseUri());
		SAMLAssertion assertion = manager.getSAMLAssertion();
		assertion.verify(stsCertificate());
		assertEquals("anna@fin", subjectName(assertion));
	}

	/**
	 * Refusals of the STS and the checks of the clients before they call it.
	 */
	public void testRefusedRequests() throws Exception
	{
		// unsigned batch assertion: the STS refuses execute-as, the manager gives up after its retries
		SAMLAssertion unsigned = (SAMLAssertion) TokenManagerCreator.createBatchSTSTokenManager("testbatch", "testbatch.jks",
				"testbatch", APP, sts.getBaseUri()).getSAMLAssertion().clone();
		// The signature is removed from a copy of a freshly issued assertion, so the STS receives
		// content it issued but unsigned.
		unsigned.unsign();
		try
		{
			TokenManagerCreator.createExecuteAsSTSTokenManager(unsigned, "anna@fin", APP, sts.getBaseUri()).getSAMLAssertion();
			fail("unsigned batch assertion accepted");
		}
		catch (SamlAuthenticationException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("not signed by this STS"));
		}

		// a key the STS does not know for the alias
		try
		{
			// Alias and password are those of the working case; only the keystore file differs, so
			// the key alone causes the refusal.
			TokenManagerCreator.createBatchSTSTokenManager("testbatch", "otherbatch.jks", "testbatch", APP,
					sts.getBaseUri()).getSAMLAssertion();
			fail("foreign batch key accepted");
		}
		catch (SamlAuthenticationException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("Invalid proof signature"));
		}

		// renewal with a wrong renewal token
		SAMLAssertion batch = TokenManagerCreator.createBatchSTSTokenManager("testbatch", "testbatch.jks", "testbatch",
				APP, sts.getBaseUri()).getSAMLAssertion();
		// The renewal URL is derived from the same base URI, and the service is called directly
		// without a token manager in between.
		STSRenewerService renewer = new STSRenewerService(TokenManagerCreator.getRenewWebserviceUrl(sts.getBaseUri()), APP);
		try
		{
			renewer.getToken(new IssuedToken(batch, "0123"));
			fail("wrong renewal token accepted");
		}
		catch (IssuerException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("Renewal token does not match"));
		}

		// no renewal token: nothing is sent
		try
		{
			// NotRenewableTokenException, not IssuerException, shows the refusal comes from the
			// client side.
			renewer.getToken(new IssuedToken(batch, null));
			fail("token without renewal token renewed");
		}
		catch (NotRenewableTokenException e)
		{
			// expected
		}
	}

	private static String subjectName(SAMLAssertion assertion)
	{
		// Reads only the first statement and casts it, so an assertion whose first statement is of
		// another kind throws ClassCastException.
		return ((SAMLAuthenticationStatement) assertion.getStatements().next()).getSubject().getNameIdentifier().getName();
	}

	private static X509Certificate stsCertificate() throws Exception
	{
		// Resolved through the class loader of the STS class, so the resource is looked up where
		// that class is loaded from.
		try (InputStream is = STSStandIn.class.getClassLoader().getResourceAsStream("sts/sts.crt"))
		{
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(is);
		}
	}

	/**
	 * Starts a KDC for EXAMPLE.COM with the user alice and the STS's service HTTP/localhost, points the
	 * STS at the service keytab, and logs alice in: a subject with a GSSCredential, as the host hands it in.
	 */
	private static Subject kerberosSubject() throws Exception
	{
		File dir = new File("target/kdc");
		dir.mkdirs();
		SimpleKdcServer kdc = new SimpleKdcServer();
		kdc.setWorkDir(dir);
		kdc.setKdcHost("localhost");
		kdc.setKdcRealm("EXAMPLE.COM");
		kdc.setAllowUdp(false);
		// The KDC listens only over TCP, on a port NetworkUtil picks as free.
		kdc.setKdcTcpPort(NetworkUtil.getServerPort());
		kdc.init();
		kdc.start();
		kdc.createPrincipal("alice@EXAMPLE.COM", "alice-pw");
		kdc.createPrincipal("HTTP/localhost@EXAMPLE.COM", "http-pw");
		File aliceKeytab = new File(dir, "alice.keytab");
		File httpKeytab = new File(dir, "http.keytab");
		aliceKeytab.delete();
		httpKeytab.delete();
		kdc.exportPrincipal("alice@EXAMPLE.COM", aliceKeytab);
		kdc.exportPrincipal("HTTP/localhost@EXAMPLE.COM", httpKeytab);
		// System properties are JVM-wide, so this krb5.conf, keytab and principal apply both to
		// the client login below and to the STS running in the same JVM.
		System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getAbsolutePath());
		System.setProperty("sts.kerberos.keytab", httpKeytab.getAbsolutePath());
		System.setProperty("sts.kerberos.principal", "HTTP/localhost@EXAMPLE.COM");

		final Subject subject = new Subject();
		final Map<String, String> options = new HashMap<String, String>();
		// Key from the exported keytab and no prompting, which is why login works with a null
		// callback handler.
		options.put("useKeyTab", "true");
		options.put("keyTab", aliceKeytab.getAbsolutePath());
		options.put("principal", "alice@EXAMPLE.COM");
		options.put("doNotPrompt", "true");
		// The inline Configuration returns the same single REQUIRED entry for any name, so the
		// name client has no effect on which module runs.
		new LoginContext("client", subject, null, new Configuration()
		{
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name)
			{
				return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		}).login();
		// Created inside doAs so JGSS takes the ticket from this subject's login; a null name
		// means the subject's default principal.
		GSSCredential credential = Subject.doAs(subject, new PrivilegedExceptionAction<GSSCredential>()
		{
			public GSSCredential run() throws Exception
			{
				return GSSManager.getInstance().createCredential(null, GSSCredential.DEFAULT_LIFETIME,
						new Oid("1.2.840.113554.1.2.2"), GSSCredential.INITIATE_ONLY);
			}
		});
		// The Kerberos manager reads its GSSCredential from the private credentials, which is why
		// removing it in the renewal test cuts off the Kerberos path.
		subject.getPrivateCredentials().add(credential);
		return subject;
	}
}
