package ch.fendenix.stvbe.integration.delegation;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Namespace shared with DelegationClaim; propOrder fixes Groupname before Detailname.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Description", namespace = "http://sv.fin.be.ch/schemas/base/20111125/DelegationClaim", propOrder = {"groupname", "detailname"})
public class Description implements Serializable {
	private static final long serialVersionUID = 1L;

    @XmlElement(name = "Groupname", required = true)
    protected String groupname;
    @XmlElement(name = "Detailname", required = true)
    protected String detailname;
    // CollapsedStringAdapter trims the text and reduces inner whitespace to single spaces before
    // it is stored as an xs:language value.
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "language")
    protected String language;
    // A primitive, so it always has a value and is always written; a missing attribute reads as
    // false.
    @XmlAttribute(required = true)
    protected boolean defaultValue;

    /**
     * Gets the value of the groupname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGroupname() {
        return groupname;
    }

    /**
     * Sets the value of the groupname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGroupname(String value) {
        this.groupname = value;
    }

    /**
     * Gets the value of the detailname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDetailname() {
        return detailname;
    }

    /**
     * Sets the value of the detailname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDetailname(String value) {
        this.detailname = value;
    }

    /**
     * Gets the value of the language property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLanguage(String value) {
        this.language = value;
    }

    /**
     * Gets the value of the defaultValue property.
     * 
     */
    public boolean isDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets the value of the defaultValue property.
     * 
     */
    public void setDefaultValue(boolean value) {
        this.defaultValue = value;
    }

}
