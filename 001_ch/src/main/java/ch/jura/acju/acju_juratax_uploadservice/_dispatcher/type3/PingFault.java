package ch.jura.acju.acju_juratax_uploadservice._dispatcher.type3;

import ch.jura.acju.acju_juratax_uploadservice._dispatcher.FaultBaseOfPingStatusCodePingFaultSPjriToH;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * This class adds no fields. It exists so the fault carries the schema type name PingFault.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PingFault", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.PingFault")
public class PingFault
    extends FaultBaseOfPingStatusCodePingFaultSPjriToH
{


}
