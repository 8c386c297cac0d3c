package ch.fenvolix.ste.gaininsight.nesko.model.http;

import ch.fenvolix.ste.gaininsight.agent.GIMonitor;
import ch.fenvolix.ste.gaininsight.agent.util.GIHierarchyUtil;
import ch.fenvolix.ste.gaininsight.nesko.model.GISession;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Creates a GI monitor for every http session.
 * 
 */
public class GISessionListener implements HttpSessionListener {

    private static final String SESSIONKEY_GISESSION = "gi_session";
    private static final String SESSION_SUBTYPE = "http";

    /**
     * Creates the GI monitor and stores it in the HTTP session attributes.
     * 
     * @param event
     *            The event fired by the container.
     */
    @Override
    public void sessionCreated(final HttpSessionEvent event) {
        // The GI session is stored under "gi_session". getGISession and sessionDestroyed read it
        // under the same key.
        GISession gi = GISession.create(SESSION_SUBTYPE, null, null);
        event.getSession().setAttribute(SESSIONKEY_GISESSION, gi);

        assignToRequest(gi);
    }

    private void assignToRequest(GISession gi) {
        // A session is normally created while a request is being handled, so the innermost
        // "httpRequest" monitor, if any, is taken as the one that created it.
        GIMonitor requestMonitor = GIHierarchyUtil.findTopOfType(new String[] { "httpRequest" });
        if (requestMonitor != null) {

            // get the remote user recorded on the request monitor
            String user = requestMonitor.getValue("remoteUser");

            if (user != null) {
                gi.setUser(user, "RemoteUser");
            }

            // This links the new session to the request monitor that was running when the session
            // was created.
            gi.setOnMonitor(requestMonitor);
        }
    }

    /**
     * Ends the GI monitor associated with this session.
     * 
     * @param event
     *            The event fired by the container.
     */
    @Override
    public void sessionDestroyed(final HttpSessionEvent event) {
        HttpSession http = event.getSession();
        GISession gi = getGISession(http);
        // A null here means the attribute was never set or was already removed, so end() runs at
        // most once per stored session.
        if (gi != null) {
            gi.end();
            http.removeAttribute(SESSIONKEY_GISESSION);
        }
    }

    /**
     * Returns the GI session which is associated with this HTTP session or null
     * if no GI monitor has been created.
     * 
     * @param session
     *            The current HTTP session.
     * @return A GI session or null.
     */
    public static GISession getGISession(final HttpSession session) {
        // A null session gives null, so callers can pass getSession(false) directly.
        if (session == null) {
            return null;
        }
        return (GISession) session.getAttribute(SESSIONKEY_GISESSION);
    }

}
