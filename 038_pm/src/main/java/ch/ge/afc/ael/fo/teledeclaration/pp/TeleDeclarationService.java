package ch.ge.afc.ael.fo.teledeclaration.pp;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

/**
 * Client view of the tele-declaration service. The WSDL is read from the URL given to the
 * constructor.
 *
 */
@WebServiceClient(name = "TeleDeclarationService", targetNamespace = "http://pp.teledeclaration.fo.ael.afc.ge.ch/")
public class TeleDeclarationService extends Service {

    /**
     * Both QNames must match the service and port names in the WSDL given to the constructor.
     */
    private final static QName TELEDECLARATIONSERVICE_QNAME = new QName("http://pp.teledeclaration.fo.ael.afc.ge.ch/", "TeleDeclarationService");
    private final static QName TELEDECLARATIONWSPORT_QNAME = new QName("http://pp.teledeclaration.fo.ael.afc.ge.ch/", "TeleDeclarationWSPort");

    /**
     * The WSDL is read here, so a bad URL or a WSDL without this service fails at construction and
     * not at the first call.
     */
    public TeleDeclarationService(URL wsdlLocation) {
        super(wsdlLocation, TELEDECLARATIONSERVICE_QNAME);
    }

    /**
     *
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ITeleDeclarationWS
     */
    @WebEndpoint(name = "TeleDeclarationWSPort")
    public ITeleDeclarationWS getTeleDeclarationWSPort(WebServiceFeature... features) {
        return super.getPort(TELEDECLARATIONWSPORT_QNAME, ITeleDeclarationWS.class, features);
    }

}
