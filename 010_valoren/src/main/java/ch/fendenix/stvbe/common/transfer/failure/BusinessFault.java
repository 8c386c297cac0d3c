/*
 * JAXB-bound business fault that adds nothing to FaultBase; it gives the fault its own XML type
 * name.
 */
package ch.fendenix.stvbe.common.transfer.failure;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="BusinessFault")
public class BusinessFault extends FaultBase implements Serializable
{
	private static final long serialVersionUID = 1L;
}
