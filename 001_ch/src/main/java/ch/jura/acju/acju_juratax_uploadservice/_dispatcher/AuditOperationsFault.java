/*
 * JAXB fault type in the shared-operations namespace. It adds no fields, so all of its XML content
 * comes from its superclass.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuditOperationsFault", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.SharedOperations")
public class AuditOperationsFault
    extends FaultBaseOfAuditOperationsStatusCodeAuditOperationsFaultYnQfVUem
{


}
