/*
 * Builds JAXP XPath evaluators whose namespace context binds the short prefixes below to the SOAP
 * envelope, SAML 1.0 assertion, WS-Security, WS-Trust and XML signature URIs from NsConstants, so
 * prefixed expressions resolve against those namespaces.
 */
package ch.fendenix.stvbe.security.saml.util;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

public class XPathHelper {
    public static final String SOAPENV_PREFIX = "soapenv";
    public static final String SAML_PREFIX = "saml";
    public static final String WSS_PREFIX = "wss";
    public static final String WST_PREFIX = "wst";
    public static final String DSIG_PREFIX = "ds";

    private XPathHelper() {
    }

    public static XPath createXPath() {
        XPathFactory xPathFactory = XPathFactory.newInstance();
        XPath xPath = xPathFactory.newXPath();

        NamespaceContextImpl nsCtx = new NamespaceContextImpl();
        nsCtx.bindPrefixToNamespaceURI(WSS_PREFIX, NsConstants.WSS);
        nsCtx.bindPrefixToNamespaceURI(WST_PREFIX, NsConstants.WST);
        nsCtx.bindPrefixToNamespaceURI(SAML_PREFIX, NsConstants.SAML);
        nsCtx.bindPrefixToNamespaceURI(DSIG_PREFIX, NsConstants.DSIG);
        nsCtx.bindPrefixToNamespaceURI(SOAPENV_PREFIX, NsConstants.SOAPENV);

        xPath.setNamespaceContext(nsCtx);

        return xPath;
    }

    public static Node selectNode(String xpathExpr, Node n) throws XPathExpressionException {
        // Creates a new XPath with the full prefix set on each call and returns the first matching
        // node in document order, or null when nothing matches.
        return (Node) createXPath().evaluate(xpathExpr, n, XPathConstants.NODE);
    }

}
