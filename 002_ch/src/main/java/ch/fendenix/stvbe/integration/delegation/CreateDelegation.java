package ch.fendenix.stvbe.integration.delegation;

import ch.fenvolix.ste.schemas.claims.claim.Claim;
import ch.fendenix.stvbe.common.jaxb.DateAdapter;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Fields are bound directly, so JAXB ignores the getters and setters; propOrder fixes the element
 * order on the wire and must name every bound element field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreateDelegation", propOrder = {"delegationClaim", "assignee", "assigner", "validFrom",
        "validTo", "delegable"})
public class CreateDelegation implements Serializable {
    // Only needed while the class is sent by Java serialization; changing a field's type breaks
    // instances serialized earlier.
    private static final long serialVersionUID = 1L;

    // The required flag is reflected in generated schema but not enforced on unmarshal, so a
    // missing element leaves this field null.
    @XmlElement(name = "DelegationClaim", required = true)
    protected DelegationClaim delegationClaim;
    @XmlElement(name = "Assignee", required = true)
    protected Claim assignee;
    // Optional, so a null assigner is simply left out of the XML.
    @XmlElement(name = "Assigner")
    protected Claim assigner;
    // type = String.class together with DateAdapter means the Date is written as a string, and
    // xs:date keeps only the calendar day, dropping the time part.
    @XmlElement(name = "ValidFrom", required = true, type = String.class)
    @XmlJavaTypeAdapter(DateAdapter.class)
    @XmlSchemaType(name = "date")
    protected Date validFrom;
    // Same day-only mapping as validFrom; the code does not check that validTo is after validFrom.
    @XmlElement(name = "ValidTo", required = true, type = String.class)
    @XmlJavaTypeAdapter(DateAdapter.class)
    @XmlSchemaType(name = "date")
    protected Date validTo;
    // A primitive cannot be null, so an absent Delegable element reads as false and false is
    // always written out.
    @XmlElement(name = "Delegable")
    protected boolean delegable;
    // Written as an attribute on the CreateDelegation element, not as a child element.
    @XmlAttribute(required = true)
    protected String localname;
    // Declared as xs:anyURI in the schema, but any string is accepted here without a check.
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "anyURI")
    protected String domainname;

    /**
     * Gets the value of the delegationClaim property.
     * 
     * @return
     *     possible object is
     *     {@link DelegationClaim }
     *     
     */
    public DelegationClaim getDelegationClaim() {
        return delegationClaim;
    }

    /**
     * Sets the value of the delegationClaim property.
     * 
     * @param value
     *     allowed object is
     *     {@link DelegationClaim }
     *     
     */
    public void setDelegationClaim(DelegationClaim value) {
        this.delegationClaim = value;
    }

    /**
     * Gets the value of the assignee property.
     * 
     * @return
     *     possible object is
     *     {@link Claim }
     *     
     */
    public Claim getAssignee() {
        return assignee;
    }

    /**
     * Sets the value of the assignee property.
     * 
     * @param value
     *     allowed object is
     *     {@link Claim }
     *     
     */
    public void setAssignee(Claim value) {
        this.assignee = value;
    }

    /**
     * Gets the value of the assigner property.
     * 
     * @return
     *     possible object is
     *     {@link Claim }
     *     
     */
    public Claim getAssigner() {
        return assigner;
    }

    /**
     * Sets the value of the assigner property.
     * 
     * @param value
     *     allowed object is
     *     {@link Claim }
     *     
     */
    public void setAssigner(Claim value) {
        this.assigner = value;
    }

    /**
     * Gets the value of the validFrom property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getValidFrom() {
        return validFrom;
    }

    /**
     * Sets the value of the validFrom property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setValidFrom(Date value) {
        this.validFrom = value;
    }

    /**
     * Gets the value of the validTo property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getValidTo() {
        return validTo;
    }

    /**
     * Sets the value of the validTo property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setValidTo(Date value) {
        this.validTo = value;
    }

    /**
     * Gets the value of the delegable property.
     * 
     */
    public boolean isDelegable() {
        return delegable;
    }

    /**
     * Sets the value of the delegable property.
     * 
     */
    public void setDelegable(boolean value) {
        this.delegable = value;
    }

    /**
     * Gets the value of the localname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocalname() {
        return localname;
    }

    /**
     * Sets the value of the localname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocalname(String value) {
        this.localname = value;
    }

    /**
     * Gets the value of the domainname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDomainname() {
        return domainname;
    }

    /**
     * Sets the value of the domainname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDomainname(String value) {
        this.domainname = value;
    }

}
