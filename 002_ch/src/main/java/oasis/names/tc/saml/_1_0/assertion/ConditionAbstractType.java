/*
 * Abstract JAXB base for SAML 1.0 conditions. XmlSeeAlso registers its two subclasses so JAXB can
 * bind them wherever this base type appears.
 */
package oasis.names.tc.saml._1_0.assertion;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConditionAbstractType")
@XmlSeeAlso({
    AudienceRestrictionConditionType.class,
    DoNotCacheConditionType.class
})
public abstract class ConditionAbstractType
    implements Serializable
{

    private final static long serialVersionUID = 1L;
}
