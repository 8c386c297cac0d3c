/*
 * Stand-in for the BELOGIN delegation service (DelegationService, operation CreateDelegation),
 * which cannot be had here. It answers the document/literal SOAP 1.1 calls of 002_ch's
 * DelegationServicePortType on http://localhost:<port>/delegation/DelegationService: the caller
 * (assigner) is the subject of the signed SAML assertion in the wsse:Security header; a valid
 * request is granted and kept in memory, and the same delegation asked for again gets the same
 * UUID. Request values are read by element local name. Faults: PermissionDeniedFault without a (valid) assertion, InvalidArgumentsFault for a
 * missing claim or assignee or a period that ends before it starts.
 */
package ch.fendenix.stubs.delegation;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAuthenticationStatement;
import org.opensaml.SAMLException;
import org.opensaml.XML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DelegationStandIn {

	static final String NS = "http://sv.fin.be.ch/schemas/base/20111125/DelegationService";
	static final String NS_FAULT = "http://sv.fin.be.ch/schemas/base/20070131/ExceptionInfo";
	static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	private final HttpServer server;
	/** granted delegations: assigner, assignee, claims, period and delegable flag to UUID */
	private final Map<String, String> delegations = new LinkedHashMap<>();

	public DelegationStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/delegation/DelegationService", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 && !args[0].isEmpty() ? Integer.parseInt(args[0]) : 8091;
		System.out.println("Delegation stand-in listening at " + new DelegationStandIn(port).getServiceUrl());
	}

	public String getServiceUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/delegation/DelegationService";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Document answer;
		int status = 200;
		try (InputStream in = exchange.getRequestBody()) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document request = dbf.newDocumentBuilder().parse(in);
			answer = createDelegation(request);
		} catch (DelegationFault e) {
			answer = e.toSoapFault();
			status = 500;
		} catch (Exception e) {
			answer = new DelegationFault("InfrastructureFault", e.toString(), null).toSoapFault();
			status = 500;
		}
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(answer), new StreamResult(bytes));
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(status, bytes.size());
			try (OutputStream out = exchange.getResponseBody()) {
				bytes.writeTo(out);
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private synchronized Document createDelegation(Document request) throws Exception {
		String assigner = assigner(request);
		Element create = child(request.getDocumentElement(), NS, "CreateDelegation");
		Element delegationClaim = create == null ? null : child(create, NS, "DelegationClaim");
		NodeList claims = delegationClaim == null ? null : delegationClaim.getElementsByTagNameNS("*", "Claim");
		if (claims == null || claims.getLength() == 0) {
			throw new DelegationFault("InvalidArgumentsFault", "Keine Delegation angegeben", "DelegationClaim");
		}
		Element assignee = child(create, NS, "Assignee");
		if (assignee == null) {
			throw new DelegationFault("InvalidArgumentsFault", "Kein Bevollmaechtigter angegeben", "Assignee");
		}
		String validFrom = text(create, "ValidFrom");
		String validTo = text(create, "ValidTo");
		if (validFrom == null || validTo == null || validTo.compareTo(validFrom) < 0) {
			throw new DelegationFault("InvalidArgumentsFault", "Ungueltiger Zeitraum " + validFrom + " - " + validTo, "ValidTo");
		}
		StringBuilder key = new StringBuilder(assigner).append('|').append(claimKey(assignee));
		for (int i = 0; i < claims.getLength(); i++) {
			key.append('|').append(claimKey((Element) claims.item(i)));
		}
		key.append('|').append(validFrom).append('|').append(validTo).append('|').append(text(create, "Delegable"));
		String uuid = delegations.computeIfAbsent(key.toString(), k -> UUID.randomUUID().toString());

		Document answer = envelope();
		Element response = (Element) answer.getElementsByTagNameNS(NS_SOAP, "Body").item(0)
				.appendChild(answer.createElementNS(NS, "CreateDelegationResponse"));
		response.appendChild(answer.createElementNS(NS, "delegationUUID")).setTextContent(uuid);
		return answer;
	}

	/** the subject of the signed assertion in the wsse:Security header */
	private static String assigner(Document request) throws DelegationFault {
		NodeList assertions = request.getElementsByTagNameNS(XML.SAML_NS, "Assertion");
		if (assertions.getLength() == 0) {
			throw new DelegationFault("PermissionDeniedFault", "Keine SAML Assertion", null);
		}
		try {
			SAMLAssertion assertion = new SAMLAssertion((Element) assertions.item(0));
			if (!assertion.isSigned()) {
				throw new DelegationFault("PermissionDeniedFault", "SAML Assertion nicht signiert", null);
			}
			assertion.verify();
			for (java.util.Iterator<?> it = assertion.getStatements(); it.hasNext();) {
				Object statement = it.next();
				if (statement instanceof SAMLAuthenticationStatement) {
					return ((SAMLAuthenticationStatement) statement).getSubject().getNameIdentifier().getName();
				}
			}
		} catch (SAMLException e) {
			throw new DelegationFault("PermissionDeniedFault", "SAML Assertion ungueltig: " + e.getMessage(), null);
		}
		throw new DelegationFault("PermissionDeniedFault", "SAML Assertion ohne Benutzer", null);
	}

	private static String claimKey(Element claim) {
		StringBuilder key = new StringBuilder(claim.getAttribute("domainname")).append('#').append(claim.getAttribute("localname"));
		NodeList values = claim.getElementsByTagNameNS("*", "ClaimValueSimple");
		for (int i = 0; i < values.getLength(); i++) {
			key.append('=').append(values.item(i).getTextContent().trim());
		}
		return key.toString();
	}

	private static Element child(Element parent, String ns, String name) {
		NodeList nodes = parent.getElementsByTagNameNS("*", name);
		return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
	}

	private static String text(Element parent, String name) {
		Element el = child(parent, NS, name);
		return el == null ? null : el.getTextContent().trim();
	}

	static Document envelope() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element env = (Element) doc.appendChild(doc.createElementNS(NS_SOAP, "soapenv:Envelope"));
			env.appendChild(doc.createElementNS(NS_SOAP, "soapenv:Body"));
			return doc;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** a SOAP fault whose detail is the ExceptionInfo fault element */
	static class DelegationFault extends Exception {
		private static final long serialVersionUID = 1L;
		private final String faultName;
		private final String argumentName;

		DelegationFault(String faultName, String message, String argumentName) {
			super(message);
			this.faultName = faultName;
			this.argumentName = argumentName;
		}

		Document toSoapFault() {
			Document doc = envelope();
			Element fault = (Element) doc.getElementsByTagNameNS(NS_SOAP, "Body").item(0)
					.appendChild(doc.createElementNS(NS_SOAP, "soapenv:Fault"));
			fault.appendChild(doc.createElement("faultcode"))
					.setTextContent("InfrastructureFault".equals(faultName) ? "soapenv:Server" : "soapenv:Client");
			fault.appendChild(doc.createElement("faultstring")).setTextContent(getMessage());
			Element info = (Element) fault.appendChild(doc.createElement("detail"))
					.appendChild(doc.createElementNS(NS_FAULT, "exc:" + faultName));
			info.appendChild(doc.createElementNS(NS_FAULT, "exc:UserMessage")).setTextContent(getMessage());
			if (argumentName != null) {
				info.appendChild(doc.createElementNS(NS_FAULT, "exc:ArgumentName")).setTextContent(argumentName);
			}
			return doc;
		}
	}
}
