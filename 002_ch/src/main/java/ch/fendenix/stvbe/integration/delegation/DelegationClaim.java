package ch.fendenix.stvbe.integration.delegation;

import ch.fenvolix.ste.schemas.claims.claim.Claim;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This type lives in its own DelegationClaim namespace, unlike the DelegationService namespace set
 * for the package.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DelegationClaim", namespace = "http://sv.fin.be.ch/schemas/base/20111125/DelegationClaim", propOrder = {"claim", "description"})
public class DelegationClaim implements Serializable {
	private static final long serialVersionUID = 1L;

    // Repeated Claim elements map to this list; it stays null until read or unmarshalled.
    @XmlElement(name = "Claim", required = true)
    protected List<Claim> claim;
    @XmlElement(name = "Description", required = true)
    protected List<Description> description;
    // Optional attribute, so it may be null.
    @XmlAttribute
    protected String parent;

    /**
     * Gets the value of the claim property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the claim property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getClaim().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Claim }
     * 
     * 
     */
    public List<Claim> getClaim() {
        // Created lazily so callers never get null; an empty list writes no Claim elements.
        if (claim == null) {
            claim = new ArrayList<Claim>();
        }
        return this.claim;
    }

    /**
     * Gets the value of the description property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the description property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDescription().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Description }
     * 
     * 
     */
    public List<Description> getDescription() {
        // Same lazy creation as the claim list, so an empty list still writes no Description
        // element.
        if (description == null) {
            description = new ArrayList<Description>();
        }
        return this.description;
    }

    /**
     * Gets the value of the parent property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getParent() {
        return parent;
    }

    /**
     * Sets the value of the parent property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setParent(String value) {
        this.parent = value;
    }

}
