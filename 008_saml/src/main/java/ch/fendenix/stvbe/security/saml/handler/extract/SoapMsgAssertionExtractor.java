package ch.fendenix.stvbe.security.saml.handler.extract;

import ch.fendenix.stvbe.security.saml.util.XPathHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.apache.axis.Message;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class can extract a SAML Assertion from a SOAPMessage. It searches for a
 * SAML Assertion in the Header of the SOAPMessage and removes the WSS4J
 * security header from the message.
 *
 *
 */
@SuppressWarnings("unchecked")
public class SoapMsgAssertionExtractor implements SamlAssertionExtractor {

    private static final Log log = LogFactory.getLog(SoapMsgAssertionExtractor.class);

    private static final String WSS_SECURITY_ELEM =
            "Security";

    private static final String SAML_NS = "urn:oasis:names:tc:SAML:1.0:assertion";

    private static final String SAML_ASSERTION_ELEM =
            "Assertion";

    private static final String SAML_ASSERTION_QUERY =
            "//saml:" + SAML_ASSERTION_ELEM;

    private SOAPMessage msg;

    private SAMLAssertion assertion;

    /**
     * Constructor which accepts a SOAPMessage that is used to extract the SAML
     * Assertion, if any exists in the SOAPMessage
     *
     * @param msg
     *            cannot be null
     */
    public SoapMsgAssertionExtractor(SOAPMessage msg) {
        this.msg = msg;
    }

    @Override
    public SAMLAssertion getSAMLAssertion() {
        // Only a found assertion is cached. A null result runs processMessage again, which then
        // finds no Security header because the first run already detached them.
        if (assertion == null) {
            processMessage();
        }
        return assertion;
    }

    /**
     * This method extracts the SAML assertion and removes the WSS4J Header from
     * the SOAP Message. This extraction is done once, and the next time the
     * result is returned from the previous call
     */
    private void processMessage() {
        try {
            SOAPHeader header = msg.getSOAPPart().getEnvelope().getHeader();
            // no header == no assertion
            if (header == null) {
                return;
            }
            // Matching headers are collected first and detached after the loop, so the header is
            // not changed while its children are being iterated.
            List<SOAPElement> toRemove = new ArrayList<SOAPElement>();
            boolean found = false;
            Iterator iter = header.getChildElements();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (obj instanceof SOAPElement) {
                    SOAPElement element = (SOAPElement) obj;
                    Name name = element.getElementName();
                    // Only the WS-Security 1.0 secext namespace with local name Security matches.
                    // With several such headers, each one overwrites assertion, so the last one
                    // decides the result.
                    if ("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd".equals(name.getURI())
                            && WSS_SECURITY_ELEM.equals(name.getLocalName())) {
                        log.debug("WSS Security Header found");
                        found = true;
                        assertion = handleSecurityHeader(msg, element);
                        toRemove.add(element);
                    }
                }
            }
            // remove the security headers from the soap header
            for (SOAPElement elem : toRemove) {
                // A matching header is detached whether or not an assertion was found in it.
                elem.detachNode();
            }
            if ((found == false) && (log.isDebugEnabled())) {
                log.debug("No wss:Security Header has been found!");
            }
        } catch (SOAPException e) {
            log.error("SAML Validation failed", e);
            throw new SamlAssertionExtractorException("SAML Validation failed",
                    e);
        }
    }

    private SAMLAssertion handleSecurityHeader(SOAPMessage message,
            SOAPElement securityHeader) {

        // Only direct children are searched. The first element in the SAML 1.0 assertion namespace
        // is returned and any later ones are ignored.
        Iterator iter = securityHeader.getChildElements();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (!(obj instanceof SOAPElement)) {
                continue;
            }
            SOAPElement element = (SOAPElement) obj;
            Name name = element.getElementName();
            if (SAML_NS.equals(name.getURI())
                    && SAML_ASSERTION_ELEM.equals(name.getLocalName())) {
                log.trace("SAML Assertion found");
                return getSAMLAssertion(element);
            }
        }
        return null;
    }

    private SAMLAssertion getSAMLAssertion(SOAPElement element) {
        Element domElement = null;
        try {
            // check if AXIS is installed
            Class axisMsgClass = Class.forName("org.apache.axis.Message");
            if (axisMsgClass.isInstance(msg)) {
                log.debug("AXIS Message Found");
                // use the XPath expression if the message is an AXIS message
                try {
                    // On the Axis path the assertion is located inside the full envelope document
                    // instead of being copied out.
                    Document doc = ((Message) msg).getSOAPEnvelope()
                            .getAsDocument();
                    // position of the enclosing security header among its equally named siblings
                    SOAPElement securityHeader = element.getParentElement();
                    // XPath positions are 1-based: the first Security header gives 1 and the
                    // second gives 2. Siblings are compared by identity.
                    int index = 1;
                    Iterator siblings = securityHeader.getParentElement()
                            .getChildElements(securityHeader.getElementName());
                    while (siblings.hasNext() && siblings.next() != securityHeader) {
                        index++;
                    }
                    String query = "(/*/*[local-name()='Header']/*[local-name()='"
                            + WSS_SECURITY_ELEM
                            + "' and namespace-uri()='http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd'])["
                            + index + "]/saml:" + SAML_ASSERTION_ELEM + "[1]";
                    XPath xPath = XPathHelper.createXPath();
                    domElement = (Element) xPath.evaluate(query,
                            doc, XPathConstants.NODE);
                } catch (Exception e) {
                    throw new SamlAssertionExtractorException(
                            "Axis Envelope could not be converted to a document", e);
                }
            }

        } catch (ClassNotFoundException e) {
            log.debug("AXIS not installed");
        }
        // with AXIS installed, a SAAJ message of another stack (JAX-WS) is converted here too
        if (domElement == null) {
            // convert SOAPElement of assertion to DOMElement
            try {
                // A query that matched nothing also leaves domElement null and ends up here. The
                // identity transform copies the assertion as the root element of a new Document.
                DOMSource ds = new DOMSource(element);
                DOMResult dr = new DOMResult();
                TransformerFactory.newInstance().newTransformer().transform(ds,
                        dr);
                domElement = ((Document) dr.getNode()).getDocumentElement();
            } catch (TransformerConfigurationException e1) {
                throw new SamlAssertionExtractorException(
                        "Can't extract SAML Assertion Element", e1);
            } catch (TransformerException e1) {
                throw new SamlAssertionExtractorException(
                        "Can't extract SAML Assertion Element", e1);
            } catch (TransformerFactoryConfigurationError e1) {
                throw new SamlAssertionExtractorException(
                        "Can't extract SAML Assertion Element", e1);
            }
        }
        try {
            // OpenSAML parse errors surface as the unchecked extractor exception.
            return new SAMLAssertion(domElement);
        } catch (SAMLException e1) {
            throw new SamlAssertionExtractorException("Invalid SAML Assertion",
                    e1);
        }
    }
}
