package ch.fendenix.tax.ge.pp.online.integration.xml.infodossier;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This registry covers the infodossier package. Its class names repeat those in dataexchange but
 * refer to distinct types.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package:
	 * ch.fendenix.tax.ge.pp.online.integration.xml.infodossier
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link PropertySetElement.Property }
	 */
	public PropertySetElement.Property createPropertySetElementProperty() {
		// This Property is the infodossier package's own nested type.
		return new PropertySetElement.Property();
	}

	/**
	 * Create an instance of {@link DataExchange }
	 */
	public DataExchange createDataExchange() {
		return new DataExchange();
	}

	/**
	 * Create an instance of {@link BusinessCaseElement }
	 */
	public BusinessCaseElement createBusinessCaseElement() {
		return new BusinessCaseElement();
	}

	/**
	 * Create an instance of {@link PropertySetElement }
	 */
	public PropertySetElement createPropertySetElement() {
		return new PropertySetElement();
	}

}
