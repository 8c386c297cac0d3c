package ch.fendenix.stvbe.valoren.transfer.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Die gefundenen Valoren einer "GetValoren"-Anfrage.
 *
 * <pre>
 * &lt;complexType name="GetValorenResponse">
 *   &lt;sequence>
 *     &lt;element name="Valoren" type="{http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter}Valor" maxOccurs="unbounded" minOccurs="0"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetValorenResponse", propOrder = { "valoren" })
public class GetValorenResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	// Each Valor becomes its own Valoren element. Since minOccurs is 0, a response without hits
	// can leave the field null.
	@XmlElement(name = "Valoren")
	protected List<Valor> valoren;

	/**
	 * Gets the value of the valoren property (live list). Entries are Aktie, Obligation or Derivate.
	 */
	public List<Valor> getValoren() {
		// Never returns null. When nothing is found, this is an empty live list.
		if (valoren == null) {
			valoren = new ArrayList<>();
		}
		return valoren;
	}

}
