/*
 * Serves a service's WSDL from a file on the classpath, adjusted to the current request.
 * generateWSDL loads the file through loadWsdlForService. It then prefixes each non-blank XML
 * Schema import schemaLocation with schemaLink and replaces each non-blank SOAP address location
 * with a URL that getUrlToEndpoint rebuilds from the request. The edited document is written as
 * text/xml. Parse and write failures reach the caller as ServletException.
 */
package ch.fendenix.stvbe.common.ws;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.codehaus.xfire.XFire;
import org.codehaus.xfire.transport.http.XFireServletController;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Liefert die WSDL eines Services aus dem Klassenpfad aus, wobei die Schema-Pfade
 * und die Endpoint-Adressen an den aktuellen Request angepasst werden.
 **/
public class WSDLLocationXFireServletController extends XFireServletController {

    private static final String LOCATION_ATTR = "location";
    private static final String ADDRESS_ELEM = "address";
    private static final String WSDL_SOAP_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
    private static final String SCHEMA_LOCATION_ATTR = "schemaLocation";
    private static final String IMPORT_ELEM = "import";
    private static final String XML_SCHEMA_NS = "http://www.w3.org/2001/XMLSchema";
    private static final String WSDL_CONTENT_TYPE = "text/xml";

    /**
     * Classpath prefix for WSDL files; the service name and ".wsdl" are appended, so service Order
     * is read from META-INF/xfire/wsdl/Order.wsdl.
     */
    private String wsdlDirectory = "META-INF/xfire/wsdl/";
    /**
     * Relative prefix put in front of each schema import location, turning types.xsd into
     * ../schemas/types.xsd.
     */
    private String schemaLink = "../schemas/";

    public WSDLLocationXFireServletController(final XFire xfire, final ServletContext servletContext) {
        super(xfire, servletContext);
    }

    public WSDLLocationXFireServletController(final XFire xfire) {
        super(xfire);
    }

    /**
     * Overrides the controller's WSDL output to load, rewrite and stream the classpath WSDL for
     * the named service; the response output stream is not closed here.
     */
    @SuppressWarnings("resource")
    @Override
    protected void generateWSDL(final HttpServletResponse response, final String service)
        throws ServletException, IOException {

        try {
            final Document doc = loadWsdlForService(service);

            // Make sure the xsds have the right path
            NodeList nl = doc.getElementsByTagNameNS(XML_SCHEMA_NS, IMPORT_ELEM);

            // An empty or absent schemaLocation (getAttribute yields an empty string when missing)
            // is left unchanged, so only real imports get the prefix.
            for (int i = 0; i < nl.getLength(); i++) {
                final Element elem = (Element) nl.item(i);
                final String location = elem.getAttribute(SCHEMA_LOCATION_ATTR);
                if (location != null && location.trim().length() > 0) {
                    elem.setAttribute(SCHEMA_LOCATION_ATTR, schemaLink + location);
                }
            }

            // Make sure the urls point to the actual service
            nl = doc.getElementsByTagNameNS(WSDL_SOAP_NS, ADDRESS_ELEM);

            // Each non-blank soap:address location is replaced outright rather than prefixed, so
            // the host written in the file is discarded in favour of the requesting one.
            for (int i = 0; i < nl.getLength(); i++) {
                final Element elem = (Element) nl.item(i);
                final String location = elem.getAttribute(LOCATION_ATTR);
                if (location != null && location.trim().length() > 0) {
                    elem.setAttribute(LOCATION_ATTR, getUrlToEndpoint());
                }
            }

            // The content type is set before anything is written to the output stream.
            response.setContentType(WSDL_CONTENT_TYPE);

            final TransformerFactory tf = TransformerFactory.newInstance();
            // An identity transformer serialises the edited DOM directly into the response body.
            tf.newTransformer().transform(new DOMSource(doc), new StreamResult(response.getOutputStream()));

        } catch (final TransformerConfigurationException e) {
            throw new ServletException("WSDL kann nicht generiert werden", e);
        } catch (final TransformerException e) {
            throw new ServletException("WSDL kann nicht generiert werden", e);
        }

    }

    private Document loadWsdlForService(final String service) throws IOException, ServletException {
        InputStream is = null;
        try {
            final String wsdlPath = wsdlDirectory + service + ".wsdl";
            // Lookup goes through the thread's context class loader rather than this class's own
            // loader.
            final ClassLoader ccl = Thread.currentThread().getContextClassLoader();
            is = ccl.getResourceAsStream(wsdlPath);

            // A missing resource becomes a ServletException that names the path that was looked
            // up.
            if (is == null) {
                throw new ServletException("WSDL nicht im Klassenpfad gefunden: " + wsdlPath);
            }

            final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Namespace awareness is required; without it the getElementsByTagNameNS lookups in
            // generateWSDL would match nothing, and no rewriting would happen.
            dbf.setNamespaceAware(true);
            // keine externen Entities aufloesen
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return dbf.newDocumentBuilder().parse(is);
        } catch (final SAXException e) {
            throw new ServletException("WSDL kann nicht geladen werden", e);
        } catch (final ParserConfigurationException e) {
            throw new ServletException("WSDL kann nicht geladen werden", e);
        } finally {
            // The stream is closed after parsing whether or not parsing succeeded; an IOException
            // from close propagates to the caller.
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Joins the request's scheme, server name, optional port, context path, servlet path and path
     * info into one endpoint URL.
     */
    private String getUrlToEndpoint() {
        final HttpServletRequest request = getServletRequest();

        final StringBuilder sb = new StringBuilder();
        sb.append(request.getScheme());
        sb.append("://");
        sb.append(request.getServerName());
        // A port of zero or less is left out; any positive port, including the scheme's default,
        // is written, e.g. ":8080".
        if (request.getServerPort() > 0) {
            sb.append(":");
            sb.append(request.getServerPort());
        }
        sb.append(request.getContextPath());
        sb.append(request.getServletPath());
        sb.append(request.getPathInfo());

        return sb.toString();
    }

    /**
     * Protected hook for the request; a subclass can override it to supply a different request.
     */
    protected HttpServletRequest getServletRequest() {
        return getRequest();
    }

}
