package ch.fendenix.tax.ge.pp.online.integration.xml.barcode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps the dr element. It has only attributes and no child elements, so it has no propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "dr")
public class Dr {

    /**
     * All three attributes are declared required. This only matters under schema validation, since
     * a missing attribute otherwise leaves the field null.
     */
    @XmlAttribute(name = "f", required = true)
    protected String f;
    /**
     * The attribute name c is taken from the schema as it stands and must match the XML exactly.
     */
    @XmlAttribute(name = "c", required = true)
    protected String c;
    @XmlAttribute(name = "v", required = true)
    protected String v;

    /**
     * Gets the value of the f property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getF() {
        return f;
    }

    /**
     * Sets the value of the f property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setF(String value) {
        f = value;
    }

    /**
     * Gets the value of the c property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getC() {
        return c;
    }

    /**
     * Sets the value of the c property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setC(String value) {
        c = value;
    }

    /**
     * Gets the value of the v property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getV() {
        return v;
    }

    /**
     * Sets the value of the v property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setV(String value) {
        v = value;
    }

}
