package ch.fendenix.stvbe.integration.delegation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field-bound like CreateDelegation; the reply holds only the identifier of the new delegation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreateDelegationResponse", propOrder = {"delegationUUID"})
public class CreateDelegationResponse implements Serializable {
	private static final long serialVersionUID = 1L;

    // Without a name, the element is written as delegationUUID in the package namespace.
    @XmlElement(required = true)
    protected String delegationUUID;

    /**
     * Gets the value of the delegationUUID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDelegationUUID() {
        return delegationUUID;
    }

    /**
     * Sets the value of the delegationUUID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDelegationUUID(String value) {
        this.delegationUUID = value;
    }

}
