package ch.fenvolix.ste.integration.claims;

import ch.fenvolix.ste.schemas.claims.claim.Claim;
import ch.fenvolix.ste.stdutils.xml.XMLUtil;

import javax.xml.parsers.ParserConfigurationException;

import org.opensaml.SAMLAttribute;
import org.opensaml.SAMLException;
import org.opensaml.XML;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SAMLAttribute subclass whose values may be Strings, DOM Nodes or Claim objects, written to XML
 * by valueToDOM.
 */
public class ClaimsSAMLAttribute extends SAMLAttribute {

    private static final Logger LOG= LoggerFactory.getLogger(ClaimsSAMLAttribute.class);

    static {
        // Loading this class sets it as the SAMLAttribute factory, so parsed attributes are built
        // with this class's value handling.
        registerAsFactory();
    }

    /**
     * Misspelled alias kept for callers; it does the same as registerAsFactory.
     */
    public static void regsiterAsFactory() {
        registerAsFactory();
    }

    /**
     * Registers this implementation as being used for SAMLAttribute-objects.
     */
    public static void registerAsFactory() {
        // The factory setting is global, so every SAMLAttribute created afterwards uses this
        // class.
        SAMLAttribute.setFactory(ClaimsSAMLAttribute.class.getName());
    }

    /**
     * Constructor
     */
    public ClaimsSAMLAttribute() {
    }

    public ClaimsSAMLAttribute(Element e) throws SAMLException {
        super(e);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.opensaml.SAMLAttribute#valueFromDOM(org.w3c.dom.Element)
     */
    @Override
    protected void valueFromDOM(Element e) throws SAMLException {
        Node val= e.getFirstChild();

        // A text first child is stored as a String; an element first child is stored itself as a
        // Node.
        if (val != null && val.getNodeType() == Node.TEXT_NODE) {
            values.add(val.getNodeValue());
        } else if (val == null) {
            // An element with no children yields an empty string, keeping value positions aligned
            // with the XML.
            values.add("");
        } else {
            // Not a text node, so the child element itself is kept as the value
            values.add(val);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see org.opensaml.SAMLAttribute#valueToDOM(int, org.w3c.dom.Element)
     */
    @Override
    protected void valueToDOM(int index, Element e) throws SAMLException {
        Object val= values.get(index);

        if (val instanceof Node) {
            appendNode(e, (Node) val);
        } else if (val instanceof String) {
            String str= (String) val;

            // If the string looks, like an XML-Document:
            if (str.startsWith("<")) {
                // Try to parse it as an XML-Document
                try {
                    Document document= XMLUtil.loadXMLFrom(str);
                    appendNode(e, document.getDocumentElement());
                } catch (Exception ex) {
                    LOG.warn("Could not convert XML into DOM in"
                            + " order to add as SAMLAttributeValue.", ex);
                }

            } else {
                appendString(e, str);
            }
        } else if (val instanceof Claim) {
            try {
                // Claims are written as DOM elements; a failure is logged and the value left
                // empty, not thrown.
                Element claimDom= ClaimsUtil.claimToDom((Claim) val);
                appendNode(e, claimDom);
            } catch (ParserConfigurationException ex) {
                LOG.warn("Could not convert Claim to DOM in"
                        + " order to add as SAMLAttributeValue.", ex);
            }
        } else {
            String str= val.toString();
            appendString(e, str);
        }
    }

    /**
     * Helper method to append an XML-Node to the Element.
     *
     * @param e Target-Element
     * @param node Node to add
     */
    private void appendNode(Element e, Node node) {
        // Import is needed because the node belongs to another Document; appending it directly
        // would throw WRONG_DOCUMENT_ERR.
        node= e.getOwnerDocument().importNode(node, true);
        e.appendChild(node);
    }

    /**
     * Helper method to append an String to the Element.
     *
     * @param e Target-Element
     * @param str String to add
     */
    private void appendString(Element e, String str) {
        // Empty strings add no text node, so the value element stays empty.
        if (!XML.isEmpty(str)) {
            e.appendChild(e.getOwnerDocument().createTextNode(str));
        }
    }

}
