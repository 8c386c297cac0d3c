/*
 * JAXB binding for the SAML 1.0 DoNotCacheCondition. It adds no fields to ConditionAbstractType,
 * so only the element itself is written or read.
 */
package oasis.names.tc.saml._1_0.assertion;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DoNotCacheConditionType")
public class DoNotCacheConditionType
    extends ConditionAbstractType
    implements Serializable
{

    private final static long serialVersionUID = 1L;

}
