package ch.fendenix.stvbe.security.saml.util;

/**
 * The NamespaceContext of the STS integration, under the method name this package calls.
 */
public class NamespaceContextImpl extends ch.fenvolix.ste.stsintegration.simplewscall.NamespaceContextImpl {

    /**
     * Only delegates, so binding a prefix behaves exactly as addNamespace does.
     */
    public void bindPrefixToNamespaceURI(String prefix, String uri) {
        addNamespace(prefix, uri);
    }
}
