/*
 * Moves claims between three forms (Claim objects, DOM elements and marshalled XML text) and keeps
 * them in a single attribute named "Claims", in the claim namespace, inside a SAML assertion.
 * getClaimsAttribute is the hub: it finds that attribute, or creates it and optionally attaches it
 * to the assertion. addClaim, overwriteClaim and setClaims write through it, and getClaims reads
 * through it. getClaims parses DOM value elements with domToClaim, or falls back to Claim objects
 * still held in memory. The index builders and the search helpers all start from getClaims, so
 * each call parses the assertion again. The per-thread JAXB objects serve only claimToString.
 */
package ch.fenvolix.ste.integration.claims;

import ch.fenvolix.ste.schemas.claims.claim.Claim;
import ch.fenvolix.ste.schemas.claims.claim.ClaimValue;
import ch.fenvolix.ste.schemas.claims.claim.ObjectFactory;
import ch.fenvolix.ste.stdutils.collections.MultiHashMapWithList;
import ch.fenvolix.ste.stdutils.xml.XMLUtil;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.ParserConfigurationException;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAttribute;
import org.opensaml.SAMLAttributeStatement;
import org.opensaml.SAMLException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper class to help working with the new STS Claims-Schema.
 *
 */
public class ClaimsUtil {

    private static final Logger LOG= LoggerFactory.getLogger(ClaimsUtil.class);

    /**
     * Each thread gets its own JAXB context on first use, because Marshaller instances are not
     * safe to share between threads. If creating the context fails, the first get() in that thread
     * throws IllegalStateException.
     */
    private static final ThreadLocal<JAXBContext> context= new ThreadLocal<JAXBContext>() {
        protected JAXBContext initialValue() {
            return createJaxbContext();
        }
    };
    /**
     * Built lazily from this thread's context, so context.get() runs first. A failure there makes
     * every claimToString call in the thread fail.
     */
    private static final ThreadLocal<Marshaller> marshaller= new ThreadLocal<Marshaller>() {
        protected Marshaller initialValue() {
            return createMarshaller(context.get());
        }
    };
    private static final ThreadLocal<ObjectFactory> factory= new ThreadLocal<ObjectFactory>() {
        protected ObjectFactory initialValue() {
            return createObjectFactory();
        }
    };

    private static JAXBContext createJaxbContext() {
        try {
            return JAXBContext.newInstance(Claim.class);
        } catch (JAXBException e) {
            throw new IllegalStateException("Could not create JAXBContext", e);
        }
    }

    private static Marshaller createMarshaller(JAXBContext jaxbContext) {
        try {
            Marshaller m= jaxbContext.createMarshaller();
            // Fragment mode drops the XML declaration, so the resulting string can be embedded
            // inside another document. Unformatted output keeps the string free of added
            // whitespace.
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            m.setProperty(Marshaller.JAXB_FRAGMENT, true);
            return m;
        } catch (JAXBException e) {
            throw new IllegalStateException("Could not create Marshaller", e);
        }
    }

    private static ObjectFactory createObjectFactory() {
        return new ObjectFactory();
    }

    /**
     * Returns the first child that is an element, skipping text and comment nodes such as
     * indentation whitespace. Returns null when the node has no element child.
     */
    private static Node firstElementChild(Node parent) {
        for (Node n= parent.getFirstChild(); n != null; n= n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return n;
            }
        }
        return null;
    }

    /**
     * On a marshalling error the problem is logged and whatever was already written is returned,
     * often an empty string, so callers cannot tell failure from success by an exception.
     */
    public static String claimToString(Claim c) {
        StringWriter writer= new StringWriter();
        try {
            marshaller.get().marshal(factory.get().createClaim(c), writer);
        } catch (JAXBException e) {
            LOG.warn("Problem converting Claim to string.", e);
        } catch (NullPointerException e) {
            LOG.error("Context and/or marshaller not properly initialized.", e);
        }
        return writer.toString();
    }

    /**
     * Helper Method to transform an DOM-Element or fragment to an new-Claims Schema Claim.
     *
     */
    public static Claim domToClaim(Node node) {
        // Only an element in the claim namespace that carries both localname and domainname
        // attributes becomes a Claim; anything else yields null. The type attribute is optional.
        if (!"http://sv.fin.be.ch/schemas/base/20111111/Claim".equals(node.getNamespaceURI())) {
            return null;
        }
        Node locAttr= node.getAttributes().getNamedItem("localname");
        if (locAttr == null) {
            return null;
        }
        Node domAttr= node.getAttributes().getNamedItem("domainname");
        if (domAttr == null) {
            return null;
        }

        Claim c= new Claim();
        c.setLocalname(locAttr.getTextContent());
        c.setDomainname(domAttr.getTextContent());

        Node typAttr= node.getAttributes().getNamedItem("type");
        if (typAttr != null) {
            c.setType(typAttr.getTextContent());
        }

        // Assumes an element child exists; with no element child this throws
        // NullPointerException.
        Node valueNode= firstElementChild(node);
        // Any child element not named ClaimValueSimple is treated as a ClaimValue container. Its
        // element children become the any-list and are kept by reference, not copied.
        if ("ClaimValueSimple".equals(valueNode.getLocalName())) {
            c.setClaimValueSimple(valueNode.getTextContent());
        } else {
            ClaimValue cValue= new ClaimValue();

            NodeList vNodes= valueNode.getChildNodes();
            for (int i= 0; i < vNodes.getLength(); ++i) {
                // Only element children are taken; text or comment nodes between values are skipped.
                if (vNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    cValue.getAny().add((Element) vNodes.item(i));
                }
            }

            c.setClaimValue(cValue);
        }

        return c;
    }

    public static Element claimToDom(Claim claim) throws ParserConfigurationException {
        // Build-Dom from scratch
        Document doc= XMLUtil.getDocumentBuilder().newDocument();

        // Every call builds a fresh Document, so the returned element belongs to its own document.
        // Callers such as ClaimsSAMLAttribute import it into their target document.
        Element claimElem= doc.createElementNS("http://sv.fin.be.ch/schemas/base/20111111/Claim", "Claim");
        // The default-namespace declaration is written explicitly, so the element still declares
        // its namespace when serialised on its own.
        claimElem.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns",
                "http://sv.fin.be.ch/schemas/base/20111111/Claim");

        claimElem.setAttribute("localname", claim.getLocalname());
        claimElem.setAttribute("domainname", claim.getDomainname());
        if (claim.getType() != null) {
            claimElem.setAttribute("type", claim.getType());
        }

        // If both a simple value and a ClaimValue are set, only the simple value is written. If
        // neither is set, the Claim element has no child at all.
        if (claim.getClaimValueSimple() != null) {
            Element simpleValueElem= doc.createElementNS("http://sv.fin.be.ch/schemas/base/20111111/Claim",
                    "ClaimValueSimple");
            simpleValueElem.setTextContent(claim.getClaimValueSimple());
            claimElem.appendChild(simpleValueElem);
        } else if (claim.getClaimValue() != null) {
            Element claimValueElem= doc.createElementNS("http://sv.fin.be.ch/schemas/base/20111111/Claim",
                    "ClaimValue");
            ClaimValue value= claim.getClaimValue();
            for (Element val : value.getAny()) {
                // A deep import copies each value element into the new document, so the claim's
                // own elements stay attached to their original document.
                Node node= doc.importNode(val, true);
                claimValueElem.appendChild(node);
            }
            claimElem.appendChild(claimValueElem);
        }

        return claimElem;

    }

    /**
     * Only values held as Claim objects are compared; values stored as DOM nodes or strings never
     * match. At most one matching claim is removed, then the new claim is appended at the end. The
     * claim's domainname and localname must not be null.
     */
    public static void overwriteClaim(SAMLAssertion assertion, Claim claim)
            throws SAMLException {
        // Check if a claim with the same domainname and localname
        // already exists, if so, remove it
        SAMLAttribute claimsAttr= getClaimsAttribute(assertion, true);

        Iterator<?> iterator= claimsAttr.getValues();
        while (iterator.hasNext()) {
            Object element= iterator.next();
            if (!(element instanceof Claim)) {
                continue;
            }

            Claim claimElement= (Claim) element;
            if (claim.getDomainname().equals(claimElement.getDomainname())
                    && claim.getLocalname().equals(claimElement.getLocalname())) {
                iterator.remove();
                break;
            }
        }

        // Add the new claim
        addClaim(assertion, claim);
    }

    public static void addClaim(SAMLAssertion assertion, Claim claim)
            throws SAMLException {
        SAMLAttribute claimsAttr= getClaimsAttribute(assertion, true);
        addClaim(claimsAttr, claim);
    }

    /**
     * Logs the failure and rethrows it, so callers still see the SAMLException.
     */
    private static void addClaim(SAMLAttribute claimsAttr, Object claim) throws SAMLException {
        try {
            claimsAttr.addValue(claim);
        } catch (SAMLException e) {
            LOG.error("Can't add SAMLAttributeValue!", e);
            throw e;
        }
    }

    public static SAMLAttribute getClaimsAttribute(SAMLAssertion assertion,
            boolean addEmptyAttributeStatement) throws SAMLException {
        SAMLAttributeStatement attributes= null;

        // The loop has no break, so when an assertion has several attribute statements the last
        // one is used.
        Iterator<?> statements= assertion.getStatements();
        while (statements.hasNext()) {
            Object obj= statements.next();

            if (obj instanceof SAMLAttributeStatement) {
                attributes= (SAMLAttributeStatement) obj;
            }
        }
        // When there is no statement and addEmptyAttributeStatement is false, the new statement
        // stays detached. A Claims attribute created below then lives only in that detached
        // statement, and the assertion is left unchanged.
        if (attributes == null) {
            // Rebuild empty
            attributes= new SAMLAttributeStatement();
            if (addEmptyAttributeStatement) {
                try {
                    assertion.addStatement(attributes);
                } catch (SAMLException e) {
                    LOG.error("Can't add SAMLAttributeStatement!", e);
                    throw e;
                }
            }
        }

        SAMLAttribute claimsAttr= null;

        Iterator<?> attrs= attributes.getAttributes();
        while (attrs.hasNext()) {
            Object obj= attrs.next();

            // Every attribute in the statement is cast to SAMLAttribute. A match needs both the
            // name and the namespace; as with statements, the last match wins.
            SAMLAttribute attr= (SAMLAttribute) obj;

            if (attr.getName() == null || !attr.getName().equals("Claims")) {
                continue;
            }

            if (attr.getNamespace() == null
                    || !attr.getNamespace().equals("http://sv.fin.be.ch/schemas/base/20111111/Claim")) {
                continue;
            }

            claimsAttr= attr;
        }

        if (claimsAttr == null) {
            // Create a new claims attribute
            claimsAttr= buildClaimsSAMLAttribute();
            try {
                attributes.addAttribute(claimsAttr);
            } catch (SAMLException e) {
                LOG.error("Can't add SAMLAttribute!", e);
                throw e;
            }
        }
        return claimsAttr;
    }

    /**
     * The name and namespace set here are exactly the ones getClaimsAttribute looks for, so an
     * attribute built here is found again on later lookups.
     */
    public static ClaimsSAMLAttribute buildClaimsSAMLAttribute() {
        ClaimsSAMLAttribute claimsAttr= new ClaimsSAMLAttribute();
        claimsAttr.setName("Claims");
        claimsAttr.setNamespace("http://sv.fin.be.ch/schemas/base/20111111/Claim");
        claimsAttr.setLifetime(0);

        return claimsAttr;
    }

    public static List<Claim> getClaims(SAMLAssertion assertion) throws SAMLException {
        ArrayList<Claim> claims= new ArrayList<>();

        // Passing false means reading never adds a statement to the assertion.
        SAMLAttribute claimsAttribute= getClaimsAttribute(assertion, false);
        NodeList valueElements= claimsAttribute.getValueElements();

        // DOM value elements take priority. Only when the attribute returns none are the in-memory
        // values scanned, and non-Claim objects among them are ignored.
        if (valueElements != null) {
            // Parse the DOM elements into the claim objects

            for (int i= 0; i < valueElements.getLength(); ++i) {
                // Check if Claim is of type "new" internal Claim or simple
                // Element

                Node item= valueElements.item(i);
                // Each value element's first element child must be the Claim element; other content is
                // skipped silently.
                Node first= firstElementChild(item);
                // A value element with no element child, or whose child domToClaim rejects, adds
                // nothing, so the result can be shorter than the number of values.
                Claim c= first == null ? null : domToClaim(first);

                if (c != null) {
                    // if is a claim xml
                    claims.add(c);
                }
            }
        } else {

            // Maybe some other Claims-Input, i.e. JAXBClaims
            // See if some already exist, still in objects
            Iterator<?> values= claimsAttribute.getValues();
            while (values.hasNext()) {
                Object obj= values.next();
                if (obj instanceof Claim) {
                    claims.add((Claim) obj);
                }
            }
        }

        return claims;
    }

    /**
     * The first claim is a separate parameter so that at least one claim is always given. Order is
     * kept: claim first, then the varargs claims in order.
     */
    public static void setClaims(SAMLAssertion assertion, Claim claim, Claim... claims)
            throws SAMLException {
        LinkedList<Claim> claimsToSet= new LinkedList<>();
        claimsToSet.add(claim);
        if (claims.length > 0) {
            claimsToSet.addAll(Arrays.asList(claims));
        }

        setClaims(assertion, claimsToSet);

    }

    public static void setClaims(SAMLAssertion assertion, List<Claim> claims)
            throws SAMLException {
        SAMLAttribute claimsAttribute= getClaimsAttribute(assertion, true);
        // Replaces all existing values of the attribute, including non-Claim values, with the
        // given list.
        claimsAttribute.setValues(claims);
    }

    /**
     * Build the domain map for a list of claims
     * 
     * @return domain map
     */
    public static MultiHashMapWithList<String, Claim> getDomainHash(List<Claim> claims) {
        // A null list gives a null map rather than an empty one. Each claim is put under its
        // domainname key, in list order.
        if(claims==null) {
            return null;
        }
        MultiHashMapWithList<String, Claim> ret= new MultiHashMapWithList<>();
        for (Claim c : claims) {
            ret.put(c.getDomainname(), c);
        }
        return ret;
    }

    /**
     * Build the domain map
     * 
     * @return domain map
     */
    public static MultiHashMapWithList<String, Claim> getDomainHash(SAMLAssertion assertion) throws SAMLException {
        List<Claim> claims = getClaims(assertion);
        return getDomainHash(claims);
    }

    /**
     * Build the localname map for a collection of claims
     * 
     * @return localname map
     */
    public static MultiHashMapWithList<String, Claim> getLocalnameHash(Collection<Claim> claims) {
        // A null collection gives null. Claims are keyed by localname only, so, for example, two
        // claims both named "email" from different domains share the key "email".
        if(claims==null) {
            return null;
        }
        MultiHashMapWithList<String, Claim> ret= new MultiHashMapWithList<>();
        for(Claim c: claims) {
            ret.put(c.getLocalname(), c);
        }
        return ret;
    }
    
    /**
     * Build the localname map
     * 
     * @return localname map
     */
    public static MultiHashMapWithList<String, Claim> getLocalnameHash(SAMLAssertion assertion) throws SAMLException {
        List<Claim> claims = getClaims(assertion);
        return getLocalnameHash(claims);
    }
    

    // ------------------------------- Searching for a special claim
    public static Claim getPrimaryIdentityClaim(SAMLAssertion assertion) throws SAMLException {
        // Matches on localname alone, in any domain, and returns the first match in assertion
        // order. Every call parses the assertion again through getClaims.
        List<Claim> claims= getClaims(assertion);
        for (Claim c : claims) {
            if (c.getLocalname().equals("primaryIdentity")) {
                return c;
            }
        }
        return null;
    }

    public static Claim getPrimaryIdentityTypeClaim(SAMLAssertion assertion)
            throws SAMLException {
        List<Claim> claims= getClaims(assertion);
        for (Claim c : claims) {
            if (c.getLocalname().equals("primaryIdentityType")) {
                return c;
            }
        }
        return null;
    }

    public static Claim getAuthenticatedIdentityClaim(SAMLAssertion assertion)
            throws SAMLException {
        List<Claim> claims= getClaims(assertion);
        for (Claim c : claims) {
            if (c.getLocalname().equals("authenticatedIdentity")) {
                return c;
            }
        }
        return null;
    }

    public static Claim getAuthenticatedIdentityClaimType(SAMLAssertion assertion)
            throws SAMLException {
        List<Claim> claims= getClaims(assertion);
        for (Claim c : claims) {
            if (c.getLocalname().equals("authenticatedIdentityType")) {
                return c;
            }
        }
        return null;
    }

    /**
     * Both names must match exactly; the first match in assertion order is returned.
     */
    public static Claim getClaim(SAMLAssertion assertion, String domainname, String localname) throws SAMLException {
        List<Claim> claims= getClaims(assertion);
        for (Claim c : claims) {
            if (c.getDomainname().equals(domainname) && c.getLocalname().equals(localname)) {
                return c;
            }
        }
        return null;
    }

    /**
     * A claim with no type is accepted like a delegatable one; any other type gives null. The
     * wrapped claim is found at a fixed path: the first any-element must be a DelegationClaim
     * element in the delegation namespace, and its first element child must be a Claim element in
     * the claim namespace. That child is parsed by domToClaim. For example, a ClaimValue holding a
     * DelegationClaim that wraps a Claim with localname "x" and domainname "y" returns a new Claim
     * x/y.
     */
    public static Claim getDelegatedClaimFromInputDelegatableClaim(Claim inputClaim) {
        if (inputClaim != null && inputClaim.getClaimValue() != null) {

            if (inputClaim.getType() != null && !inputClaim.getType().equals("urn:permissions:delegatable")) {
                return null;
            }

            ClaimValue cv= inputClaim.getClaimValue();
            if (cv.getAny().size() < 1) {
                return null;
            }
            // Only the first any-element is looked at; its first element child must be in the
            // Claim namespace.
            Element delem= cv.getAny().get(0);

            if (delem == null) {
                return null;
            }
            String ns= delem.getNamespaceURI();
            String ln= delem.getLocalName();

            if (ns != null && ns.equals("http://sv.fin.be.ch/schemas/base/20111125/DelegationClaim")) {
                if (ln != null && ln.equals("DelegationClaim")) {
                    Element element= (Element) firstElementChild(delem);
                    if (element == null) {
                        return null;
                    }
                    ns= element.getNamespaceURI();
                    ln= element.getLocalName();
                    if (ns != null && ns.equals("http://sv.fin.be.ch/schemas/base/20111111/Claim")) {
                        if (ln != null && ln.equals("Claim")) {
                            return domToClaim(element);
                        }
                    }
                }
            }
        } else {
            // A null input, or one with no ClaimValue (including a claim holding only a simple
            // value), gives null.
            return null;
        }

        return null;
    }
}
