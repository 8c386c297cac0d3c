package ch.fendenix.stvbe.security.saml.verify;

import java.security.PublicKey;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;

/**
 * Verifies the signature with an issuer-specific key or the default keys, then checks notBefore
 * and notOnOrAfter against getCurrentTime.
 */
public class DefaultSamlAssertionVerifier extends AbstractSamlAssertionVerifier {
	private static final Log log = LogFactory.getLog(DefaultSamlAssertionVerifier.class);

	private Set<PublicKey> defaultKeys;
	private Map<String, PublicKey> issuerKeyMapping;
	/**
	 * Secure defaults: signature and validity period are enforced unless explicitly relaxed
	 * through the setters.
	 */
	private boolean signatureRequired = true;
	private boolean validityPeriodRequired = true;
	private boolean validityPeriodIgnored = false;

	/**
	 * Erzeugt einen Verifier ohne PublicKey.
	 * Der PublicKey muss spaeter mit setDefaultPublicKey bzw setDefaultPublicKeys
	 * gesetzt werden.
	 */
	public DefaultSamlAssertionVerifier() {
	}

	/**
	 * Erzeugt einen Verifier mit Public Key(s) welche fuer Validierung
	 * benutzt wird.
	 * Das Mapping erlaubt, dass unterschiedliche Public Keys fuer
	 * unterschiedliche Uebermittler benutzt werden koennen.
	 * Beim Uebergeben einer IssuerMapping hat die Suche nach PublicKey
	 * grundsaetzlich immer Vorrang. Der defaultKey wird erst benuetzt wenn keine
	 * MApping fuer den entsprechenden Uebermittler in der Map gefunden wird.
	 * Mindestens Eines muss gesetzt sein (defaultKeys bzw. issuerKeyMapping)
	 *
	 * @param defaultKeys
	 *            die Default Public Keys
	 * @param issuerKeyMapping
	 *            die Map mit den PublicKeys (key=Uebermittler URI, value=PublicKey)
	 */
	public DefaultSamlAssertionVerifier(Set<PublicKey> defaultKeys, Map<String, PublicKey> issuerKeyMapping) {
		// An empty issuer map passes this check, but a non-empty default key set is not required
		// in that case.
		if ((defaultKeys == null || defaultKeys.isEmpty()) && (issuerKeyMapping == null)) {
			throw new IllegalArgumentException("either defaultKey or issuerKeyMapping must not be null");
		}

		// Both setters run even for null, so either field may stay null.
		setDefaultPublicKeys(defaultKeys);
		setIssuerKeyMapping(issuerKeyMapping);
	}

	/**
	 * Ob die ValidityPeriode erzwungen wird
	 *
	 * @param validityPeriodRequired
	 */
	public void setValidityPeriodRequired(boolean validityPeriodRequired) {
		this.validityPeriodRequired = validityPeriodRequired;

		// Only a missing timestamp is tolerated; an expired or future timestamp still fails.
		if (!validityPeriodRequired) {
			log.warn("SAML Assertion Validity Period is NOT ENFORCED");
		}
	}

	/**
	 * Ob das Signature der Assertion muss ueberprueft werden
	 *
	 * @param signatureRequired
	 */
	public void setSignatureRequired(boolean signatureRequired) {
		this.signatureRequired = signatureRequired;

		if (!signatureRequired) {
			log.warn("SAML Assertion Signature Verification DISABLED");
		}
	}

	/**
	 * Ob ValidityPeriode vollstaendig ignoriert wird
	 *
	 * @param validityPeriodIgnored
	 */
	public void setValidityPeriodIgnored(boolean validityPeriodIgnored) {
		this.validityPeriodIgnored = validityPeriodIgnored;

		if (validityPeriodIgnored) {
			log.warn("SAML Assertion Validity Period is IGNORED");
		}
	}

	/**
	 * Setzt den Public Key welcher fuer die Signatur-Validierung
	 * von Assertions ohne Issuer oder von nicht in der IssuerKeyMapping
	 * gefundenen Issuern benutzt wird
	 *
	 * @param publicKey
	 */
	public void setDefaultPublicKey(PublicKey publicKey) {
		// Null clears the default keys instead of storing a set that contains null.
		if (publicKey == null) {
			setDefaultPublicKeys(null);
		} else {
			setDefaultPublicKeys(Collections.singleton(publicKey));
		}
	}

	/**
	 * Setzt die Public Key welche benutzt werden koennen fuer die Signatur-Validierung
	 * von Assertions ohne Issuer oder von nicht in der IssuerKeyMapping
	 * gefundenen Issuern benutzt werden
	 *
	 * @param publicKeys
	 */
	public void setDefaultPublicKeys(Set<PublicKey> publicKeys) {
		this.defaultKeys = publicKeys;
	}

	/**
	 * Setzt das Mapping von IssuerURI->PublicKey das benutzt wird um den
	 * entsprechenden PublicKey fuer die Signatur-Validierung abzuholen.
	 *
	 * @param issuerKeyMapping
	 */
	public void setIssuerKeyMapping(Map<String, PublicKey> issuerKeyMapping) {
		this.issuerKeyMapping = issuerKeyMapping;
	}

	@Override
	public void verify(SAMLAssertion assertion) throws SamlAssertionVerifyerException {
		if (assertion == null) {
			// Null returns silently only when allowed; otherwise this is an
			// IllegalArgumentException, not a SamlAssertionVerifyerException.
			if (isAllowUnauthenticated()) {
				log.debug("Allowing unauthenticated access");
				return;
			} else {
				throw new IllegalArgumentException(
						"Login without SAML Assertion is not allowed. SAML Assertion may not be null");
			}
		}

		try {
			if (signatureRequired) {
				// Repeats the constructor check because the no-argument constructor and setters
				// can leave both unset.
				if ((defaultKeys == null || defaultKeys.isEmpty()) && (issuerKeyMapping == null)) {
					throw new IllegalStateException("no public key set");
				}

				// Starts from the default keys; an issuer match replaces them completely instead
				// of adding to them.
				Set<PublicKey> pks = defaultKeys;

				// Lookup via Issuer
				if (issuerKeyMapping != null && assertion.getIssuer() != null) {
					log.trace("Using IssuerURI->PublicKey Mapping");
					PublicKey issuerKey = issuerKeyMapping.get(assertion.getIssuer());

					// An issuer missing from the map falls back to the default keys, which may be
					// null.
					if (issuerKey != null) {
						pks = Collections.singleton(issuerKey);

						if (log.isDebugEnabled()) {
							log.debug("Public Key found for Issuer: " + assertion.getIssuer());
						}
					} else if (log.isDebugEnabled()) {
						log.debug("No Public Key found for Issuer: " + assertion.getIssuer());
					}
				} else {
					log.trace("Using default PublicKey");
				}

				if (log.isDebugEnabled()) {
					log.debug("Using Public Keys: " + pks);
				}

				// Check Signatur
				if (pks == null) {
					throw new SamlAssertionVerifyerException("No Public Key found for Issuer: " + assertion.getIssuer());
				}

				boolean verified = false;
				Iterator<PublicKey> it = pks.iterator();
				// Tries each key until one verifies; one failing key is logged and does not fail
				// the whole check.
				while (it.hasNext() && !verified) {
					try {
						assertion.verify(it.next());
						verified = true;
					} catch (SAMLException ex) {
						log.debug("Verfication failed. Trying next Public Key", ex);
					}
				}

				// Also true for an empty default set, since the loop never runs.
				if (!verified) {
					throw new SamlAssertionVerifyerException(
							"SAML Assertion Signature invalid. No Public Key passed the verification");
				}
			} else {
				log.warn("SAML Assertion Signature NOT REQUIRED");

				// Even with verification disabled, a signed assertion is still checked by the
				// library, so a bad signature still fails.
				if (assertion.isSigned()) {
					assertion.verify();
				}
			}

			// Ignoring skips both checks completely, overriding validityPeriodRequired.
			if (!validityPeriodIgnored) {
				validateNotBefore(assertion, validityPeriodRequired);
				validateNotOnOrAfter(assertion, validityPeriodRequired);
			} else {
				log.debug("Ignoring Validity 'notOnOrAfter' and 'notBefore' Timestamps");
			}
		} catch (SAMLException e) {
			log.info("SAML Assertion verification failed", e);
			throw new SamlAssertionVerifyerException("SAML Assertion verification failed", e);
		}
	}

	private void validateNotOnOrAfter(SAMLAssertion assertion, boolean required) throws SamlAssertionVerifyerException {
		Date now = getCurrentTime();
		Date until = assertion.getNotOnOrAfter();

		log.debug("SAML Assertion is not valid on or after: " + until);

		if (until == null) {
			String msg = "SAML Assertion has no 'notOnOrAfter' Timestamp";
			if (required) {
				log.info(msg);
				throw new SamlAssertionVerifyerException(msg);
			} else {
				log.warn(msg);
			}
		} else {
			// The end is exclusive: now equal to until is already invalid.
			if (!now.before(until)) {
				String msg = "SAML Assertion is no longer valid. Valid until: " + until;
				log.info(msg);
				throw new SamlAssertionVerifyerException(msg);
			} else {
				log.debug("'notOnOrAfter' Timestamp validated");
			}
		}
	}

	private void validateNotBefore(SAMLAssertion assertion, boolean required) throws SamlAssertionVerifyerException {
		Date now = getCurrentTime();
		Date from = assertion.getNotBefore();

		log.debug("SAML Assertion is not valid before: " + from);

		if (from == null) {
			String msg = "SAML Assertion has no 'notBefore' Timestamp";
			if (required) {
				log.info(msg);
				throw new SamlAssertionVerifyerException(msg);
			} else {
				log.warn(msg);
			}
		} else {
			// The start is inclusive: now equal to from is valid.
			if (!(now.after(from) || now.equals(from))) {
				String msg = "SAML Assertion is not yet valid. Valid from: " + from;
				log.info(msg);
				throw new SamlAssertionVerifyerException(msg);
			} else {
				log.debug("'notBefore' Timestamp validated");
			}
		}
	}

	/**
	 * Damit kann es in einem Test ueberschrieben werden
	 * @return currentTime
	 */
	protected Date getCurrentTime() {
		return new Date();
	}

	protected Set<PublicKey> getDefaultKeys() {
		return defaultKeys;
	}

	protected Map<String, PublicKey> getIssuerKeyMapping() {
		return issuerKeyMapping;
	}

	protected boolean isSignatureRequired() {
		return signatureRequired;
	}

	protected boolean isValidityPeriodRequired() {
		return validityPeriodRequired;
	}

	protected boolean isValidityPeriodIgnored() {
		return validityPeriodIgnored;
	}
}
