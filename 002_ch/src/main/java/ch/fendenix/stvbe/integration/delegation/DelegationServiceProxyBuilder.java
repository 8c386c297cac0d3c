/*
 * Builds a client proxy of a given port type for a service URL, with SAML and call-context
 * providers and three transport switches.
 */
package ch.fendenix.stvbe.integration.delegation;

import ch.fenvolix.ste.support.cxf.client.CallContextProvider;
import ch.fenvolix.ste.support.cxf.client.SAMLAssertionProvider;

public interface DelegationServiceProxyBuilder {
    <T> T getNewProxyInstance(Class<T> portType, String serviceUrl, SAMLAssertionProvider samlProvider, CallContextProvider ccProvider, boolean inOutLogging, boolean schemaValidation, boolean allowChunking);
}
