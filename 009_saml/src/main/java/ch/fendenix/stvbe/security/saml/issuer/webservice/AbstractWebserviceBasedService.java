package ch.fendenix.stvbe.security.saml.issuer.webservice;

import ch.fendenix.stvbe.security.saml.issuer.IssuerException;
import ch.fendenix.stvbe.security.saml.opensaml.SerializableSAMLAssertion;
import ch.fendenix.stvbe.security.saml.simplewscall.RequestTemplateNotFoundException;
import ch.fendenix.stvbe.security.saml.simplewscall.SimpleWebserviceCall;
import ch.fendenix.stvbe.security.saml.util.Validate;

import java.net.URI;

import org.opensaml.SAMLException;
import org.w3c.dom.Element;

/**
 * Basis-Klasse aller Dienst-Module, welche auf Webservice Basis arbeiten.
 * Deckt alles ab, was fuer die Webserviceaufrufe notwendig ist.
 */
class AbstractWebserviceBasedService {
    /**
     * All fields are set once in the constructor; only the certificate flag can be changed later.
     */
    private final String mServiceName;
    private final URI mWebserviceURI;
    private final ApplicationInfo mApplicationInfo;
    /**
     * The flag is copied into each new call in createCall, so changing it only affects calls
     * created afterwards.
     */
    private boolean sslCertifcateValidationDisabled = false;

    /**
     * Kurzform des Konstruktors, der den Servicenamen aus der URI ermittelt
     */
    public AbstractWebserviceBasedService(URI webserviceURI, ApplicationInfo applicationInfo) {
        // The service name comes from the host, for example a URI on host a.b gives HTTP/a.b.
        this(AbstractWebserviceBasedService.getKerberosServiceName(webserviceURI), webserviceURI, applicationInfo);
    }
    
    /**
     * @param serviceName kerberos ServiceName
     * @param webserviceURI Adresse des Webservice
     * @param applicationInfo Infos ueber diese Anwendung, welche mit jedem Request mitgeschickt wird
     */
    public AbstractWebserviceBasedService(String serviceName, URI webserviceURI, ApplicationInfo applicationInfo) {
        // All three arguments are required; the shorter constructor passes its derived name
        // through this same check.
        Validate.notEmpty(serviceName);
        Validate.notNull(webserviceURI);
        Validate.notNull(applicationInfo);
        
        mServiceName = serviceName;
        mWebserviceURI = webserviceURI;
        mApplicationInfo = applicationInfo;
    }
    
    /**
     * aktiviert die Ignorierung des SSL-Server-Zertifikats; nur für Testzwecke einsetzen!
     */
    public void setSslCertifcateValidationDisabled(boolean sslCertifcateValidationDisabled) {
        this.sslCertifcateValidationDisabled = sslCertifcateValidationDisabled;
    }
    
    /**
     * @return true wenn die Ignorierung des SSL-Server-Zertifikats aktiviert ist
     */
    public boolean isSslCertifcateValidationDisabled() {
        return sslCertifcateValidationDisabled;
    }

    /**
     * ermittelt den Kerberos-Service-Namen aus dem Host der URI (Form: HTTP/host)
     */
    protected static String getKerberosServiceName(URI uri) {
        // The port and path of the URI are ignored, and only the host goes into the name.
        String host = uri.getHost();
        String service = "HTTP";  ///$NON-NLS-1$
        return service + "/" + host; ///$NON-NLS-1$
    }
    
    /**
     * Extrahiert das SAMLAssertion aus der SOAP-Response
     */
    protected static SerializableSAMLAssertion parseAssertion(SimpleWebserviceCall call) throws IssuerException, SAMLException {
        // The element is looked up by its tag name, anywhere in the response.
        Element samlElement = call.getElementByTagName("Assertion");
        // A missing Assertion element is reported as a malformed response and not as a SAML error.
        if(samlElement == null) throw new IssuerException("Malformed response: Missing Assertion element"); ///$NON-NLS-1$
        SerializableSAMLAssertion assertion = new SerializableSAMLAssertion(samlElement);
        assertion.toString();
        return assertion;
    }
    
    public String getServiceName() {
        return mServiceName;
    }
    
    /**
     * erzeugt ein SimpleWebserviceCall aus dem Requesttemplate im gleichen Package wie die aufrufende Klasse; ein paar Platzhalter für Standardwerte werden schon mit Daten gefüllt
     * 
     * @param requestFile Name der Request-File
     * @return Call-Objekt, welches unmittelbar weiter modifiziert werden darf 
     */
    protected SimpleWebserviceCall createCall(String requestFile) throws IssuerException {
        // A null name is rejected; a name that matches no template shows up as
        // RequestTemplateNotFoundException.
        Validate.notNull(requestFile);

        try {
            SimpleWebserviceCall call = new SimpleWebserviceCall(
                    mWebserviceURI, 
                    this.getClass(), 
                    requestFile);
            call.setSslCertifcateValidationDisabled(isSslCertifcateValidationDisabled());
            setHeaders(call); /*Standard-Parameter der Anwendung setzen*/
            return call;
        }
        catch (RequestTemplateNotFoundException e) {
            // The name of the missing template is kept, but the original exception is not chained.
            throw new IssuerException("Fatal error: Request template " + e.getTemplateName() + " not found"); ///$NON-NLS-1$ ///$NON-NLS-2$
        }
    }
    
    private void setHeaders(SimpleWebserviceCall call) {
        // These placeholders are set on every request; their names must exist in each template.
        call.setParameter("application", mApplicationInfo.getName());
        call.setParameter("version", mApplicationInfo.getVersion());
        call.setParameter("server", mApplicationInfo.getServer());
    }
}
