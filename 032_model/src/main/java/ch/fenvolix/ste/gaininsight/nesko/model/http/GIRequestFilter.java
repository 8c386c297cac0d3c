package ch.fenvolix.ste.gaininsight.nesko.model.http;

import ch.fenvolix.ste.gaininsight.nesko.model.GIHttpRequest;
import ch.fenvolix.ste.gaininsight.nesko.model.GISession;
import ch.fenvolix.ste.gaininsight.nesko.model.SuccessResult;

import java.io.IOException;
import java.util.concurrent.Callable;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * Filter for creating a new monitor for every http request.
 * 
 */
public class GIRequestFilter implements Filter {

    public static final String PARAMETER_EXCLUDEPATH = "excludePath";

    private static final String[] DEFAULT_EXCLUDES = new String[] { "/gaininsight" };

    private String[] mExcludePaths = DEFAULT_EXCLUDES;

    /**
     * Called in the filter chain.
     * 
     * @param request
     *            An HttpServletRequest.
     * @param response
     *            An HttpServletResponse.
     * @param chain
     *            Allows further processing of the request.
     * @throws IOException
     *             If a problem occurs when reading / writing from / to the
     *             servlet stream.
     */
    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {

        // Non-HTTP requests cannot be wrapped as HttpServletResponse, so they go down the chain
        // unmonitored.
        if (!(request instanceof HttpServletRequest)) {
            // Anything other than an HttpServletRequest is passed on
            // without http request monitoring.
            chain.doFilter(request, response);
            return;
        }

        HttpServletRequest httpRequest = (HttpServletRequest) request;
        if (isExcluded(httpRequest)) {
            chain.doFilter(request, response);
            return;
        }

        // Wrap the servlet call in a callable - we need the result later
        // on to decide if the whole request was successful or not.
        Callable<SuccessResult<Void>> requestCallable = new Callable<SuccessResult<Void>>() {
            public SuccessResult<Void> call() throws Exception {
                // Wrap the response so the status code and message set
                // further down the chain are recorded.
                HttpResponseWrapper httpResponse = new HttpResponseWrapper((HttpServletResponse) response);
                chain.doFilter(request, httpResponse);

                // If we are here, the request has either not thrown an
                // exception or all exceptions have been caught in the
                // chain.
                // If the responsecode is not in the range 100 - 399 (e.g.
                // 4xx, 5xx), we flag the request as "unsuccessful".

                int code = httpResponse.getResponseCode();
                // The text is capped at 255 characters. StringUtils.left passes a null message
                // through as null, so a bare code gives text such as "404: null".
                String text = String.valueOf(code) + ": "
                        + StringUtils.left(httpResponse.getResponseText(), 255);
                // Any status outside the range 100 to 399 marks the request as unsuccessful. A
                // status never set stays at the default 200 and counts as success.
                boolean success = code >= 100 && code < 400;
                return new SuccessResult<Void>(null, success, text);
            }
        };

        try {
            // getSession(false) never creates a session here. With no session, getGISession
            // returns null and the request is monitored without one.
            HttpSession httpSession = httpRequest.getSession(false);
            GISession session = GISessionListener.getGISession(httpSession);
            Callable<Void> filteredCall = GIHttpRequest.asHttpRequest(httpRequest, session, requestCallable);
            // Unchecked exceptions and the checked exceptions of doFilter are rethrown unchanged.
            // Any other checked exception is wrapped in a RuntimeException, because doFilter may
            // only declare IOException and ServletException.
            filteredCall.call();
        } catch (IOException e) {
            throw e;
        } catch (ServletException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected boolean isExcluded(final HttpServletRequest httpRequest) {
        String path = httpRequest.getServletPath();
        // A null servlet path is never excluded.
        if (path == null) {
            return false;
        }

        // This is a plain prefix match on the servlet path, so "/gaininsight" also excludes
        // "/gaininsightX".
        for (String exclude : mExcludePaths) {
            if (path.startsWith(exclude)) {
                return true;
            }
        }
        return false;
    }

    public void init(final FilterConfig config) throws ServletException {

        // A non-empty value replaces the defaults completely, split on ';'. Entries are not
        // trimmed, and an empty entry such as in "a;;b" matches every path.
        String excludes = config.getInitParameter(PARAMETER_EXCLUDEPATH);
        if (StringUtils.isNotEmpty(excludes)) {
            mExcludePaths = excludes.split(";");
        }
    }

    public void destroy() {
    }

    /**
     * Wraps the servlet response to record the status code and message set
     * during the request execution.
     */
    private static final class HttpResponseWrapper extends HttpServletResponseWrapper {

        /**
         * This starts at 200 because a servlet that never sets a status sends 200, and the success
         * check should see the same value.
         */
        private int mResponseCode = 200;
        private String mResponseText;

        /**
         * Default constructor.
         * 
         * @param response
         *            An instance of {@link HttpServletResponse}.
         * @throws IllegalArgumentException
         *             if the response is null.
         */
        public HttpResponseWrapper(final HttpServletResponse response) {
            super(response);
        }

        /**
         * @return The custom reponse code
         */
        public int getResponseCode() {
            return mResponseCode;
        }

        /**
         * @return The custom reponse text
         */
        public String getResponseText() {
            return mResponseText;
        }

        /**
         * A call without a message clears any earlier text, so the recorded text always belongs to
         * the last status set.
         */
        private void internalSetCode(int statusCode) {
            mResponseCode = statusCode;
            mResponseText = null;
        }

        private void internalSetCode(int statusCode, String text) {
            mResponseCode = statusCode;
            mResponseText = text;
        }

        @Override
        public void sendError(int statusCode) throws IOException {
            internalSetCode(statusCode);
            super.sendError(statusCode);
        }

        @Override
        public void sendError(int statusCode, String message) throws IOException {
            internalSetCode(statusCode, message);
            super.sendError(statusCode, message);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void setStatus(int statusCode) {
            internalSetCode(statusCode);
            super.setStatus(statusCode);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void setStatus(int statusCode, String statusMessage) {
            internalSetCode(statusCode, statusMessage);
            super.setStatus(statusCode, statusMessage);
        }

    }
}
