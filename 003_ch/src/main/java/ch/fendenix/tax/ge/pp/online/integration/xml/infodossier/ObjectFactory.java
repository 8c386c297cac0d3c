/*
 * JAXB registry for the info-dossier package, supplying new instances of its root, business-case
 * and property-set types so a JAXBContext on this package can bind them.
 */
package ch.fendenix.tax.ge.pp.online.integration.xml.infodossier;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory{

	public DataExchange createDataExchange() {
		return new DataExchange();
	}

	public BusinessCaseElement createBusinessCaseElement() {
		return new BusinessCaseElement();
	}

	public PropertySetElement.Property createPropertySetElementProperty() {
		return new PropertySetElement.Property();
	}

	public PropertySetElement createPropertySetElement() {
		return new PropertySetElement();
	}

}
