/*
 * WSS4J SAML issuer that builds no assertion of its own but returns the one held by the current
 * caller in the JBoss security association. That is either a SAMLAssertion or an IssuedToken,
 * looked up first as the association's credential and then among the subject's private
 * credentials. An issued token close to expiry is renewed through an STS renewer service and
 * written back to both places, so later calls reuse it. The renewer is created once in the
 * constructor from properties and stays null when no URL is configured; issued tokens then cannot
 * be used.
 */
package ch.fendenix.stvbe.security.saml.wss4j;

import ch.fendenix.stvbe.security.saml.issuer.IssuedToken;
import ch.fendenix.stvbe.security.saml.issuer.IssuerException;
import ch.fendenix.stvbe.security.saml.issuer.renew.RenewService;
import ch.fendenix.stvbe.security.saml.issuer.webservice.ApplicationInfo;
import ch.fendenix.stvbe.security.saml.issuer.webservice.DefaultApplicationInfo;
import ch.fendenix.stvbe.security.saml.issuer.webservice.STSRenewerService;
import ch.fendenix.stvbe.security.saml.util.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.security.auth.Subject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.saml.SAMLIssuer;
import org.jboss.security.SecurityAssociation;
import org.opensaml.SAMLAssertion;
import org.w3c.dom.Document;

/**
 * SAMLIssuer implementation which does not produce any assertions by itself but
 * instead forwards stored SAML Assertions or Issued Tokens.
 */
public class PassthroughSamlIssuer implements SAMLIssuer {

    private static final Log log = LogFactory.getLog(PassthroughSamlIssuer.class);

    /** lass 5 minuten normalerweise */
    private static final long EXPIRATION_MARGIN = 1000L * 60 * 5;

    /**
     * The name of the property that points to the WS Address of the
     * wstrust:RequestSecurityToken-Service.
     */
    private static final String RENEWER_SERVICE_URL_PROPERTY =
            "sts.renewer.service.url";

    /**
     * The name of the property that configured if the validation of SSL Certificates
     * is disabled.
     */
    private static final String SSL_CERTIFICATE_VALIDATION_DISABLED_PROPERTY =
            "ssl.certificate.validation.disabled";

    /**
     * Null when no renewer URL is configured; newAssertion checks this before any issued token is
     * used.
     */
    private STSRenewerService renewer;

    private ApplicationInfo appInfo = new DefaultApplicationInfo();

    /**
     * Empty properties mean no renewer, so only plain SAML assertions can be forwarded.
     */
    public PassthroughSamlIssuer() {
        this(new Properties());
    }

    public PassthroughSamlIssuer(Properties prop) {
        // A missing or empty URL disables renewal instead of failing, but a malformed one fails
        // construction below.
        String urlValue = getSamlAssertionRenewerUrl(prop);
        if (StringUtils.isEmpty(urlValue)) {
            log.info("Keine SAML Assertion Renewer Adresse konfiguriert");
            this.renewer = null;
        } else {
            try {
                URI renewerServiceUri = new URI(urlValue);
                this.renewer = new STSRenewerService(renewerServiceUri,
                        this.appInfo);
                // Validation is switched off only when the property parses as true; absent or
                // empty keeps it on.
                renewer.setSslCertifcateValidationDisabled(isSslCertificateValidationDisabled(prop));
                if (renewer.isSslCertifcateValidationDisabled()) {
                    log.warn("Die Validierung der SSL Zertifikate ist ausgeschaltet");
                }
            } catch (URISyntaxException e) {
                throw new RuntimeException(
                        "SAML Assertion Renewer Adresse ungueltig", e);
            }
        }
    }

    /**
     * No crypto, key name or password is supplied and sender-vouches is off, so WSS4J gets no
     * signing material from this issuer.
     */
    @Override
    public Crypto getIssuerCrypto() {
        return null;
    }

    @Override
    public String getIssuerKeyName() {
        return null;
    }

    @Override
    public String getIssuerKeyPassword() {
        return null;
    }

    @Override
    public boolean isSenderVouches() {
        return false;
    }

    @Override
    public SAMLAssertion newAssertion() {
        // Throws unchecked when no credential exists or none of the expected types is found.
        Object credential = getSamlCredential();
        Object assertion = null;
        if (credential instanceof SAMLAssertion) {
            assertion = (SAMLAssertion) credential;
        } else if (credential instanceof IssuedToken) {
            // Fails for any issued token without a renewer, even one that has not expired yet.
            if (getSamlAssertionRenewer() == null) {
                throw new RuntimeException(
                        "Die Adresse des SAML Assertion Renewer Service muss konfiguriert werden, "
                                + "falls ein erneuerbares Token verwendet wird");
            }
            IssuedToken token = (IssuedToken) credential;
            // The renewed token is stored back, so the next call finds it fresh and does not renew
            // again.
            if (isTokenExpired(token)) {
                token = renewToken(token);
                setSamlCredential(token);
            }
            // Only the assertion inside the token is returned; the token itself stays stored.
            assertion = token.getAssertion();
        } else {
            log.debug("credential is not a SAML Assertion or a Issued Token");
            throw new RuntimeException(
                    "credential is not a SAML Assertion or a Issued Token: " + credential.getClass());
        }
        if (log.isDebugEnabled()) {
            log.debug("reusing SAML Assertion:\n" + assertion);
        }
        return (SAMLAssertion) assertion;
    }

    /**
     * Lookup order is the direct credential first, then the subject's private credentials, taking
     * the first SAMLAssertion or IssuedToken. A null direct credential fails at once without
     * checking the subject.
     */
    private Object getSamlCredential() {
        Object credential = SecurityAssociation.getCredential();
        if (credential == null) {
            log.debug("no credential found. probably not logged-in");
            throw new RuntimeException("no credential found. probably not logged-in");
        }
        if (credential instanceof SAMLAssertion || credential instanceof IssuedToken) {
            return credential;
        }
        Subject subject = SecurityAssociation.getSubject();
        if (subject != null && subject.getPrivateCredentials() != null) {
            Iterator<Object> it = subject.getPrivateCredentials().iterator();
            while (it.hasNext()) {
                credential = it.next();
                if (credential instanceof SAMLAssertion || credential instanceof IssuedToken) {
                    return credential;
                }
            }
        }
        log.debug("No SAML Assertion or Issued Token Credential found");
        throw new RuntimeException("No SAML Assertion or Issued Token Credential found");
    }

    /**
     * Mirrors the lookup places: the direct credential is replaced only if it already held an
     * issued token. In the subject, every old issued token is removed before the new one is added.
     */
    private void setSamlCredential(IssuedToken newToken) {
        if (SecurityAssociation.getCredential() instanceof IssuedToken) {
            SecurityAssociation.setCredential(newToken);
        }
        Subject subject = SecurityAssociation.getSubject();
        if (subject != null && subject.getPrivateCredentials() != null) {
            Iterator<Object> it = subject.getPrivateCredentials().iterator();
            // Removing through the iterator avoids a ConcurrentModificationException while the set
            // is being walked.
            while (it.hasNext()) {
                if (it.next() instanceof IssuedToken) {
                    it.remove();
                }
            }
            subject.getPrivateCredentials().add(newToken);
        }
    }

    /**
     * Instance document, user crypto and username are ignored because the forwarded assertion does
     * not depend on them.
     */
    @Override
    public void setInstanceDoc(Document instanceDoc) {
        // nothing
    }

    @Override
    public void setUserCrypto(Crypto userCrypto) {
        // nothing
    }

    @Override
    public void setUsername(String username) {
        // nothing
    }

    /**
     * Checks only that some credential exists, not its type, so newAssertion can still fail when
     * this returns true.
     */
    public boolean isAssertionAvailable() {
        return SecurityAssociation.getCredential() != null;
    }

    /**
     * Renews the token through the configured renewer service.
     *
     * @return the renewed token
     * @throws RuntimeException if the token cannot be renewed
     */
    protected IssuedToken renewToken(IssuedToken oldToken) {
        try {
            // Expects a configured renewer; newAssertion checks for one before calling here.
            return getSamlAssertionRenewer().getToken(oldToken);
        } catch (IssuerException e) {
            throw new RuntimeException("SAML Assertion kann nicht erneuert werden", e);
        }
    }

    protected boolean isTokenExpired(IssuedToken token) {
        // An assertion without NotOnOrAfter never counts as expired and is never renewed.
        Date expiration = token.getAssertion().getNotOnOrAfter();
        if (expiration == null) {
            return false;
        }
        // Counts as expired five minutes early: for an expiry of 1,000,000 ms, any current time
        // above 700,000 ms (1,000,000 − 300,000) triggers renewal.
        return new Date().getTime() > expiration.getTime() - EXPIRATION_MARGIN;
    }

    /** may return <code>null</code> if no renewer address is configured. */
    protected RenewService getSamlAssertionRenewer() {
        return this.renewer;
    }

    protected String getSamlAssertionRenewerUrl(Properties config) {
        return config.getProperty(RENEWER_SERVICE_URL_PROPERTY);
    }

    protected boolean isSslCertificateValidationDisabled(Properties config) {
        String value = config.getProperty(SSL_CERTIFICATE_VALIDATION_DISABLED_PROPERTY);
        if (StringUtils.isEmpty(value)) {
            return false;
        }
        // Boolean.valueOf accepts only "true" in any letter case; any other text such as "yes"
        // gives false.
        return Boolean.valueOf(value);
    }
}
