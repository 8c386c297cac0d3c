/*
 * Reads the SAML assertion that WSS4J recorded while processing incoming security headers. It
 * walks the per-handler results and their engine results, and returns the first value stored under
 * the SAML assertion tag that is a SAMLAssertion, or null.
 */
package ch.fendenix.stvbe.security.saml.handler.extract;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.handler.WSHandlerResult;
import org.opensaml.SAMLAssertion;

@SuppressWarnings("unchecked")
public class Wss4jAssertionExtractor implements SamlAssertionExtractor {

    private static final Log log = LogFactory.getLog(Wss4jAssertionExtractor.class);

    private Vector<WSHandlerResult> result;

    public Wss4jAssertionExtractor(Vector<WSHandlerResult> results) {
        result = results;
    }

    @Override
    public SAMLAssertion getSAMLAssertion() {
        // A null result list means no assertion. The search stops at the first match, so any later
        // assertions in other results are ignored.
        if (result != null) {
            for (WSHandlerResult res : result) {
                Vector<WSSecurityEngineResult> secResults = res.getResults();
                for (WSSecurityEngineResult secRes : secResults) {
                    Object assertion = secRes.get(WSSecurityEngineResult.TAG_SAML_ASSERTION);
                    if (assertion instanceof SAMLAssertion) {
                        if (log.isDebugEnabled()) {
                            log.debug("SAML Assertion found: " + assertion);
                        }
                        return (SAMLAssertion) assertion;
                    }
                }
            }
        }
        // Reached for a null list, for empty lists, and when no engine result carries a
        // SAMLAssertion.
        log.debug("No SAML Assertion found");
        return null;
    }
}
