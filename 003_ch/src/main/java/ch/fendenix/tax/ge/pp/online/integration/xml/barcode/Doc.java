package ch.fendenix.tax.ge.pp.online.integration.xml.barcode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Document complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Document">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}ii"/>
 *         &lt;element ref="{}id"/>
 *         &lt;element ref="{}fh" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * <p>Example of the XML format referencing the Doc complex type:<br>
 *
 *			&lt;doc&gt;
 *			  &lt;ii period="2013" dategeneration="2014-02-12T09:37:05.637" 
 *				 provider="Manual" version="1.0"/&gt;
 *			  &lt;id&gt;
 *			    &lt;!-- Identification data defined by provider --&gt;
 *			  &lt;/id&gt;
 *			  &lt;fh id="Form-836210"&gt;
 *			    &lt;fd&gt;
 *			      &lt;dr f="Form-836210" c="fc6116ff55847ac84bdea5eca47549c1" v="2"/&gt;
 *			      &lt;tb&gt;
 *			        &lt;td&gt;
 *			          &lt;dr f="Form-836210" c="0aae09f04166d4be7df5abc766029cf0" v="Type Pp. Valeurs mobilières"/&gt;
 *			          &lt;dr f="Form-836210" c="dfaef517f0dba2636f331051f9b799ef" v="Valeur nominale"/&gt;
 *			          &lt;dr f="Form-836210" c="f4432d1b919dd3a10baf23ce3d7f6652" v="ISIN/Catégorie"/&gt;
 *			          &lt;dr f="Form-836210" c="1c2939a1003a8c6145b7520e0f08dd86" v="Rev."/&gt;
 *			          &lt;dr f="Form-836210" c="4f2b624d2f6ea3e37e39cb20bdb0eeb8" v="Titre"/&gt;
 *			          &lt;dr f="Form-836210" c="07fe974f0506a47a81d02dab61478286" v="Prix d'achat CHF"/&gt;
 *			        &lt;/td&gt;
 *			        &lt;stb&gt;
 *			          &lt;std&gt;
 *			            &lt;dr f="Form-836210" c="0aae09f04166d4be7df5abc766029cf0" v="Actions"/&gt;
 *			            &lt;dr f="Form-836210" c="dfaef517f0dba2636f331051f9b799ef" v="10"/&gt;
 *			            &lt;dr f="Form-836210" c="f4432d1b919dd3a10baf23ce3d7f6652" v="CH0039047244"/&gt;
 *			            &lt;dr f="Form-836210" c="1c2939a1003a8c6145b7520e0f08dd86" v="7.5"/&gt;
 *			            &lt;dr f="Form-836210" c="4f2b624d2f6ea3e37e39cb20bdb0eeb8" v="A"/&gt;
 *			            &lt;dr f="Form-836210" c="07fe974f0506a47a81d02dab61478286" v="100"/&gt;
 *			          &lt;/std&gt;
 *			          &lt;std&gt;
 *			            &lt;dr f="Form-836210" c="0aae09f04166d4be7df5abc766029cf0" v="Actions"/&gt;
 *			            &lt;dr f="Form-836210" c="dfaef517f0dba2636f331051f9b799ef" v="20"/&gt;
 *			            &lt;dr f="Form-836210" c="f4432d1b919dd3a10baf23ce3d7f6652" v="CH0038863350"/&gt;
 *			            &lt;dr f="Form-836210" c="1c2939a1003a8c6145b7520e0f08dd86" v="5"/&gt;
 *			            &lt;dr f="Form-836210" c="4f2b624d2f6ea3e37e39cb20bdb0eeb8" v="X"/&gt;
 *			            &lt;dr f="Form-836210" c="07fe974f0506a47a81d02dab61478286" v="443"/&gt;
 *			          &lt;/std&gt;
 *			        &lt;/stb&gt;
 *			      &lt;/tb&gt;
 *			    &lt;/fd&gt;
 *			  &lt;/fh&gt;
 *			&lt;/doc&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Document", propOrder = {
    "ii",
    "id",
    "fhs"
})
@XmlRootElement(name = "doc")
public class Doc {

    // propOrder on the class fixes the output order as ii, id, then fh. The schema sequence
    // demands this order, so reordering the fields or the list breaks validation.
    @XmlElement(required = true)
    protected MetaData ii;
    // Required by the schema, but JAXB does not enforce this when marshalling. A null here
    // silently omits the element.
    @XmlElement(required = true)
    protected Identification id;
    // Maps each repeated <fh> element into this list. The schema needs at least one, so an empty
    // list produces a document that is not valid against the schema.
    @XmlElement(name = "fh", required = true)
    protected List<FormHeader> fhs;

    /**
     * Gets the value of the ii property.
     * 
     * @return
     *     possible object is
     *     {@link MetaData }
     *     
     */
    public MetaData getIi() {
        return ii;
    }

    /**
     * Sets the value of the ii property.
     * 
     * @param value
     *     allowed object is
     *     {@link MetaData }
     *     
     */
    public void setIi(MetaData value) {
        this.ii = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link Identification }
     *     
     */
    public Identification getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link Identification }
     *     
     */
    public void setId(Identification value) {
        this.id = value;
    }

    /**
     * Gets the value of the fhs property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fhs property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFhs().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FormHeader }
     * 
     * 
     */
    public List<FormHeader> getFhs() {
        // Lazily creating the list lets callers add items without null checks. Because of this, a
        // document read without any <fh> returns an empty list, never null. The same list instance
        // is returned on every call, so changes made through it are marshalled.
        if (fhs == null) {
            fhs = new ArrayList<FormHeader>();
        }
        return this.fhs;
    }

}
