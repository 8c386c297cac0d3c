package ch.fenvolix.ste.gaininsight.nesko.model;

import ch.fenvolix.ste.gaininsight.agent.GIMonitor;
import ch.fenvolix.ste.gaininsight.agent.GIMonitorManager;
import ch.fenvolix.ste.gaininsight.agent.GIRemoteMonitor;
import ch.fenvolix.ste.gaininsight.agent.TransactionFibreToken;

import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;

/**
 * Internal class to monitor HTTP requests.
 */
public final class GIHttpRequest {
	
	/** The Fibre name of an http request */
	public static final String TYPE = "httpRequest";
	/** The key for the request URI of a http request */
	public static final String REQUEST_URI = "requestUri";
	/** The key for the servlet name of a http request */
	public static final String SERVLET_NAME = "servletName";
	/** The key for the remote host of a http request */
	public static final String REMOTE_HOST = "remoteHost";
	/** The key for the referrer of a http request, a.k.a. Referer [sic] */
	public static final String REFERRER = "referrer";
	/** The user of this session. Either {@code REMOTEUSER} or, prefereably, the application's best knowledge of the user's name. */
	public static final String USER = "user";
	/** Remoteuser according to the application server. */
	public static final String REMOTEUSER = "remoteUser";
	
	/** The key for the error of an http request */
	public static final String ERROR = "error";
	
	/** The header to transfer a fibre token */
	public static final String HTTP_HEADER_FOR_FIBRE = "Fibre-Token";

	/**
	 * Wrap a http request.
	 * @param request the request to take the data from.
	 * @param session the session of the request (may be {@code null}).
	 * @param action the action to create the response.
	 * @return {@code action}, wrapped, so it connects to some monitor.
	 */
	public static <T> Callable<T> asHttpRequest(HttpServletRequest request, GISession session, Callable<SuccessResult<T>> action) {

		// A valid Fibre-Token header makes this request a sub-monitor of the remote caller's
		// transaction; otherwise it starts a new top-level monitor.
		GIRemoteMonitor remoteParent = remoteParentMonitor(request);

		GIMonitor m;
		if (remoteParent != null) {
			m = remoteParent.localSubMonitor(TYPE, true);
		} else {
			m = GIMonitorManager.newMonitor(TYPE, true);
		}
		
		// Session values are applied before request data, so the request keys below override any
		// same-named session keys.
		if (session != null) {
			session.setOnMonitor(m);
		}
		
		m.setValue(SERVLET_NAME, request.getServletPath());
		m.setValue(REQUEST_URI, request.getRequestURI());
		m.setValue(REMOTE_HOST, request.getRemoteHost());
		// The HTTP header keeps its standard spelling "Referer"; only the stored key is spelled
		// REFERRER.
		String referer = request.getHeader("Referer");
		m.setValue(REFERRER, referer);
		
		m.setValue(REMOTEUSER, request.getRemoteUser());
		String user = null;
		// The application's user name from the session is preferred; the server's remote user is
		// the fallback and may also be null.
		if (session != null) {
			user = session.getUserName();
		}
		if (user == null) {
			user = request.getRemoteUser();
		}
		m.setValue(USER, user);
		
		// The action returns a SuccessResult, which lets the wrapper record failures that do not
		// throw.
		return WrappingUtils.wrapCallableForSuccessResult(m, action, ERROR);
	}

	private static GIRemoteMonitor remoteParentMonitor(HttpServletRequest request) {
		// A missing header gives a null token, which parse is expected to turn into a null result.
		String token = request.getHeader(HTTP_HEADER_FOR_FIBRE);
		TransactionFibreToken tft = TransactionFibreToken.parse(token);
		if (tft == null) {
			return null;
		}
		return tft.makeCallingStub();
	}

	private GIHttpRequest() {}

}
