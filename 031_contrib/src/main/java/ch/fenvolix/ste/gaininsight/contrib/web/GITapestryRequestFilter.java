package ch.fenvolix.ste.gaininsight.contrib.web;

import ch.fenvolix.ste.gaininsight.nesko.model.GIUIAction;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.tapestry5.services.ComponentEventLinkEncoder;
import org.apache.tapestry5.services.ComponentEventRequestParameters;
import org.apache.tapestry5.services.PageRenderRequestParameters;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestFilter;
import org.apache.tapestry5.services.RequestHandler;
import org.apache.tapestry5.services.Response;

/**
 * The RequestFilter to hook Gain Insight into the web request.
 * <p>
 * We use the following heuristics to map the tapestry request to a use case:
 *
 * <ul>
 *     <li>If the URL is /, we consider it an index page.</li>
 *     <li>If the URL is /assets/&ast;, we consider it a resource request.</li>
 *     <li>Otherwise, we use the ComponentEventLinkEncoder to extract the page name.</li>
 *     <li>If we couldn't get a page name, we use "&lt;other&gt;"</li>
 * </ul>
 */
public class GITapestryRequestFilter implements RequestFilter {

    private final ComponentEventLinkEncoder mLinkEncoder;

    public GITapestryRequestFilter(ComponentEventLinkEncoder linkEncoder) {
        mLinkEncoder = linkEncoder;
    }

    @Override
    public boolean service(final Request request, final Response response, final RequestHandler handler) throws IOException {
        // The use case is computed before the handler runs, so it depends only on the incoming
        // request path.
        String useCase = getUseCase(mLinkEncoder, request);
        try {
            return GIUIAction.asUIAction(useCase, null, null, null, new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return handler.service(request, response);
                }
            }).call();
        } catch (IOException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Error e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Unexpected exception", e);
        }
    }

    private String getUseCase(ComponentEventLinkEncoder linkEncoder, Request request) {
        String path = request.getPath();
        // A null path is treated as empty, which falls through to the link encoder and possibly
        // "<other>".
        if (path == null) {
            path = "";
        }
        if (path.equals("/")) {
            return "index";
        }
        if (path.startsWith("/assets/")) {
            return "<resource>";
        }
        // Component event requests are decoded before page render requests, so an event is named
        // after its active page.
        ComponentEventRequestParameters cparams = linkEncoder.decodeComponentEventRequest(request);
        if (cparams != null) {
            return cparams.getActivePageName();
        }
        PageRenderRequestParameters params = linkEncoder.decodePageRenderRequest(request);
        if (params != null) {
            return params.getLogicalPageName();
        }
        return "<other>";
    }
}
