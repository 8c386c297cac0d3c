/*
 * JAXB registry that creates the claim schema types; createClaim(Claim) wraps a Claim as the root
 * element Claim in the claim namespace, which marshalling a bare Claim needs since it is no root
 * element itself.
 */
package ch.fenvolix.ste.schemas.claims.claim;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB-Factory fuer das Claim-Schema.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Claim_QNAME = new QName("http://sv.fin.be.ch/schemas/base/20111111/Claim", "Claim");

    public ObjectFactory() {
    }

    public Claim createClaim() {
        return new Claim();
    }

    public ClaimValue createClaimValue() {
        return new ClaimValue();
    }

    /**
     * No scope class is given, so the element is declared globally in the schema.
     */
    @XmlElementDecl(namespace = "http://sv.fin.be.ch/schemas/base/20111111/Claim", name = "Claim")
    public JAXBElement<Claim> createClaim(Claim value) {
        return new JAXBElement<Claim>(_Claim_QNAME, Claim.class, null, value);
    }
}
