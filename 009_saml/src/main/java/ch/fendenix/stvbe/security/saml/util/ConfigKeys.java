package ch.fendenix.stvbe.security.saml.util;

/**
 * Holds only the property key names; the values are read elsewhere, so renaming a constant's
 * string changes which configuration entry is looked up.
 */
public class ConfigKeys {
    /**
     * Service Property: Der Name der Resource die das Zertifikat des Partners enthält
     */
    public static final String CERTIFICATE_RESOURCE_NAME = "saml.certificate.resource.name";
    /**
     * Service Property: Der Issuer, der von diesem Service erwartet wird.
     */
    public static final String ASSERTION_ISSUER = "saml.assertion.issuer";
    /**
     * Service Property: der Name der security domain welche benutzt wird.
     */
    public static final String SECURITY_DOMAIN = "saml.jaas.security.domain";
    /**
     * Service Property: Wenn auf 'true' gesetzt wird die XML Signature Verifikation nicht ausgeführt.
     */
    public static final String SIGNATURE_VERIFICATION_DISABLED = "saml.signature.optional";
    /**
     * Service Property: Ob die Time-Validity der SAML-Assertion optional ist
     */
    public static final String TIME_VALIDITY_OPTIONAL = "saml.time.validity.optional";
    /**
     * Wenn auf 'true' gesetzt wird die Time-Validity gar nicht überprüft.
     */
    public static final String TIME_VALIDITY_IGNORE = "saml.time.validity.ignore";
    /**
     * Client Property: Wenn auf true gesetzt, werden Anfragen ohne SAML weitergereicht
     */
    public static final String ALLOW_UNAUTHENTICATED = "saml.allow.unauthenticated";
    /**
     * Client Property: Wenn auf true gesetzt, wird die client-seitige SAML-Assertion
     * Validierung ausgeführt.
     */
    public static final String WSS4J_BRIDGE = "saml.wss4j.bridge";
    /**
     * Path zum default TrustStore, Standard Java Keystore, welcher das Vertrauensnetzwerk für WebServices darstellen kann.
     */
    public static final String TRUSTSTORE_PATH = "saml.truststore.path";
    /**
     * Passwort für den TrustStore
     */
    public static final String TRUSTSTORE_PASSWORD = "saml.truststore.password";

    /**
     * Private so the class is never instantiated; it only carries constants.
     */
    private ConfigKeys() {
    }
}
