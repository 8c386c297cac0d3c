package org.datacontract.schemas._2004._07.acju_juratax_uploadservice;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import org.datacontract.schemas._2004._07.acju_juratax.FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U;

/**
 * This class adds no fields. It exists so the fault carries the schema type name ValidateWithCodeDIFault.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidateWithCodeDIFault")
public class ValidateWithCodeDIFault
    extends FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U
{


}
