/*
 * JAXB registry for the data-exchange package. A JAXBContext built on this package locates the
 * bound classes through these create methods, and each method returns a new instance. Nested types
 * get their own methods, named after their enclosing path, such as Document and its Content.
 */
package ch.fendenix.tax.ge.pp.online.integration.xml.dataexchange;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory{

	public PropertySetElement.Property createPropertySetElementProperty() {
		return new PropertySetElement.Property();
	}

	public EnclosingElement.Document createEnclosingElementDocument() {
		return new EnclosingElement.Document();
	}

	public ControlElement createControlElement(){
		return new ControlElement();
	}

	public PropertySetElement createPropertySetElement() {
		return new PropertySetElement();
	}

	public EnclosingElement createEnclosingElement() {
		return new EnclosingElement();
	}

	public DataExchange createDataExchange(){
		return new DataExchange();
	}

	public EnclosingElement.Document.Content createEnclosingElementDocumentContent() {
		return new EnclosingElement.Document.Content();
	}

	public DataExchange.Datas createDataExchangeDatas(){
		return new DataExchange.Datas();
	}

	public BusinessCaseElement createBusinessCaseElement() {
		return new BusinessCaseElement();
	}

}
