package ch.fendenix.stvbe.integration.delegation;

import ch.fenvolix.ste.support.cxf.client.CallContextProvider;
import ch.fenvolix.ste.support.cxf.client.ProxyHelper;
import ch.fenvolix.ste.support.cxf.client.SAMLAssertionProvider;

public class DelegationServiceProxyBuilderImpl implements DelegationServiceProxyBuilder {
    /**
     * Suppresses the warning from casting the helper's return value to T, which is not checked at
     * runtime.
     */
    @SuppressWarnings("unchecked")
	@Override
    public <T> T getNewProxyInstance(Class<T> portType, String serviceUrl, SAMLAssertionProvider samlProvider, CallContextProvider ccProvider, boolean inOutLogging, boolean schemaValidation, boolean allowChunking) {
        return (T) ProxyHelper.getNewProxyInstance(
        		portType, serviceUrl, samlProvider, ccProvider, inOutLogging, schemaValidation, allowChunking
        );
    }
}
