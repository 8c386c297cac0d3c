/*
 * Builds a JAX-WS client proxy with CXF and wires in a header interceptor. On each outgoing
 * message, that interceptor asks the SAML provider and the CallContext provider for fresh content.
 * The caller's flags choose message logging, schema validation and HTTP chunking. The interceptor
 * is created once per proxy and holds the two providers for its whole lifetime.
 */
package ch.fenvolix.ste.support.cxf.client;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.headers.Header;
import org.apache.cxf.helpers.DOMUtils;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds CXF client proxies for the SOAP services: endpoint address, message logging, schema
 * validation, HTTP chunking, and the SAML assertion (WS-Security header) and CallContext header of
 * the providers on every call.
 */
public final class ProxyHelper {

	private static final String WSS_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	private static final QName SECURITY_HEADER = new QName(WSS_NS, "Security", "wsse");

	private ProxyHelper() {
	}

	/**
	 * Null providers are allowed: the interceptor is still added and simply adds no header for
	 * them.
	 */
	public static <T> T getNewProxyInstance(Class<T> portType, String serviceUrl, SAMLAssertionProvider samlProvider,
			CallContextProvider ccProvider, boolean inOutLogging, boolean schemaValidation, boolean allowChunking) {
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(portType);
		factory.setAddress(serviceUrl);
		if (inOutLogging) {
			factory.getInInterceptors().add(new LoggingInInterceptor());
			factory.getOutInterceptors().add(new LoggingOutInterceptor());
		}
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put(Message.SCHEMA_VALIDATION_ENABLED, Boolean.valueOf(schemaValidation));
		factory.setProperties(properties);
		// Added in every case, after the optional logging interceptors. CXF orders out
		// interceptors by phase, so PRE_PROTOCOL decides when it runs, not its place in the list.
		factory.getOutInterceptors().add(new HeaderOutInterceptor(samlProvider, ccProvider));
		T proxy = portType.cast(factory.create());

		// A new policy replaces the conduit's client settings, so every setting except chunking
		// takes the HTTPClientPolicy default.
		HTTPClientPolicy policy = new HTTPClientPolicy();
		policy.setAllowChunking(allowChunking);
		((HTTPConduit) ClientProxy.getClient(proxy).getConduit()).setClient(policy);
		return proxy;
	}

	/**
	 * Adds the provider's assertion in a wsse:Security header and the CallContext header.
	 */
	private static class HeaderOutInterceptor extends AbstractSoapInterceptor {

		private final SAMLAssertionProvider samlProvider;
		private final CallContextProvider ccProvider;

		HeaderOutInterceptor(SAMLAssertionProvider samlProvider, CallContextProvider ccProvider) {
			super(Phase.PRE_PROTOCOL);
			this.samlProvider = samlProvider;
			this.ccProvider = ccProvider;
		}

		@Override
		public void handleMessage(SoapMessage message) throws Fault {
			// The providers are asked on every message, so each call carries the current
			// assertion. A null provider or a null assertion sends no Security header.
			SAMLAssertion assertion = samlProvider == null ? null : samlProvider.getSAMLAssertion();
			if (assertion != null) {
				Document doc = DOMUtils.createDocument();
				Element security = doc.createElementNS(WSS_NS, "wsse:Security");
				try {
					security.appendChild(assertion.toDOM(doc));
				} catch (SAMLException e) {
					throw new Fault(e);
				}
				message.getHeaders().add(new Header(SECURITY_HEADER, security));
			}
			Element callContext = ccProvider == null ? null : ccProvider.getCallContext();
			if (callContext != null) {
				// The header's QName is taken from the element itself, so the provider decides its
				// name and namespace.
				message.getHeaders().add(
						new Header(new QName(callContext.getNamespaceURI(), callContext.getLocalName()), callContext));
			}
		}
	}
}
