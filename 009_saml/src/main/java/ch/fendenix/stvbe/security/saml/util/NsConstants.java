package ch.fendenix.stvbe.security.saml.util;

/**
 * Namespace URIs used by XPathHelper to bind its prefixes; each must match the document's
 * namespace exactly, character for character, or XPath lookups find nothing.
 */
public class NsConstants {
    public static final String SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String SAML = "urn:oasis:names:tc:SAML:1.0:assertion";
    public static final String WSS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    /**
     * The WS-Trust 1.3 namespace URI; changing it changes which
     * elements the "wst" prefix matches.
     */
    public static final String WST = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
    public static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

    private NsConstants() {
    }
}
