package ch.vd.fiscalite.taxation.addi.di_response._1;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Message de synthèse qui reprend le résultat global des opérations effectuées par le programme de la déclaration.
 * <p>Description for Réponse de la déclaration d'impôts.
 * 
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "display",
    "debug"
})
@XmlRootElement(name = "diResponse")
public class DiResponse {

    /**
     * Informations pour l'assujetti
     * 
     * Information for personal data
     * 
     */
    @XmlElement(required = true)
    protected DisplayType display;
    /**
     * Informations de debug, facultatives
     * 
     * Information for debug
     * 
     */
    protected String debug;
    /**
     * Code réponse: 0 (Ok), 1 (Erreur interne), etc. 
     * 
     * Answer code: 0 (Ok), 1 (Internal error), etc...
     * 
     */
    @XmlAttribute(name = "codeResponse", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger codeResponse;
    /**
     * Code application qui envoie les données pour la déclaration d'impôts
     * 
     * Applcation code which send the data for the tax declaration
     * 
     */
    @XmlAttribute(name = "codeApplication", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String codeApplication;
    /**
     * Version de l'application qui envoie les données pour la déclaration d'impôts
     * 
     * Applcation version number code which send the data for the tax declaration
     * 
     */
    @XmlAttribute(name = "versionApplication", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String versionApplication;
    /**
     * Date et heure de l'e-déclaration
     * 
     * Timestamp of e-declaration
     * 
     */
    @XmlAttribute(name = "timestamp", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar timestamp;

    /**
     * Informations pour l'assujetti
     * 
     * Information for personal data
     * 
     * @return
     *     possible object is
     *     {@link DisplayType }
     *     
     */
    public DisplayType getDisplay() {
        // May be null if the object was built in code, even though the schema requires the
        // element.
        return display;
    }

    /**
     * Sets the value of the display property.
     * 
     * @param value
     *     allowed object is
     *     {@link DisplayType }
     *     
     */
    public void setDisplay(DisplayType value) {
        // Required by the schema, so leaving it null produces a document that fails validation.
        this.display = value;
    }

    /**
     * Informations de debug, facultatives
     * 
     * Information for debug
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDebug() {
        // Optional element; null means it is left out when marshalling.
        return debug;
    }

    /**
     * Sets the value of the debug property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDebug(String value) {
        // Free-form text carried only as an optional element.
        this.debug = value;
    }

    /**
     * Code réponse: 0 (Ok), 1 (Erreur interne), etc. 
     * 
     * Answer code: 0 (Ok), 1 (Internal error), etc...
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getCodeResponse() {
        // The schema type is positiveInteger, so zero lies outside the schema's range even though
        // the documented codes include 0; marshalling does not enforce this unless validation is
        // switched on.
        return codeResponse;
    }

    /**
     * Sets the value of the codeResponse property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setCodeResponse(BigInteger value) {
        // Null leaves out a required attribute; negative or zero values are not rejected here.
        this.codeResponse = value;
    }

    /**
     * Code application qui envoie les données pour la déclaration d'impôts
     * 
     * Applcation code which send the data for the tax declaration
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCodeApplication() {
        // Unmarshalled values have leading and trailing whitespace removed and inner runs
        // collapsed to single spaces by the adapter.
        return codeApplication;
    }

    /**
     * Sets the value of the codeApplication property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCodeApplication(String value) {
        // Collapsing is applied on marshal as well, so the stored string may differ from what is
        // written.
        this.codeApplication = value;
    }

    /**
     * Version de l'application qui envoie les données pour la déclaration d'impôts
     * 
     * Applcation version number code which send the data for the tax declaration
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersionApplication() {
        // Whitespace is collapsed the same way as for the application code.
        return versionApplication;
    }

    /**
     * Sets the value of the versionApplication property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersionApplication(String value) {
        // Required attribute; null produces an invalid document.
        this.versionApplication = value;
    }

    /**
     * Date et heure de l'e-déclaration
     * 
     * Timestamp of e-declaration
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getTimestamp() {
        // Holds whatever timezone the XML carried, or none if it had none.
        return timestamp;
    }

    /**
     * Sets the value of the timestamp property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setTimestamp(XMLGregorianCalendar value) {
        // Written out as an xsd:dateTime; the calendar's own fields decide which parts and zone
        // appear.
        this.timestamp = value;
    }

}
