package ch.fendenix.tax.ge.pp.online.integration.xml.barcode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Identification complex type (the {@code <id>} element of the barcode document).
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Identification">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="firstname" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="lastname" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="addr" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="city" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="zip" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sno" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="iddecla" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Identification")
public class Identification {

    /**
     * Every field is an attribute of the id element; a null value leaves that attribute out when
     * marshalled, so unset fields write nothing.
     */
    @XmlAttribute(name = "firstname")
    protected String firstname;
    @XmlAttribute(name = "lastname")
    protected String lastname;
    @XmlAttribute(name = "addr")
    protected String addr;
    @XmlAttribute(name = "city")
    protected String city;
    /**
     * Kept as text like every other attribute, so the value is written exactly as set, with no
     * number formatting.
     */
    @XmlAttribute(name = "zip")
    protected String zip;
    // Taxpayer number as printed on the barcode (Stammdaten.Declaration.NoContribuableBarcode).
    @XmlAttribute(name = "sno")
    protected String sno;
    // Declaration code; optional, a null value leaves the attribute out.
    @XmlAttribute(name = "iddecla")
    protected String iddecla;

    /**
     * The class has setters only: it is filled to be marshalled, and this code never reads a field
     * back.
     */
    public void setFirstname(String value) {
        this.firstname = value;
    }

    public void setLastname(String value) {
        this.lastname = value;
    }

    public void setAddr(String value) {
        this.addr = value;
    }

    public void setCity(String value) {
        this.city = value;
    }

    public void setZip(String value) {
        this.zip = value;
    }

    public void setSno(String value) {
        this.sno = value;
    }

    public void setIddecla(String value) {
        this.iddecla = value;
    }

}
