package ch.jura.acju.acju_juratax_uploadservice._dispatcher.type8;

import ch.jura.acju.acju_juratax_uploadservice._dispatcher.FaultBaseOfSetSuisseIDNumberStatusCodeSetSuisseIDNumberFaultjS53MzER;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * This class adds no fields. It exists so the fault carries the schema type name SetSuisseIDNumberFault.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SetSuisseIDNumberFault", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.SetSuisseIDNumberFault")
public class SetSuisseIDNumberFault
    extends FaultBaseOfSetSuisseIDNumberStatusCodeSetSuisseIDNumberFaultjS53MzER
{


}
