/*
 * Stand-in for the JAXB bindings generated from the ESTV ICTax schema "kursliste" 1.2.0
 * (namespace http://xmlns.estv.admin.ch/ictax/1.2.0/kursliste), which are not served by any
 * package registry. Holds only the members that the GE PP ICTax code (021_ch, 022_tax) uses.
 */
package ch.admin.estv.xmlns.ictax._1_2_0.kursliste;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paymentDerivative")
public class PaymentDerivative extends Payment {

}
