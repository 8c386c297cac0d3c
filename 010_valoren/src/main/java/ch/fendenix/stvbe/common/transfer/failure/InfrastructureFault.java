/*
 * Fault detail for infrastructure errors. It adds nothing to FaultBase and only gives the XML type
 * its own name.
 */
package ch.fendenix.stvbe.common.transfer.failure;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="InfrastructureFault")
public class InfrastructureFault extends FaultBase implements Serializable
{
	private static final long serialVersionUID = 1L;
}
