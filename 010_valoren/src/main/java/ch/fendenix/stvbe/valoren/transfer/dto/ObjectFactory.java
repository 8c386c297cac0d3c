/*
 * JAXB registry for the ICTax adapter's messages: GetValoren and SucheValoren and their responses.
 * Each is wrapped under a fixed QName in the adapter namespace so that it can be sent as a root
 * element.
 */
package ch.fendenix.stvbe.valoren.transfer.dto;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Element-Deklarationen der Nachrichten des ICTax-Adapters (ictaxAdapter.wsdl).
 */
@XmlRegistry
public class ObjectFactory {

	private static final String NS = "http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter";

	private final static QName _GetValoren_QNAME = new QName(NS, "GetValoren");
	private final static QName _GetValorenResponse_QNAME = new QName(NS, "GetValorenResponse");
	private final static QName _SucheValoren_QNAME = new QName(NS, "SucheValoren");
	private final static QName _SucheValorenResponse_QNAME = new QName(NS, "SucheValorenResponse");

	public ObjectFactory() {
	}

	@XmlElementDecl(namespace = NS, name = "GetValoren")
	public JAXBElement<GetValoren> createGetValoren(GetValoren value) {
		// A null scope declares a global element, and the value object is wrapped as is.
		return new JAXBElement<GetValoren>(_GetValoren_QNAME, GetValoren.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "GetValorenResponse")
	public JAXBElement<GetValorenResponse> createGetValorenResponse(GetValorenResponse value) {
		return new JAXBElement<GetValorenResponse>(_GetValorenResponse_QNAME, GetValorenResponse.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "SucheValoren")
	public JAXBElement<SucheValoren> createSucheValoren(SucheValoren value) {
		return new JAXBElement<SucheValoren>(_SucheValoren_QNAME, SucheValoren.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "SucheValorenResponse")
	public JAXBElement<SucheValorenResponse> createSucheValorenResponse(SucheValorenResponse value) {
		return new JAXBElement<SucheValorenResponse>(_SucheValorenResponse_QNAME, SucheValorenResponse.class, null, value);
	}

}
