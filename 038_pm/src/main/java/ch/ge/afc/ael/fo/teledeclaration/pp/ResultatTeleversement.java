/*
 * JAXB-bound result of an upload: an optional error code, an optional info text and an optional
 * binary result. FIELD access together with propOrder fixes the XML element order as code, info,
 * resultat whatever order the accessors appear in. The accessors only read and write the fields,
 * with no checks, so a null set here stays null.
 */
package ch.ge.afc.ael.fo.teledeclaration.pp;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for resultatTeleversement complex type.
 *
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="resultatTeleversement">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="code" type="{http://pp.teledeclaration.fo.ael.afc.ge.ch/}enumCodeErreurTeleversement" minOccurs="0"/>
 *         &lt;element name="info" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="resultat" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resultatTeleversement", propOrder = {
        "code",
        "info",
        "resultat"
})
public class ResultatTeleversement {

    // With FIELD access, JAXB reads and writes these fields directly and does not go through the
    // accessors. Renaming a field breaks the propOrder entry above.
    protected EnumCodeErreurTeleversement code;
    // Every element has minOccurs 0, so any of these fields may be null after unmarshalling.
    // Callers must check before use.
    protected String info;
    protected byte[] resultat;

    /**
     * Gets the value of the code property.
     *
     * @return possible object is
     * {@link EnumCodeErreurTeleversement }
     */
    public EnumCodeErreurTeleversement getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     *
     * @param value allowed object is
     *              {@link EnumCodeErreurTeleversement }
     */
    public void setCode(EnumCodeErreurTeleversement value) {
        // Accepts null; with minOccurs 0, a null code is left out of the XML instead of being
        // written as an empty element.
        this.code = value;
    }

    /**
     * Gets the value of the info property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getInfo() {
        return info;
    }

    /**
     * Sets the value of the info property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setInfo(String value) {
        // No length or content check; an empty string is kept as given and marshals to an empty
        // element, unlike null.
        this.info = value;
    }

    /**
     * Gets the value of the resultat property.
     *
     * @return possible object is
     * byte[]
     */
    public byte[] getResultat() {
        // This returns the stored array itself, so changes made by the caller affect this object.
        return resultat;
    }

    /**
     * Sets the value of the resultat property.
     *
     * @param value allowed object is
     *              byte[]
     */
    public void setResultat(byte[] value) {
        // The array is kept by reference without copying, and
        // JAXB writes it out as base64 text.
        this.resultat = value;
    }

}
