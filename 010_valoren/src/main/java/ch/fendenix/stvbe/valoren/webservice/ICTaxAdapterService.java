/*
 * JAX-WS client factory for the ictaxAdapter service. A static block locates the bundled WSDL
 * once, when the class loads. The constructors create a Service from that location or from a given
 * one. getICTaxAdapterService returns a proxy implementing ICTaxAdapterPort, optionally configured
 * with WebServiceFeatures.
 */
package ch.fendenix.stvbe.valoren.webservice;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ICTaxAdapterService", 
                  wsdlLocation = "wsdl/ictax-adapter/ictaxAdapter.wsdl",
                  targetNamespace = "http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter") 
public class ICTaxAdapterService extends Service {

    public static final URL WSDL_LOCATION;

    public static final QName SERVICE = new QName("http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter", "ICTaxAdapterService");
    /**
     * Same QName as SERVICE; here it serves as the port name passed to getPort.
     */
    public static final QName ICTaxAdapterService = new QName("http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter", "ICTaxAdapterService");
    static {
        // Class.getResource resolves this relative path against the class's package directory; the
        // class loader lookup below resolves it from the classpath root instead.
        URL url = ICTaxAdapterService.class.getResource("wsdl/ictax-adapter/ictaxAdapter.wsdl");
        if (url == null) {
            url = ICTaxAdapterService.class.getClassLoader().getResource("wsdl/ictax-adapter/ictaxAdapter.wsdl");
        } 
        // If neither lookup finds the file, only an INFO message is logged and WSDL_LOCATION stays
        // null, which both constructors without a URL parameter then pass on.
        if (url == null) {
            Logger.getLogger(ICTaxAdapterService.class.getName())
                .log(Level.INFO, 
                     "Can not initialize the default wsdl from {0}", "wsdl/ictax-adapter/ictaxAdapter.wsdl");
        }       
        WSDL_LOCATION = url;
    }

    /**
     * Constructors given a URL bypass the static lookup; those without a QName use SERVICE as the
     * service name.
     */
    public ICTaxAdapterService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public ICTaxAdapterService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ICTaxAdapterService() {
        super(WSDL_LOCATION, SERVICE);
    }
    

    /**
     *
     * @return
     *     returns ICTaxAdapterPort
     */
    @WebEndpoint(name = "ICTaxAdapterService")
    public ICTaxAdapterPort getICTaxAdapterService() {
        return super.getPort(ICTaxAdapterService, ICTaxAdapterPort.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ICTaxAdapterPort
     */
    @WebEndpoint(name = "ICTaxAdapterService")
    public ICTaxAdapterPort getICTaxAdapterService(WebServiceFeature... features) {
        return super.getPort(ICTaxAdapterService, ICTaxAdapterPort.class, features);
    }

    public ICTaxAdapterService(WebServiceFeature... features) {
        super(WSDL_LOCATION, SERVICE, features);
    }

    public ICTaxAdapterService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public ICTaxAdapterService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }
}
