/*
 * JAX-WS client factory for the Dispatcher service: it extends Service and hands out Dispatcher
 * port proxies bound to the WSHttpBinding_Dispatcher endpoint. The default WSDL URL is fixed in a
 * static block and used by the constructors without a URL argument. The other constructors take a
 * caller-supplied WSDL URL, service QName or WebServiceFeature list. Callers create this object
 * first, then call getWSHttpBindingDispatcher to obtain the proxy that issues the calls.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "Dispatcher", 
                  wsdlLocation = "file:/Users/devuser/Documents/workspace/juratax/juratax-upload-ws-client/src/main/resources/wsdl/Dispatcher-singleWsdl.wsdl", 
                  targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService") 
public class Dispatcher_Service extends Service {

    /**
     * Null when the fixed location string cannot be parsed as a URL, and the constructors without
     * a URL argument then pass that null on.
     */
    public final static URL WSDL_LOCATION;

    /**
     * Both QNames must match the service and port names declared in the WSDL, or the runtime
     * cannot find them.
     */
    public final static QName SERVICE = new QName("http://acju.jura.ch/Acju.JuraTax.DispatcherService", "Dispatcher");
    public final static QName WSHttpBindingDispatcher = new QName("http://acju.jura.ch/Acju.JuraTax.DispatcherService", "WSHttpBinding_Dispatcher");
    static {
        URL url = null;
        try {
            url = new URL("file:/Users/devuser/Documents/workspace/juratax/juratax-upload-ws-client/src/main/resources/wsdl/Dispatcher-singleWsdl.wsdl");
        } catch (MalformedURLException e) {
            // A malformed URL is only logged at INFO level, and class loading continues with url
            // still null.
            Logger.getLogger(Dispatcher_Service.class.getName()).log(
                Level.INFO, 
                "Can not initialize the default wsdl from {0}", "file:/Users/devuser/Documents/workspace/juratax/juratax-upload-ws-client/src/main/resources/wsdl/Dispatcher-singleWsdl.wsdl");
        }
        // Assigned once after the try so the blank final field is definitely assigned on both the
        // success path and the logged-failure path.
        WSDL_LOCATION = url;
    }

    public Dispatcher_Service(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public Dispatcher_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public Dispatcher_Service() {
        super(WSDL_LOCATION, SERVICE);
    }
    

    /**
     * 
     * @return
     *     returns Dispatcher
     */
    @WebEndpoint(name = "WSHttpBinding_Dispatcher")
    public Dispatcher getWSHttpBindingDispatcher() {
        return super.getPort(WSHttpBindingDispatcher, Dispatcher.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns Dispatcher
     */
    @WebEndpoint(name = "WSHttpBinding_Dispatcher")
    public Dispatcher getWSHttpBindingDispatcher(WebServiceFeature... features) {
        return super.getPort(WSHttpBindingDispatcher, Dispatcher.class, features);
    }

	public Dispatcher_Service(WebServiceFeature... features) {
		super(WSDL_LOCATION, SERVICE, features);
	}

	/**
	 * Uses the given WSDL but always the fixed SERVICE name.
	 */
	public Dispatcher_Service(URL wsdlLocation, WebServiceFeature... features) {
		super(wsdlLocation, SERVICE, features);
	}

	public Dispatcher_Service(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
		super(wsdlLocation, serviceName, features);
	}

}
