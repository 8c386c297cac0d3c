/*
 * JAXB binding of the Claim element with field access: the simple and structured values map to
 * child elements, always written in the order ClaimValueSimple then ClaimValue, while type,
 * localname and domainname map to attributes. The schema marks domainname and localname as
 * required, but the setters accept any value including null; a Claim may thus hold both values,
 * one or neither.
 */
package ch.fenvolix.ste.schemas.claims.claim;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Ein Claim: Domain- und Localname (zusammen der Schluessel), optional ein Typ, und entweder ein
 * einfacher Wert (ClaimValueSimple) oder ein strukturierter Wert (ClaimValue).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Claim", propOrder = {"claimValueSimple", "claimValue"})
public class Claim implements Serializable {
	private static final long serialVersionUID = 1L;

    // A plain string value, for claims whose value needs no structure.
    @XmlElement(name = "ClaimValueSimple")
    protected String claimValueSimple;
    // A structured value; its child elements are kept as DOM elements.
    @XmlElement(name = "ClaimValue")
    protected ClaimValue claimValue;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "localname", required = true)
    protected String localname;
    @XmlAttribute(name = "domainname", required = true)
    protected String domainname;

    public String getClaimValueSimple() {
        return claimValueSimple;
    }

    public void setClaimValueSimple(String value) {
        this.claimValueSimple = value;
    }

    public ClaimValue getClaimValue() {
        return claimValue;
    }

    public void setClaimValue(ClaimValue value) {
        this.claimValue = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getLocalname() {
        return localname;
    }

    public void setLocalname(String value) {
        this.localname = value;
    }

    public String getDomainname() {
        return domainname;
    }

    public void setDomainname(String value) {
        this.domainname = value;
    }
}
