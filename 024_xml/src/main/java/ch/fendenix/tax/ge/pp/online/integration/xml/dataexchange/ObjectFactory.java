package ch.fendenix.tax.ge.pp.online.integration.xml.dataexchange;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This is the registry for the dataexchange package. Its nested types need their own factory
 * methods so JAXB can create them.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package:
	 * ch.fendenix.tax.ge.pp.online.integration.xml.dataexchange
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link EnclosingElement }
	 */
	public EnclosingElement createEnclosingElement() {
		return new EnclosingElement();
	}

	/**
	 * Create an instance of {@link DataExchange }
	 */
	public DataExchange createDataExchange() {
		return new DataExchange();
	}

	/**
	 * Create an instance of {@link PropertySetElement }
	 */
	public PropertySetElement createPropertySetElement() {
		return new PropertySetElement();
	}

	/**
	 * Create an instance of {@link ControlElement }
	 */
	public ControlElement createControlElement() {
		return new ControlElement();
	}

	/**
	 * Create an instance of {@link BusinessCaseElement }
	 */
	public BusinessCaseElement createBusinessCaseElement() {
		return new BusinessCaseElement();
	}

	/**
	 * Create an instance of {@link EnclosingElement.Document.Content }
	 */
	public EnclosingElement.Document.Content createEnclosingElementDocumentContent() {
		// Content is nested two levels deep, inside Document, which is itself inside
		// EnclosingElement. The factory method name spells out that full path.
		return new EnclosingElement.Document.Content();
	}

	/**
	 * Create an instance of {@link DataExchange.Datas }
	 */
	public DataExchange.Datas createDataExchangeDatas() {
		// Datas is nested inside DataExchange and is created separately from its outer class.
		return new DataExchange.Datas();
	}

	/**
	 * Create an instance of {@link PropertySetElement.Property }
	 */
	public PropertySetElement.Property createPropertySetElementProperty() {
		// Property is nested inside PropertySetElement. This type belongs to the dataexchange
		// package and not to infodossier.
		return new PropertySetElement.Property();
	}

	/**
	 * Create an instance of {@link EnclosingElement.Document }
	 */
	public EnclosingElement.Document createEnclosingElementDocument() {
		return new EnclosingElement.Document();
	}

}
