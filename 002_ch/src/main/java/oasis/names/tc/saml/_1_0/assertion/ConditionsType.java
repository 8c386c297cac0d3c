package oasis.names.tc.saml._1_0.assertion;

import ch.fendenix.stvbe.common.jaxb.TimestampAdapter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConditionsType", propOrder = {
    "audienceRestrictionConditionOrDoNotCacheConditionOrCondition"
})
public class ConditionsType
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    // Each element name maps to a subtype. Any other ConditionAbstractType instance is written as
    // a Condition element, so the order of these mappings matters for dispatch.
    @XmlElements({
        @XmlElement(name = "AudienceRestrictionCondition", type = AudienceRestrictionConditionType.class),
        @XmlElement(name = "DoNotCacheCondition", type = DoNotCacheConditionType.class),
        @XmlElement(name = "Condition")
    })
    protected List<ConditionAbstractType> audienceRestrictionConditionOrDoNotCacheConditionOrCondition;
    // Both time bounds are optional attributes and may be null. TimestampAdapter converts between
    // xs:dateTime and Timestamp.
    @XmlAttribute(name = "NotBefore")
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    @XmlSchemaType(name = "dateTime")
    protected Timestamp notBefore;
    // The bound is exclusive, as the name says: a time equal to this value is already outside the
    // validity window.
    @XmlAttribute(name = "NotOnOrAfter")
    @XmlJavaTypeAdapter(TimestampAdapter.class)
    @XmlSchemaType(name = "dateTime")
    protected Timestamp notOnOrAfter;

    /**
     * Gets the value of the audienceRestrictionConditionOrDoNotCacheConditionOrCondition property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the audienceRestrictionConditionOrDoNotCacheConditionOrCondition property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAudienceRestrictionConditionOrDoNotCacheConditionOrCondition().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AudienceRestrictionConditionType }
     * {@link DoNotCacheConditionType }
     * {@link ConditionAbstractType }
     * 
     * 
     */
    public List<ConditionAbstractType> getAudienceRestrictionConditionOrDoNotCacheConditionOrCondition() {
        // The list is created lazily, so this getter never returns null, even if the element was
        // absent on unmarshal.
        if (audienceRestrictionConditionOrDoNotCacheConditionOrCondition == null) {
            audienceRestrictionConditionOrDoNotCacheConditionOrCondition = new ArrayList<ConditionAbstractType>();
        }
        return this.audienceRestrictionConditionOrDoNotCacheConditionOrCondition;
    }

    /**
     * Gets the value of the notBefore property.
     * 
     */
    public Timestamp getNotBefore() {
        return notBefore;
    }

    /**
     * Sets the value of the notBefore property.
     * 
     */
    public void setNotBefore(Timestamp value) {
        this.notBefore = value;
    }

    /**
     * Gets the value of the notOnOrAfter property.
     * 
     */
    public Timestamp getNotOnOrAfter() {
        return notOnOrAfter;
    }

    /**
     * Sets the value of the notOnOrAfter property.
     * 
     */
    public void setNotOnOrAfter(Timestamp value) {
        this.notOnOrAfter = value;
    }

}
