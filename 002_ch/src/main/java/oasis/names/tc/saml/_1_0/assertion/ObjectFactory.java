/*
 * Wraps instances of the SAML 1.0 assertion types in JAXBElement objects carrying their global
 * element names. This lets types with no XmlRootElement be marshalled as elements. It has no
 * no-argument creators; callers construct the types directly.
 */
package oasis.names.tc.saml._1_0.assertion;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Element declarations of the SAML 1.0 assertion schema for the types of this package.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * One namespace constant feeds both the QNames and the XmlElementDecl annotations, so the two
     * cannot drift apart.
     */
    private final static String NS = "urn:oasis:names:tc:SAML:1.0:assertion";
    private final static QName _Conditions_QNAME = new QName(NS, "Conditions");
    private final static QName _AudienceRestrictionCondition_QNAME = new QName(NS, "AudienceRestrictionCondition");
    private final static QName _DoNotCacheCondition_QNAME = new QName(NS, "DoNotCacheCondition");
    private final static QName _AttributeStatement_QNAME = new QName(NS, "AttributeStatement");
    private final static QName _Attribute_QNAME = new QName(NS, "Attribute");

    /**
     * Stateless; JAXB can instantiate it through this constructor when it reads the registry's
     * element declarations.
     */
    public ObjectFactory() {
    }

    @XmlElementDecl(namespace = NS, name = "Conditions")
    public JAXBElement<ConditionsType> createConditions(ConditionsType value) {
        return new JAXBElement<ConditionsType>(_Conditions_QNAME, ConditionsType.class, null, value);
    }

    /**
     * Each factory passes a null scope, which makes the element global, and keeps the given value
     * by reference.
     */
    @XmlElementDecl(namespace = NS, name = "AudienceRestrictionCondition")
    public JAXBElement<AudienceRestrictionConditionType> createAudienceRestrictionCondition(AudienceRestrictionConditionType value) {
        return new JAXBElement<AudienceRestrictionConditionType>(_AudienceRestrictionCondition_QNAME, AudienceRestrictionConditionType.class, null, value);
    }

    @XmlElementDecl(namespace = NS, name = "DoNotCacheCondition")
    public JAXBElement<DoNotCacheConditionType> createDoNotCacheCondition(DoNotCacheConditionType value) {
        return new JAXBElement<DoNotCacheConditionType>(_DoNotCacheCondition_QNAME, DoNotCacheConditionType.class, null, value);
    }

    @XmlElementDecl(namespace = NS, name = "AttributeStatement")
    public JAXBElement<AttributeStatementType> createAttributeStatement(AttributeStatementType value) {
        return new JAXBElement<AttributeStatementType>(_AttributeStatement_QNAME, AttributeStatementType.class, null, value);
    }

    @XmlElementDecl(namespace = NS, name = "Attribute")
    public JAXBElement<AttributeType> createAttribute(AttributeType value) {
        return new JAXBElement<AttributeType>(_Attribute_QNAME, AttributeType.class, null, value);
    }

}
