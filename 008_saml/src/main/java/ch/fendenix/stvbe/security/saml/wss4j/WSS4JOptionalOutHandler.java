package ch.fendenix.stvbe.security.saml.wss4j;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.security.saml.SAMLIssuer;
import org.apache.ws.security.saml.SAMLIssuerFactory;
import org.codehaus.xfire.security.wss4j.WSS4JOutHandler;

/**
 * Optionally handles SAML outgoing assertions.
 *
 */
public class WSS4JOptionalOutHandler extends WSS4JOutHandler {

    private static final Log LOG = LogFactory.getLog(WSS4JOptionalOutHandler.class);

    public WSS4JOptionalOutHandler() {
        super();
    }

    public WSS4JOptionalOutHandler(Properties properties) {
        super(properties);
    }

    @Override
    public String getString(String key, Object ctx) {
        // Only the action value is adjusted. All other keys pass through unchanged.
        if (!"action".equals(key)) {
            return super.getString(key, ctx);
        }

        /* wenn das action SAMLTokenUnsigned nicht gesetzt ist, brauchen wir uns keine weiteren Gedanken zu machen */
        String action = super.getString(key, ctx);
        // Actions without SAMLTokenUnsigned are returned unchanged.
        if (action.indexOf("SAMLTokenUnsigned") < 0) {
            return action;
        }

        /*
         * wenn die properties fuer einen anderen SAMLIssuer ausgerichtet sind, brauchen wir uns keine weiteren
         * Gedanken zu machen
         */
        String propfile = getString("samlPropFile", ctx);
        if (propfile == null) {
            return action;
        }
        // Only a PassthroughSamlIssuer can be asked whether an assertion is available. Any other
        // issuer keeps the action as configured.
        SAMLIssuer saml = SAMLIssuerFactory.getInstance(propfile);
        if (!(saml instanceof PassthroughSamlIssuer)) {
            return action;
        }

        /* jetzt wird's interessant */
        if (((PassthroughSamlIssuer) saml).isAssertionAvailable()) {
            return action;
        }
        LOG.debug("the PassthroughSamlIssuer has no assertion available. SamlTokenUnsigned action will not run.");
        action = action.replace("SAMLTokenUnsigned", "");
        if (action.trim().length() == 0) {
            action = "NoSecurity";
        }
        return action;
    }
}
