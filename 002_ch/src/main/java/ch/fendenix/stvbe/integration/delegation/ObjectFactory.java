package ch.fendenix.stvbe.integration.delegation;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB uses this registry to find the classes and root elements of the package.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Only these two types get root element names; the other types appear only nested inside them.
     */
    private static final QName _CreateDelegation_QNAME = new QName("http://sv.fin.be.ch/schemas/base/20111125/DelegationService", "CreateDelegation");
    private static final QName _CreateDelegationResponse_QNAME = new QName("http://sv.fin.be.ch/schemas/base/20111125/DelegationService", "CreateDelegationResponse");

    public ObjectFactory() {
    }

    /**
     * Create a new Description
     *
     */
    public Description createDescription() {
        return new Description();
    }

    /**
     * Create a new CreateDelegation
     * @return the new CreateDelegation object
     */
    public CreateDelegation createCreateDelegation() {
        return new CreateDelegation();
    }

    /**
     * Create a new CreateDelegationResponse
     *
     */
    public CreateDelegationResponse createCreateDelegationResponse() {
        return new CreateDelegationResponse();
    }

    /**
     * Create a new DelegationClaim
     *
     */
    public DelegationClaim createDelegationClaim() {
        return new DelegationClaim();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreateDelegation }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://sv.fin.be.ch/schemas/base/20111125/DelegationService", name = "CreateDelegation")
    public JAXBElement<CreateDelegation> createCreateDelegation(CreateDelegation value) {
        // A null scope makes this a global element; value may be null.
        return new JAXBElement<CreateDelegation>(_CreateDelegation_QNAME, CreateDelegation.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CreateDelegationResponse }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "http://sv.fin.be.ch/schemas/base/20111125/DelegationService", name = "CreateDelegationResponse")
    public JAXBElement<CreateDelegationResponse> createCreateDelegationResponse(CreateDelegationResponse value) {
        // Wraps the reply under its qualified root name, in the same way as the request.
        return new JAXBElement<CreateDelegationResponse>(_CreateDelegationResponse_QNAME, CreateDelegationResponse.class, null, value);
    }

}
