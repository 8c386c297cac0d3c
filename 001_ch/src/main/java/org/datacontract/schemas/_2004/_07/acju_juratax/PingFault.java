/*
 * Concrete Ping fault type, which has no fields of its own and inherits ErrorCode and
 * ErrorDescription.
 */
package org.datacontract.schemas._2004._07.acju_juratax;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PingFault")
public class PingFault
    extends FaultBaseOfPingStatusCodePingFaultAvPX2LSN
{


}
