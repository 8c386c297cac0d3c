/*
 * Stand-in for the security service (STS) of the tax administration, which cannot be had here. It
 * answers the plain SOAP 1.1 POSTs of the STS clients in 036_stsintegration (TokenManagerCreator:
 * Kerberos, renewal, batch, execute-as) and 009_saml (ADSTSIssuerService, STSRenewerService) and
 * issues SAML 1.1 assertions through 029_security's issuers, with identity claims (033), signed with
 * its own key pair (resource sts/sts.jks, certificate sts/sts.crt for the verifiers).
 *
 * Endpoints below the base URI:
 *   /adsts/services/ADSTSService                 Username+Password (accounts: sts/users.properties)
 *                                                or KerberosToken (needs -Dsts.kerberos.keytab and
 *                                                -Dsts.kerberos.principal of the service)
 *   /samlrenew/services/RenewAssertionWebService RenewalToken + the signed Assertion, until MaxRenewalTime
 *   /zertsts/services/ZertSTSWebservice          Alias, RequestDate, ApplicationName, Signature (SHA1withRSA,
 *                                                certificates of the aliases: sts/batch-clients.jks)
 *   /executeassts/services/ExecuteAsSTSService   ExecuteAsUser + a signed, valid batch Assertion
 * Request values are read by element local name, in any namespace. -Dsts.validity.minutes shortens
 * (or lengthens) the validity of issued assertions.
 */
package ch.fendenix.stubs.sts;

import ch.fenvolix.security.saml.issuer.ADSamlIssuer;
import ch.fenvolix.security.saml.issuer.BatchSamlIssuer;
import ch.fenvolix.security.saml.issuer.ExecuteAsSamlIssuer;
import ch.fenvolix.security.saml.issuer.STSResponse;
import ch.fenvolix.security.saml.issuer.SVBaseSamlIssuer;
import ch.fenvolix.security.util.STSUtil;
import ch.fenvolix.security.util.TokenGenerator;
import ch.fenvolix.ste.integration.claims.ClaimsBuilder;
import ch.fenvolix.ste.integration.claims.ClaimsUtil;
import ch.fenvolix.ste.integration.claims.PrimaryIdentityType;
import ch.fenvolix.ste.stdobj.sts.types.NameQualifierType;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.security.auth.UserPrincipal;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PrivilegedExceptionAction;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAttribute;
import org.opensaml.SAMLAttributeStatement;
import org.opensaml.SAMLAuthenticationStatement;
import org.opensaml.SAMLException;
import org.opensaml.SAMLNameIdentifier;
import org.opensaml.XML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class STSStandIn
{
    static final String ADSTS_NS = "http://sv.fin.be.ch/schemas/A7S/securityService/20071018/ADSTSService";
    static final String RENEW_NS = "http://sv.fin.be.ch/schemas/a7s/securityService/20071010/RenewAssertionService";
    static final String BATCH_NS = "http://sv.fin.be.ch/schemas/A7S/securityService/20071010/ZertSTSService";
    static final String EXECUTEAS_NS = "http://sv.fin.be.ch/schemas/A7S/securityService/20080910/ExecuteAsSTSService";
    static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String KERBEROS_METHOD = "urn:ietf:rfc:1510";
    private static final char[] STORE_PASSWORD = "stsstub".toCharArray();
    private static final long MAX_CLOCK_SKEW = 5 * 60 * 1000L;

    private final HttpServer mServer;
    private final PrivateKey mKey;
    private final X509Certificate mCert;
    private final KeyStore mBatchClients;
    private final Properties mUsers = new Properties();

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 && args[0].length() > 0 ? Integer.parseInt(args[0]) : 8090;
        STSStandIn sts = new STSStandIn(port);
        System.out.println("STS stand-in listening on " + sts.getBaseUri());
    }

    /**
     * Startet den STS auf localhost (Port 0: ein freier Port).
     */
    public STSStandIn(int port) throws Exception
    {
        KeyStore keys = loadStore("sts/sts.jks");
        mKey = (PrivateKey) keys.getKey("sts", STORE_PASSWORD);
        mCert = (X509Certificate) keys.getCertificate("sts");
        mBatchClients = loadStore("sts/batch-clients.jks");
        try (InputStream is = STSStandIn.class.getClassLoader().getResourceAsStream("sts/users.properties"))
        {
            mUsers.load(is);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/adsts/services/ADSTSService", ex -> handle(ex, this::adsts));
        mServer.createContext("/samlrenew/services/RenewAssertionWebService", ex -> handle(ex, this::renew));
        mServer.createContext("/zertsts/services/ZertSTSWebservice", ex -> handle(ex, this::batch));
        mServer.createContext("/executeassts/services/ExecuteAsSTSService", ex -> handle(ex, this::executeAs));
        mServer.start();
    }

    public String getBaseUri()
    {
        return "http://localhost:" + mServer.getAddress().getPort();
    }

    public void stop()
    {
        mServer.stop(0);
    }

    private static KeyStore loadStore(String resource) throws Exception
    {
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream is = STSStandIn.class.getClassLoader().getResourceAsStream(resource))
        {
            store.load(is, STORE_PASSWORD);
        }
        return store;
    }

    // ---------------------------------------------------------------
    // Services
    // ---------------------------------------------------------------

    private Document adsts(Document request) throws Exception
    {
        String krbToken = text(request, "KerberosToken");
        String token = TokenGenerator.generateToken();
        SAMLAssertion assertion;
        String username;
        if (krbToken != null)
        {
            username = acceptKerberos(Base64.getMimeDecoder().decode(krbToken));
            assertion = new ADSamlIssuer().newKerberosAssertion(username, token.getBytes());
        }
        else
        {
            username = text(request, "Username");
            String account = username == null ? null : mUsers.getProperty(username);
            if (account == null)
            {
                throw new Fault("AccountNotFoundFault", ADSTS_NS, "Account not found: " + username);
            }
            // An account entry in sts/users.properties is the password, optionally followed by
            // ";locked" or ";expired" (for example "pw;locked"); the password is compared first,
            // so a wrong password on a locked account still gives WrongPasswordFault, and any
            // field after the second is ignored.
            String[] entry = account.split(";");
            if (!entry[0].equals(text(request, "Password")))
            {
                throw new Fault("WrongPasswordFault", ADSTS_NS, "Wrong password");
            }
            if (entry.length > 1 && entry[1].equals("locked"))
            {
                throw new Fault("AccountLockedFault", ADSTS_NS, "Account locked");
            }
            if (entry.length > 1 && entry[1].equals("expired"))
            {
                throw new Fault("PasswordExpiredFault", ADSTS_NS, "Password expired");
            }
            assertion = new ADSamlIssuer().newPasswordAssertion(username, token.getBytes());
        }
        addClaims(assertion, username, PrimaryIdentityType.AD, NameQualifierType.AD_USER);
        return answer(assertion, token, "GetTokenResponse", ADSTS_NS);
    }

    private Document renew(Document request) throws Exception
    {
        String renewalToken = text(request, "RenewalToken");
        SAMLAssertion old = signedAssertion(request);
        if (renewalToken == null || !renewalToken.equals(renewalToken.trim()) ||
            !SVBaseSamlIssuer.constructRenewalString(renewalToken.getBytes()).equals(attribute(old, SVBaseSamlIssuer.RENEWAL_TOKEN_HASH)))
        {
            throw new Fault(null, null, "Renewal token does not match the assertion");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar maxRenewalTime = Calendar.getInstance();
        maxRenewalTime.setTime(format.parse(attribute(old, SVBaseSamlIssuer.MAX_RENEWAL_TIME)));
        if (maxRenewalTime.getTimeInMillis() < System.currentTimeMillis())
        {
            throw new Fault(null, null, "Maximum renewal time reached");
        }
        SAMLAuthenticationStatement auth = authentication(old);
        SAMLNameIdentifier name = auth.getSubject().getNameIdentifier();
        if (!NameQualifierType.AD_USER.getQualifier().equals(name.getNameQualifier()))
        {
            throw new Fault(null, null, "Only AD tokens are renewed");
        }
        String token = TokenGenerator.generateToken();
        SAMLAssertion assertion = KERBEROS_METHOD.equals(auth.getAuthMethod())
                ? new ADSamlIssuer().newKerberosAssertion(name.getName(), token.getBytes(), maxRenewalTime)
                : new ADSamlIssuer().newPasswordAssertion(name.getName(), token.getBytes(), maxRenewalTime);
        addClaims(assertion, name.getName(), PrimaryIdentityType.AD, NameQualifierType.AD_USER);
        return answer(assertion, token, "RenewAssertionResponse", RENEW_NS);
    }

    private Document batch(Document request) throws Exception
    {
        String alias = text(request, "Alias");
        Certificate cert = alias == null ? null : mBatchClients.getCertificate(alias);
        if (cert == null)
        {
            throw new Fault(null, null, "Unknown batch alias: " + alias);
        }
        Date requestDate = Date.from(OffsetDateTime.parse(text(request, "RequestDate")).toInstant());
        if (Math.abs(requestDate.getTime() - System.currentTimeMillis()) > MAX_CLOCK_SKEW)
        {
            throw new Fault(null, null, "Request date out of range");
        }
        String proof = "ZertSTSRequest-" + text(request, "ApplicationName") + " "
                + new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(requestDate);
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(cert);
        signature.update(proof.getBytes());
        if (!signature.verify(Base64.getMimeDecoder().decode(text(request, "Signature"))))
        {
            throw new Fault(null, null, "Invalid proof signature for alias " + alias);
        }
        String token = TokenGenerator.generateToken();
        SAMLAssertion assertion = new BatchSamlIssuer().newAssertion(alias, token.getBytes());
        addClaims(assertion, alias + BatchSamlIssuer.BATCH_PSEUDODOMAIN, PrimaryIdentityType.BATCH, NameQualifierType.BATCH_USER);
        return answer(assertion, token, "GetTokenResponse", BATCH_NS);
    }

    private Document executeAs(Document request) throws Exception
    {
        String user = text(request, "ExecuteAsUser");
        SAMLAssertion batchAssertion = signedAssertion(request);
        if (batchAssertion.getNotOnOrAfter().getTime() <= System.currentTimeMillis())
        {
            throw new Fault(null, null, "Batch assertion expired");
        }
        if (!NameQualifierType.BATCH_USER.getQualifier().equals(
                authentication(batchAssertion).getSubject().getNameIdentifier().getNameQualifier()))
        {
            throw new Fault(null, null, "Not a batch assertion");
        }
        if (user == null)
        {
            throw new Fault(null, null, "ExecuteAsUser missing");
        }
        SAMLAssertion assertion = new ExecuteAsSamlIssuer().newAssertion(new UserPrincipal(user));
        return answer(assertion, null, "GetExecuteAsTokenResponse", EXECUTEAS_NS);
    }

    // ---------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------

    private Document answer(SAMLAssertion assertion, String renewalToken, String element, String ns) throws SAMLException
    {
        String minutes = System.getProperty("sts.validity.minutes");
        if (minutes != null)
        {
            // With -Dsts.validity.minutes=1, NotOnOrAfter becomes the time of issue plus 60000 ms,
            // replacing whatever the issuer set; executeAs then refuses such a batch assertion as
            // soon as that instant is reached.
            assertion.setNotOnOrAfter(new Date(System.currentTimeMillis() + Long.parseLong(minutes) * 60 * 1000));
        }
        STSUtil.signAssertion(assertion, mKey, Collections.singleton(mCert));
        return new STSResponse(renewalToken, assertion).convertToXml(element, ns);
    }

    private static void addClaims(SAMLAssertion assertion, String username, PrimaryIdentityType type,
                                  NameQualifierType qualifier) throws SAMLException
    {
        String method = authentication(assertion).getAuthMethod();
        ClaimsUtil.addClaim(assertion, ClaimsBuilder.buildPrimaryIdentity(username));
        ClaimsUtil.addClaim(assertion, ClaimsBuilder.buildPrimaryIdentityType(type));
        ClaimsUtil.addClaim(assertion, ClaimsBuilder.buildIdentityInfo(username, username, qualifier.getQualifier(), qualifier, method));
    }

    /**
     * The assertion of the request, checked against the STS's own certificate.
     */
    private SAMLAssertion signedAssertion(Document request) throws Exception
    {
        NodeList nodes = request.getElementsByTagNameNS(XML.SAML_NS, "Assertion");
        if (nodes.getLength() == 0)
        {
            throw new Fault(null, null, "Assertion missing");
        }
        SAMLAssertion assertion = new SAMLAssertion((Element) nodes.item(0));
        try
        {
            assertion.verify(mCert);
        }
        catch (SAMLException e)
        {
            throw new Fault(null, null, "Assertion not signed by this STS: " + e.getMessage());
        }
        return assertion;
    }

    private static SAMLAuthenticationStatement authentication(SAMLAssertion assertion)
    {
        for (Iterator<?> it = assertion.getStatements(); it.hasNext();)
        {
            Object statement = it.next();
            if (statement instanceof SAMLAuthenticationStatement)
            {
                return (SAMLAuthenticationStatement) statement;
            }
        }
        throw new IllegalArgumentException("No authentication statement");
    }

    private static String attribute(SAMLAssertion assertion, String name)
    {
        for (Iterator<?> it = assertion.getStatements(); it.hasNext();)
        {
            Object statement = it.next();
            if (statement instanceof SAMLAttributeStatement)
            {
                for (Iterator<?> attrs = ((SAMLAttributeStatement) statement).getAttributes(); attrs.hasNext();)
                {
                    SAMLAttribute attr = (SAMLAttribute) attrs.next();
                    if (name.equals(attr.getName()))
                    {
                        return String.valueOf(attr.getValues().next());
                    }
                }
            }
        }
        return null;
    }

    private static String text(Document request, String localName)
    {
        NodeList nodes = request.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    /**
     * Der Principal-Name des Clients aus seinem Kerberos-Token (AP-REQ), mit dem Schluessel des
     * Service aus der Keytab.
     */
    private static String acceptKerberos(final byte[] token) throws Exception
    {
        final String keytab = System.getProperty("sts.kerberos.keytab");
        final String principal = System.getProperty("sts.kerberos.principal");
        if (keytab == null || keytab.isEmpty() || principal == null || principal.isEmpty())
        {
            throw new Fault(null, null, "Kerberos is not configured (sts.kerberos.keytab, sts.kerberos.principal)");
        }
        Subject service = new Subject();
        LoginContext login = new LoginContext("sts", service, null, new Configuration()
        {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name)
            {
                Map<String, String> options = new HashMap<String, String>();
                options.put("useKeyTab", "true");
                options.put("keyTab", keytab);
                options.put("principal", principal);
                options.put("storeKey", "true");
                options.put("doNotPrompt", "true");
                options.put("isInitiator", "false");
                return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
            }
        });
        login.login();
        return Subject.doAs(service, (PrivilegedExceptionAction<String>) () -> {
            GSSContext context = GSSManager.getInstance().createContext((GSSCredential) null);
            context.acceptSecContext(token, 0, token.length);
            return context.getSrcName().toString();
        });
    }

    private interface Service
    {
        Document call(Document request) throws Exception;
    }

    private static final class Fault extends Exception
    {
        private static final long serialVersionUID = 1L;
        final String mDetail;
        final String mNamespace;

        Fault(String detail, String namespace, String message)
        {
            super(message);
            mDetail = detail;
            mNamespace = namespace;
        }
    }

    private static void handle(HttpExchange exchange, Service service)
    {
        try
        {
            Document answer;
            int status = 200;
            try (InputStream is = exchange.getRequestBody())
            {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(true);
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Document request = dbf.newDocumentBuilder().parse(is);
                answer = envelope(service.call(request));
            }
            catch (Exception e)
            {
                status = 500;
                answer = fault(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(status, 0);
            try (OutputStream os = exchange.getResponseBody())
            {
                TransformerFactory.newInstance().newTransformer().transform(new DOMSource(answer), new StreamResult(os));
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        finally
        {
            exchange.close();
        }
    }

    private static Document envelope(Document response)
    {
        Element content = response.getDocumentElement();
        response.removeChild(content);
        body(response).appendChild(content);
        return response;
    }

    private static Element body(Document doc)
    {
        Element envelope = doc.createElementNS(SOAP_NS, "soapenv:Envelope");
        doc.appendChild(envelope);
        Element body = doc.createElementNS(SOAP_NS, "soapenv:Body");
        envelope.appendChild(body);
        return body;
    }

    private static Document fault(Exception e) throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element fault = doc.createElementNS(SOAP_NS, "soapenv:Fault");
        body(doc).appendChild(fault);
        Fault f = e instanceof Fault ? (Fault) e : null;
        fault.appendChild(doc.createElement("faultcode")).setTextContent(f != null ? "soapenv:Client" : "soapenv:Server");
        fault.appendChild(doc.createElement("faultstring")).setTextContent(String.valueOf(e.getMessage()));
        if (f != null && f.mDetail != null)
        {
            Element detail = doc.createElement("detail");
            fault.appendChild(detail);
            // The detail carries only an empty element named after the fault in the service's
            // namespace, for example an empty AccountLockedFault in the ADSTS namespace, so a
            // client can tell the faults apart only by that element's name.
            detail.appendChild(doc.createElementNS(f.mNamespace, f.mDetail));
        }
        return doc;
    }
}
