package ch.fenvolix.security.saml.issuer;

import ch.fenvolix.security.execption.STSTechnicalException;
import ch.fenvolix.security.util.XmlUtil;

import org.jdom.Element;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Bild der STS-Antwort
 */
public class STSResponse
{
    // ---------------------------------------------------------------
    // Static fields
    // ---------------------------------------------------------------
    private static final Logger LOG = LoggerFactory.getLogger(STSResponse.class);

    // ---------------------------------------------------------------
    // Attributes
    // ---------------------------------------------------------------
    /**
     * SamlAssertion der Antwort
     */
    private SAMLAssertion mSamlAssertion;
    /**
     * Renewal-Token der Antwort
     */
    private String mRenewalToken;


    // ---------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------
    /**
     * Konstruktor
     */
    public STSResponse()
    {
    }

    /**
     * Konstruktor
     * @param samlAssertion SamlAssertion der Antwort
     * @param renewalToken Renewal token zur erneuten Token-Anfrage
     */
    public STSResponse(String renewalToken, SAMLAssertion samlAssertion)
    {
        // Constructor arguments are in the order token, assertion, not the order listed in the
        // javadoc.
        mSamlAssertion = samlAssertion;
        mRenewalToken = renewalToken;
    }

    /**
     * Konstruktor
     * @param samlAssertion SamlAssertion der Antwort
     */
    public STSResponse(SAMLAssertion samlAssertion)
    {
        this(null, samlAssertion);
    }


    // ---------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------
    /**
     * Ruft den Renewal-Token ab
     * @return Renewal-Token
     */
    public String getRenewalToken()
    {
        return mRenewalToken;
    }

    /**
     * Setzt den Renewal-Token
     * @param renewalToken Renewal-Token
     */
    public void setRenewalToken(String renewalToken)
    {
        mRenewalToken = renewalToken;
    }

    /**
     * Ruft den SamlAssertion ab
     * @return SamlAssertion
     */
    public SAMLAssertion getSamlAssertion()
    {
        return mSamlAssertion;
    }

    /**
     * Setzt den SamlAssertion
     * @param samlAssertion SamlAssertion
     */
    public void setSamlAssertion(SAMLAssertion samlAssertion)
    {
        mSamlAssertion = samlAssertion;
    }

    /**
     * Wandelt die Antwort in ein XML-Document um.
     * @param elementName Name des Wurzel-Elementes
     * @param namespace       Namespace des Wurzel-Elementes
     */
    public Document convertToXml(String elementName, String namespace)
    {
        Document responseDoc = null;

        // The root element is created in the caller-supplied namespace; RenewalToken reuses the
        // same namespace.
        Element responseElement = new Element(elementName, namespace);

        Element renewalElement = new Element("RenewalToken", namespace);
        // The RenewalToken element is always written; with no token it is emitted empty instead of
        // being left out.
        if (getRenewalToken() != null)
        {
            renewalElement.setText(getRenewalToken());
        }

        responseElement.addContent(renewalElement);

        try
        {
            // Converts from JDOM to a W3C DOM so that OpenSAML can build the assertion node inside
            // the same document.
            responseDoc = XmlUtil.asW3CDocument(responseElement);
        }
        catch (Exception exc)
        {
            String errMsg = "Fehler beim Erstellen des Rückgabe-XML";
            LOG.error(errMsg, exc);
            throw new STSTechnicalException("EI0001", errMsg, exc);
        }

        try
        {
            Node samlNode = getSamlAssertion().toDOM(responseDoc);
            // The assertion is appended after RenewalToken, so it is the root's second child.
            responseDoc.getDocumentElement().appendChild(samlNode);
        }
        catch (SAMLException exc)
        {
            String errMsg = "Fehler beim Umformen der SAML-Assertions ins XML-Format";
            LOG.error(errMsg, exc);
            throw new STSTechnicalException("EI0002", errMsg, exc);
        }
        return responseDoc;
    }
}
