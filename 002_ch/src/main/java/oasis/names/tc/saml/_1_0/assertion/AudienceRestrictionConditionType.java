/*
 * JAXB form of a SAML 1.0 audience restriction condition: a subtype of ConditionAbstractType
 * holding a list of Audience URI strings.
 */
package oasis.names.tc.saml._1_0.assertion;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for AudienceRestrictionConditionType: the audiences (URIs) an assertion is meant for.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AudienceRestrictionConditionType", propOrder = {
    "audience"
})
public class AudienceRestrictionConditionType extends ConditionAbstractType {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "Audience", required = true)
    @XmlSchemaType(name = "anyURI")
    protected List<String> audience;

    // Creates the list on first use and returns it live, so audiences are added through it. An
    // empty list writes no Audience element.
    public List<String> getAudience() {
        if (audience == null) {
            audience = new ArrayList<String>();
        }
        return this.audience;
    }

}
