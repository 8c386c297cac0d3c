/*
 * Binds a Ping request to an XML root element that carries no child elements or data.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access and no fields declared, the element always marshals empty.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Ping")
public class Ping {


}
