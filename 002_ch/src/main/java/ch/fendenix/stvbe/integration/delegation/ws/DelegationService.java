/*
 * Client-side JAX-WS entry point for the delegation web service. It resolves a WSDL location and
 * the qualified service name, and hands out proxies for its single port. A caller builds an
 * instance with one of the constructors, then calls getDelegationServicePort to get a
 * DelegationServicePortType whose createDelegation call travels over SOAP.
 */
package ch.fendenix.stvbe.integration.delegation.ws;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(
		name = "DelegationService",
		targetNamespace = "http://sv.fin.be.ch/schemas/base/20111125/DelegationService",
		wsdlLocation = "file:/a5r/a5rt/bambooagent2/xml-data/build-dir/BELOGIN-DELEGATIONINTEGRATION/src/main/resources/wsdl/DelegationService.wsdl")
public class DelegationService extends Service {

	/**
	 * Set once by the static block below. It is null when the fixed file URL fails to parse, and
	 * in that case the no-argument constructor passes null on to Service.
	 */
	public final static URL WSDL_LOCATION;

	public final static QName SERVICE = new QName("http://sv.fin.be.ch/schemas/base/20111125/DelegationService", "DelegationService");
	/**
	 * Port name that getPort uses to pick the endpoint; it shares the namespace of SERVICE.
	 */
	public final static QName DelegationServicePort = new QName("http://sv.fin.be.ch/schemas/base/20111125/DelegationService", "DelegationServicePort");
	static {
		URL url = null;
		try {
			url = new URL("file:/a5r/a5rt/bambooagent2/xml-data/build-dir/BELOGIN-DELEGATIONINTEGRATION/src/main/resources/wsdl/DelegationService.wsdl");
		} catch (MalformedURLException e) {
			// The error is only printed, not rethrown, so class loading still succeeds.
			System.err.println("Can not initialize the default wsdl from file:/a5r/a5rt/bambooagent2/xml-data/build-dir/BELOGIN-DELEGATIONINTEGRATION/src/main/resources/wsdl/DelegationService.wsdl");
		}
		WSDL_LOCATION = url;
	}

	public DelegationService(URL wsdlLocation) {
		super(wsdlLocation, SERVICE);
	}

	public DelegationService(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	public DelegationService() {
		super(WSDL_LOCATION, SERVICE);
	}
    
    /**
     * 
     * @return
     *     returns DelegationServicePortType
     */
    @WebEndpoint(name = "DelegationServicePort")
    public DelegationServicePortType getDelegationServicePort() {
        // Binds the port QName to the interface, so calls on the returned proxy's methods become
        // SOAP calls.
        return super.getPort(DelegationServicePort, DelegationServicePortType.class);
    }
    
    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns DelegationServicePortType
     */
    @WebEndpoint(name = "DelegationServicePort")
    public DelegationServicePortType getDelegationServicePort(WebServiceFeature... features) {
        return super.getPort(DelegationServicePort, DelegationServicePortType.class, features);
    }

}
