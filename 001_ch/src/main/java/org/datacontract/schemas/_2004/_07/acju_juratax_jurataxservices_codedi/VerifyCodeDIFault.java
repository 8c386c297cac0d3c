package org.datacontract.schemas._2004._07.acju_juratax_jurataxservices_codedi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for VerifyCodeDIFault complex type; it adds nothing to its base.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VerifyCodeDIFault")
public class VerifyCodeDIFault
    extends FaultBaseOfVerifyCodeDIStatusCodeVerifyCodeDIFault7OYaozvH
{


}
