package oasis.names.tc.saml._1_0.assertion;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for SubjectStatementAbstractType (abstract base of the SAML statements about a
 * subject). Its Subject element is not bound: nothing here reads it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubjectStatementAbstractType")
@XmlSeeAlso({
    // Lets JAXB know the concrete subclass, so a context built on this abstract type can also bind
    // attribute statements.
    AttributeStatementType.class
})
public abstract class SubjectStatementAbstractType implements Serializable {

    private static final long serialVersionUID = 1L;

}
