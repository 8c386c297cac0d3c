package ch.fendenix.stvbe.security.saml.wss4j;

import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.codehaus.xfire.security.wss4j.WSS4JInHandler;

/**
 * Handles incomming security headers optionally, i.e. only if they are present-
 *
 * To enable, set the action property to OptionalSecurity.<br>
 * If the security header is available, it will be handled according to the configuration.
 */
public class WSS4JOptionalInHandler extends WSS4JInHandler {

    public static final String OPTIONAL_SECURITY = "OptionalSecurity";

    // no initializer: the constructor with Properties sets it through setProperties before the
    // field initializers of this class would run
    private boolean optionalEnabled;
    
    public WSS4JOptionalInHandler() {
        super();
    }

    public WSS4JOptionalInHandler(Properties properties) {
        super(properties);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean checkReceiverResults(Vector results, Vector receiverResults) {
        // With OptionalSecurity the result check is skipped, so a message without a security
        // header is accepted.
        if (optionalEnabled) {
            return true;
        }
        return super.checkReceiverResults(results, receiverResults);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setProperties(Map properties) {
        // Reset first, so that reconfiguring without OptionalSecurity switches this off again.
        optionalEnabled = false;
        if (properties != null) {
            String action = (String) properties.get("action");
            if (action != null && OPTIONAL_SECURITY.equals(action.trim())) {
                properties.put("action", "NoSecurity");
                optionalEnabled = true;
            }
        }
        super.setProperties(properties);
    }

    
}
