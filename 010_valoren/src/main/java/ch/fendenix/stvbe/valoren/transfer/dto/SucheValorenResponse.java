package ch.fendenix.stvbe.valoren.transfer.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Resultat einer "SucheValoren"-Anfrage. "TotalResults" ist die Anzahl aller verfügbaren Resultate.
 *
 *
 * <p>Java class for SucheValorenResponse complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="SucheValorenResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ValorenSucheResultat" type="{http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter}ValorenSucheResultat"/>
 *         &lt;element name="HasMoreResults" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="TotalResults" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SucheValorenResponse", propOrder = {
    "valorenSucheResultat",
    "hasMoreResults",
    "totalResults"
})
public class SucheValorenResponse implements Serializable{

	private static final long serialVersionUID = 1L;

	// Required by the schema, but the field starts as null and nothing here sets it, so the caller
	// must fill it before the response is marshalled.
	@XmlElement(name = "ValorenSucheResultat", required = true)
    protected ValorenSucheResultat valorenSucheResultat;
    // Primitive, so an unset response reports false; the XML always carries the element.
    @XmlElement(name = "HasMoreResults")
    protected boolean hasMoreResults;
    // Counts all available matches, not the entries in valorenSucheResultat. For example, 2500
    // matches with 1000 entries returned gives TotalResults 2500. It is 0 if never set.
    @XmlElement(name = "TotalResults")
    protected int totalResults;

    /**
     * Gets the value of the valorenSucheResultat property.
     *
     * @return
     *     possible object is
     *     {@link ValorenSucheResultat }
     *
     */
    public ValorenSucheResultat getValorenSucheResultat() {
        return valorenSucheResultat;
    }

    /**
     * Sets the value of the valorenSucheResultat property.
     *
     * @param value
     *     allowed object is
     *     {@link ValorenSucheResultat }
     *
     */
    public void setValorenSucheResultat(ValorenSucheResultat value) {
        this.valorenSucheResultat = value;
    }

    /**
     * Gets the value of the hasMoreResults property.
     *
     */
    public boolean isHasMoreResults() {
        // XmlAccessType.FIELD takes the element names from the fields, so renaming this getter
        // does not change the XML.
        return hasMoreResults;
    }

    /**
     * Sets the value of the hasMoreResults property.
     *
     */
    public void setHasMoreResults(boolean value) {
        this.hasMoreResults = value;
    }

    /**
     * Gets the value of the totalResults property.
     *
     */
    public int getTotalResults() {
        return totalResults;
    }

    /**
     * Sets the value of the totalResults property.
     *
     */
    public void setTotalResults(int value) {
        this.totalResults = value;
    }

}
