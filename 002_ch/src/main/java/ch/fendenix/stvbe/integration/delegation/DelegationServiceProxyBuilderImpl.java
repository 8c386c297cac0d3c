/*
 * Default proxy builder that the delegation proxy factory creates in its constructor; it adds no
 * logic of its own and passes every setting straight to the shared proxy helper.
 */
package ch.fendenix.stvbe.integration.delegation;

import ch.fenvolix.ste.support.cxf.client.CallContextProvider;
import ch.fenvolix.ste.support.cxf.client.ProxyHelper;
import ch.fenvolix.ste.support.cxf.client.SAMLAssertionProvider;

public class DelegationServiceProxyBuilderImpl implements DelegationServiceProxyBuilder {
	@Override
    public <T> T getNewProxyInstance(Class<T> portType, String serviceUrl, SAMLAssertionProvider samlProvider, CallContextProvider ccProvider, boolean inOutLogging, boolean schemaValidation, boolean allowChunking) {
        // The three flags go through in the helper's order: logging, then schema validation, then
        // chunking.
        return ProxyHelper.getNewProxyInstance(
        		portType, serviceUrl, samlProvider, ccProvider, inOutLogging, schemaValidation, allowChunking
        );
    }
}
