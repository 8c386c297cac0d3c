/*
 * Concrete UploadTax fault type, which adds no fields and inherits ErrorCode and ErrorDescription
 * from its base class.
 */
package org.datacontract.schemas._2004._07.acju_juratax;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UploadTaxFault")
public class UploadTaxFault
    extends FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSN
{


}
