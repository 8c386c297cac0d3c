/*
 * JAXB registry that wraps the four fault detail types as global elements of the ExceptionInfo
 * namespace, so a fault object can be marshalled as a named root element. Each factory method
 * pairs one constant QName with its class.
 */
package ch.fendenix.stvbe.common.transfer.failure;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Element-Deklarationen der Fehler-Details (Schema ExceptionInfo).
 */
@XmlRegistry
public class ObjectFactory {

	private static final String NS = "http://sv.fin.be.ch/schemas/base/20070131/ExceptionInfo";

	private final static QName _BusinessFault_QNAME = new QName(NS, "BusinessFault");
	private final static QName _InvalidArgumentsFault_QNAME = new QName(NS, "InvalidArgumentsFault");
	private final static QName _InfrastructureFault_QNAME = new QName(NS, "InfrastructureFault");
	private final static QName _PermissionDeniedFault_QNAME = new QName(NS, "PermissionDeniedFault");

	public ObjectFactory() {
	}

	@XmlElementDecl(namespace = NS, name = "BusinessFault")
	public JAXBElement<BusinessFault> createBusinessFault(BusinessFault value) {
		// The null scope makes the element global rather than local to another type.
		return new JAXBElement<BusinessFault>(_BusinessFault_QNAME, BusinessFault.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "InvalidArgumentsFault")
	public JAXBElement<InvalidArgumentsFault> createInvalidArgumentsFault(InvalidArgumentsFault value) {
		return new JAXBElement<InvalidArgumentsFault>(_InvalidArgumentsFault_QNAME, InvalidArgumentsFault.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "InfrastructureFault")
	public JAXBElement<InfrastructureFault> createInfrastructureFault(InfrastructureFault value) {
		return new JAXBElement<InfrastructureFault>(_InfrastructureFault_QNAME, InfrastructureFault.class, null, value);
	}

	@XmlElementDecl(namespace = NS, name = "PermissionDeniedFault")
	public JAXBElement<PermissionDeniedFault> createPermissionDeniedFault(PermissionDeniedFault value) {
		return new JAXBElement<PermissionDeniedFault>(_PermissionDeniedFault_QNAME, PermissionDeniedFault.class, null, value);
	}
}
