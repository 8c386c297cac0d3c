/*
 * Shared assertion builder for the concrete issuers. createNewAssertion checks its arguments and
 * builds a subject from the user name and qualifier. It adds an authentication statement and, only
 * if a renewal token is given, an attribute statement holding the token's Base64 SHA hash and a
 * UTC renewal deadline. It then wraps the statements in an assertion valid from five minutes
 * before now until thirty minutes after. A single MessageDigest, created lazily, is shared by all
 * callers and locked while in use.
 */
package ch.fenvolix.security.saml.issuer;

import ch.fenvolix.security.execption.STSTechnicalException;
import ch.fenvolix.ste.stdobj.sts.types.NameQualifierType;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.Validate;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAttribute;
import org.opensaml.SAMLAttributeStatement;
import org.opensaml.SAMLAuthenticationStatement;
import org.opensaml.SAMLException;
import org.opensaml.SAMLNameIdentifier;
import org.opensaml.SAMLSubject;
import org.opensaml.SAMLSubjectStatement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Erzeugt im Namen eines Servers SAML-Antworten
 */
public abstract class SVBaseSamlIssuer
{
    // ---------------------------------------------------------------
    // Static fields
    // ---------------------------------------------------------------
    public static final String RENEWAL_TOKEN_HASH = "RenewalTokenHash";
    /**
     * This is the attribute name under which the renewal deadline is stored, in the SAML_ISSUER
     * namespace.
     */
    public static final String MAX_RENEWAL_TIME = "MaxRenewalTime";
    /**
     * Used both as the assertion issuer and as the namespace of the two renewal attributes.
     */
    public static final String SAML_ISSUER = "http://portal.revenue.example/securityServer";
    /**
     * Assertion lifetime in minutes, counted from the clock reading taken for the end time.
     */
    public static final int SAML_VALIDITY_DURATION = 30;
    /**
     * The number of hours added to the current time when no renewal deadline is passed in.
     */
    public static final int MAX_RENEWAL_DURATION = 12;
    /**
     * Minutes added to now to get notBefore; being negative, it starts validity early, e.g. an
     * assertion issued at 10:00 gets notBefore 09:55.
     */
    public static final int VALIDITY_START_TIME_ADJUSTMENT = -5;
    private static final Logger LOG = LoggerFactory.getLogger(SVBaseSamlIssuer.class);
    /**
     * Unmodifiable, so the one list handed to every subject cannot be altered through any of them.
     */
    private static final Collection<String> CONFIRMATION_METHODS = Collections.unmodifiableCollection(Arrays.asList(new String[] { "urn:oasis:names:tc:SAML:1.0:cm:sender-vouches" }));
    /**
     * Created on first use by getMessageDigest, then shared by all threads and subclasses.
     */
    private static MessageDigest sShaMessageDigest;

    /**
     * Wrapper, der den Domänen-Teil im Qualifier nicht mitschickt.
     * @see #createNewAssertion(String, byte[], NameQualifierType, String, String, Calendar)
     */
    protected SAMLAssertion createNewAssertion(String username,
                                               byte[] renewalToken,
                                               NameQualifierType nameQualifier,
                                               String authenticationMethod,
                                               Calendar maxRenewalTime)
    {
        // A null extension makes buildSubject use the plain base qualifier.
        return createNewAssertion(username, renewalToken, nameQualifier, null, authenticationMethod, maxRenewalTime);
    }

    /**
     * Erzeugt eine neue SAMLAssertion
     * @param username Username
     * @param renewalToken RenewalToken
     */
    protected SAMLAssertion createNewAssertion(String username,
                                               byte[] renewalToken,
                                               NameQualifierType nameQualifier,
                                               String qualifierExtended,
                                               String authenticationMethod,
                                               Calendar maxRenewalTime)
    {
        Validate.notEmpty("Username darf nicht leer sein", username);
        // Validate throws IllegalArgumentException when the qualifier is null, or when the method
        // is null or empty.
        Validate.notNull(nameQualifier);
        Validate.notEmpty(authenticationMethod);

        try
        {
            SAMLSubject subject = buildSubject(nameQualifier, username, qualifierExtended);
            String subjectIP = null;

            // The authentication instant is the moment the assertion is built.
            Date authInstant = new Date();
            SAMLAuthenticationStatement authStmt = new SAMLAuthenticationStatement(subject,
                                                                                   authenticationMethod,
                                                                                   authInstant,
                                                                                   subjectIP,
                                                                                   null,
                                                                                   null);
            List<SAMLSubjectStatement> stmtList = new ArrayList<SAMLSubjectStatement>();
            stmtList.add(authStmt);

            // Without a renewal token the assertion holds only the authentication statement, and
            // maxRenewalTime is ignored.
            if (renewalToken != null)
            {
                SAMLAttributeStatement renewalAttrStmt = new SAMLAttributeStatement();
                // A second subject with the same name and qualifier is built anew rather than
                // shared with the authentication statement.
                renewalAttrStmt.setSubject(buildSubject(nameQualifier, username, qualifierExtended));
                renewalAttrStmt.addAttribute(buildRenewalAttribute(renewalToken));
                renewalAttrStmt.addAttribute(buildMaxRenewalTimeAttribute(maxRenewalTime));
                stmtList.add(renewalAttrStmt);
            }

            // Bezugspunkt für Korrektur Gültigkeitsbeginn
            Calendar from = Calendar.getInstance();
            LOG.debug("Jetzt=" + from.getTime());
            // Gültigkeit 5 Minuten früher anfangen lassen
            from.add(Calendar.MINUTE, SVBaseSamlIssuer.VALIDITY_START_TIME_ADJUSTMENT);
            Date notBefore = from.getTime();
            LOG.debug("Gültig ab=" + notBefore);

            // This is a fresh clock reading, so e.g. 10:00 gives notOnOrAfter 10:30, and the whole
            // window spans 35 minutes.
            Calendar until = Calendar.getInstance();
            until.add(Calendar.MINUTE, SVBaseSamlIssuer.SAML_VALIDITY_DURATION);
            Date notOnOrAfter = until.getTime();
            return new SAMLAssertion(SAML_ISSUER, notBefore, notOnOrAfter, null, null, stmtList);
        }
        catch (SAMLException e)
        {
            // A SAMLException from any step surfaces unchecked as a plain RuntimeException, not as
            // STSTechnicalException.
            throw new RuntimeException(e);
        }
    }

    protected SAMLSubject buildSubject(NameQualifierType nameQualifier,
                                       String userName,
                                       String nameQualifierExtend)
            throws SAMLException
    {
        // With an extension, the qualifier is the base text followed directly by it, e.g. base Q
        // and extension X give QX.
        String qualifier = nameQualifierExtend == null ? nameQualifier.getQualifier() : nameQualifier.getQualifier()
                                                                                            + nameQualifierExtend;
        SAMLNameIdentifier nameId = new SAMLNameIdentifier(userName, qualifier, "");

        // Every subject carries the same single sender-vouches confirmation method.
        return new SAMLSubject(nameId, CONFIRMATION_METHODS, null, null);
    }

    protected SAMLAttribute buildRenewalAttribute(byte[] renewalToken)
    {
        SAMLAttribute attr = new SAMLAttribute();
        attr.setNamespace(SAML_ISSUER);
        attr.setName(RENEWAL_TOKEN_HASH);

        try
        {
            // Only the hash of the token is stored in the assertion, not the token bytes.
            attr.addValue(constructRenewalString(renewalToken));
        }
        catch (SAMLException exc)
        {
            String errMsg = "Fehler beim Erstellen des RenewalTokenHash";
            LOG.error(errMsg, exc);
            throw new STSTechnicalException("EI0003", errMsg, exc);
        }
        return attr;
    }

    protected SAMLAttribute buildMaxRenewalTimeAttribute(Calendar maxRenewalTime)
    {
        SAMLAttribute attr = new SAMLAttribute();
        attr.setNamespace(SAML_ISSUER);
        attr.setName(MAX_RENEWAL_TIME);

        try
        {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe; the Z
            // is a literal character, and the zone is forced to UTC.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            if (maxRenewalTime == null)
            {
                // Default deadline is now plus MAX_RENEWAL_DURATION hours, e.g. 08:00 local
                // becomes 20:00 local before formatting in UTC.
                maxRenewalTime = Calendar.getInstance();
                maxRenewalTime.add(Calendar.HOUR, SVBaseSamlIssuer.MAX_RENEWAL_DURATION);
            }
            // A deadline passed in by the caller is formatted unchanged; only the default is
            // computed here.
            attr.addValue(formatter.format(maxRenewalTime.getTime()));
        }
        catch (SAMLException exc)
        {
            String errMsg = "Fehler beim Erstellen des MaxRenewal";
            LOG.error(errMsg, exc);
            throw new STSTechnicalException("EI0006", errMsg, exc);
        }
        return attr;
    }

    /**
     * Returns the Base64 text of the SHA digest of the token bytes; the 20-byte digest yields 28
     * characters, padding included.
     */
    public static String constructRenewalString(byte[] renewalToken)
    {
        try
        {
            MessageDigest md = getMessageDigest();
            // digest() already resets the digest; the explicit reset is harmless. The shared
            // instance is locked while in use, so concurrent callers do not share its state.
            byte[] digest;
            synchronized (md)
            {
                digest = md.digest(renewalToken);
                md.reset();
            }
            // Base64 output is plain ASCII, so the default charset used by new String does not
            // change the result.
            return new String(Base64.encodeBase64(digest));
        }
        catch (NoSuchAlgorithmException exc)
        {
            String errMsg = "Fehler beim Erstellen des RenewalTokenHash";
            LOG.error(errMsg, exc);
            throw new STSTechnicalException("EI0003", errMsg, exc);
        }
    }

    /**
     * Lazy creation is synchronized on the class, so two first callers cannot each create their
     * own digest.
     */
    protected static synchronized MessageDigest getMessageDigest() throws NoSuchAlgorithmException
    {
        if (sShaMessageDigest == null)
        {
            sShaMessageDigest = MessageDigest.getInstance("SHA");
        }
        return sShaMessageDigest;
    }

}
