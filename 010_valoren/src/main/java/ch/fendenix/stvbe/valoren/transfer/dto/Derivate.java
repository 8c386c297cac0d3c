package ch.fendenix.stvbe.valoren.transfer.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Derivat: wird wie eine Obligation beschrieben (die Aufrufer pruefen "instanceof Obligation"
 * vor "instanceof Derivate", z.B. fuer einmalverzinsliche Derivate).
 *
 * <pre>
 * &lt;complexType name="Derivate">
 *   &lt;complexContent>
 *     &lt;extension base="{http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter}Obligation"/>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Derivate")
public class Derivate extends Obligation {

	/**
	 * Adds no fields, so on the wire a Derivate is exactly an Obligation. Every Derivate is also
	 * an Obligation, so an instanceof Obligation test is true for it too.
	 */
	private static final long serialVersionUID = 1L;

}
