/*
 * JAXB-bound container for attached documents, following the XML nesting enclosing, then document,
 * then content. Each document carries a property-set, a content element holding binary data, a
 * nodeName attribute and an optional integer mode. The documents list is created lazily by its
 * getter, and callers add documents through that getter because no setter exists.
 */
package ch.fendenix.tax.ge.pp.online.integration.xml.dataexchange;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enclosing_element", propOrder = {"documents"})
public class EnclosingElement{

	@XmlElement(name = "document", required = true)
	protected List<Document> documents;

	// Returns the live list and never null, so an enclosing element with no documents yields an
	// empty list rather than null.
	public List<Document> getDocuments() {
		if (documents == null) {
			documents = new ArrayList<>();
		}
		return this.documents;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"propertySet", "content"})
	public static class Document{

		@XmlElement(name = "property-set", required = true)
		protected PropertySetElement propertySet;

		@XmlElement(required = true)
		protected Content content;

		@XmlAttribute(name = "nodeName", required = true)
		protected String nodeName;

		// Integer rather than int, so an absent mode attribute stays null and is left out when
		// writing.
		@XmlAttribute(name = "mode")
		protected Integer mode;

		public PropertySetElement getPropertySet() {
			return propertySet;
		}

		public void setPropertySet(PropertySetElement value) {
			this.propertySet = value;
		}

		public Content getContent() {
			return content;
		}

		public void setContent(Content value) {
			this.content = value;
		}

		public String getNodeName() {
			return nodeName;
		}

		public void setNodeName(String value) {
			this.nodeName = value;
		}

		public Integer getMode() {
			return mode;
		}

		public void setMode(Integer value) {
			this.mode = value;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"value"})
		public static class Content{

			// The element text maps to this byte[] as base64, so the binary payload round-trips
			// without character escaping.
			@XmlValue
			protected byte[] value;

			public byte[] getValue() {
				return value;
			}

			public void setValue(byte[] value) {
				this.value = value;
			}

		}

	}

}
