/*
 * JAX-WS client factory for the upload service: the static block builds a default WSDL URL, the
 * constructors pass a WSDL location, a service QName and optional features to
 * javax.xml.ws.Service, and the getWSHttpBindingUploadService methods hand back an UploadService
 * proxy for the WSHttpBinding_UploadService port. Constructors without a URL use WSDL_LOCATION,
 * and those without a QName use SERVICE.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "UploadService", 
                  wsdlLocation = "file:/Users/developer/Documents/workspace/juratax/juratax-upload-ws-client/src/main/resources/wsdl/Uploadservice-singleWsdl.wsdl",
                  targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09") 
public class UploadService_Service extends Service {

    /**
     * Default WSDL URL, set once in the static block; null if the URL could not be built.
     */
    public final static URL WSDL_LOCATION;

    public final static QName SERVICE = new QName("https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "UploadService");
    /**
     * Port name; it must match a port in the WSDL or getPort cannot find the endpoint.
     */
    public final static QName WSHttpBindingUploadService = new QName("https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "WSHttpBinding_UploadService");
    static {
        URL url = null;
        try {
            url = new URL("file:/Users/developer/Documents/workspace/juratax/juratax-upload-ws-client/src/main/resources/wsdl/Uploadservice-singleWsdl.wsdl");
        } catch (MalformedURLException e) {
            Logger.getLogger(UploadService_Service.class.getName())
                .log(Level.INFO, 
                     "Can not initialize the default wsdl from {0}", "file:/Users/developer/Documents/workspace/juratax/juratax-upload-ws-client/src/main/resources/wsdl/Uploadservice-singleWsdl.wsdl");
        }
        WSDL_LOCATION = url;
    }

    public UploadService_Service(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public UploadService_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Passes whatever WSDL_LOCATION holds, null included, together with the default service name.
     */
    public UploadService_Service() {
        super(WSDL_LOCATION, SERVICE);
    }
    
    public UploadService_Service(WebServiceFeature ... features) {
        super(WSDL_LOCATION, SERVICE, features);
    }

    /**
     * Lets a caller point at another WSDL copy while keeping the default service name.
     */
    public UploadService_Service(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public UploadService_Service(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }




    /**
     *
     * @return
     *     returns UploadService
     */
    @WebEndpoint(name = "WSHttpBinding_UploadService")
    public UploadService getWSHttpBindingUploadService() {
        // Asks the Service for a dynamic proxy implementing UploadService, bound to the
        // WSHttpBinding_UploadService port.
        return super.getPort(WSHttpBindingUploadService, UploadService.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns UploadService
     */
    @WebEndpoint(name = "WSHttpBinding_UploadService")
    public UploadService getWSHttpBindingUploadService(WebServiceFeature... features) {
        // Features given here, for example an MTOMFeature, apply to this proxy only, not to the
        // Service as a whole.
        return super.getPort(WSHttpBindingUploadService, UploadService.class, features);
    }

}
