package org.w3._2000._09.xmldsig_;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry of the XML signature schema (xmldsig-core-schema.xsd). None of its types is bound
 * here: the SAML 1.0 types of this client carry no signature.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * JAXB needs a public no-argument constructor to create the registry.
     */
    public ObjectFactory() {
    }

}
