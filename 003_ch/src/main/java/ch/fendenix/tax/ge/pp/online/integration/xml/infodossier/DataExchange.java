/*
 * Root data-exchange element of the info-dossier format. Unlike the dataexchange root, it holds a
 * single business-case child and a version attribute, with no query, control or data blocks.
 */
package ch.fendenix.tax.ge.pp.online.integration.xml.infodossier;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "data-exchange_element", propOrder = {"businessCase"})
@XmlRootElement(name = "data-exchange")
public class DataExchange{

	@XmlElement(name = "business-case", required = true)
	protected BusinessCaseElement businessCase;

	// Both packages declare a root named "data-exchange", so the class produced depends on which
	// package's JAXBContext does the unmarshalling.
	@XmlAttribute(name = "version", required = true)
	protected String version;

	public BusinessCaseElement getBusinessCase() {
		return businessCase;
	}

	public void setBusinessCase(BusinessCaseElement value) {
		this.businessCase = value;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
	}
}
