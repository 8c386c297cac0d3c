/*
 * Serializable JAXB form of a SAML 1.0 attribute. The name and namespace go out as XML attributes,
 * and the values as repeated AttributeValue elements.
 */
package oasis.names.tc.saml._1_0.assertion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for AttributeType: a named attribute (AttributeName, AttributeNamespace) with its
 * AttributeValue elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeType", propOrder = {
    "attributeValue"
})
public class AttributeType implements Serializable {

    private static final long serialVersionUID = 1L;

    // Typed as Object. getAttributeValue creates the list on first access and returns it live, and
    // there is no setter.
    @XmlElement(name = "AttributeValue", required = true)
    protected List<Object> attributeValue;
    // The required flag only describes the schema. The setter accepts null, and a null name is
    // left out when marshalling.
    @XmlAttribute(name = "AttributeName", required = true)
    protected String attributeName;
    @XmlAttribute(name = "AttributeNamespace", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String attributeNamespace;

    public List<Object> getAttributeValue() {
        if (attributeValue == null) {
            attributeValue = new ArrayList<Object>();
        }
        return this.attributeValue;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String value) {
        this.attributeName = value;
    }

    public String getAttributeNamespace() {
        return attributeNamespace;
    }

    public void setAttributeNamespace(String value) {
        this.attributeNamespace = value;
    }

}
