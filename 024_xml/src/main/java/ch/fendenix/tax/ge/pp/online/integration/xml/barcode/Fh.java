package ch.fendenix.tax.ge.pp.online.integration.xml.barcode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps fh, which holds exactly one fd child along with the id and desc attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "fd"
})
@XmlRootElement(name = "fh")
public class Fh {

    @XmlElement(required = true)
    protected Fd fd;
    // This id is an XML attribute of type String. It is separate from the Id element type used in
    // Doc.
    @XmlAttribute(name = "id", required = true)
    protected String id;
    // Required in the schema, but an unvalidated unmarshal leaves the field null when the
    // attribute is absent.
    @XmlAttribute(name = "desc", required = true)
    protected String desc;

    /**
     * Gets the value of the fd property.
     *
     * @return possible object is {@link Fd }
     *
     */
    public Fd getFd() {
        return fd;
    }

    /**
     * Sets the value of the fd property.
     *
     * @param value allowed object is {@link Fd }
     *
     */
    public void setFd(Fd value) {
        fd = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setId(String value) {
        id = value;
    }

    /**
     * Gets the value of the desc property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDesc() {
        return desc;
    }

    /**
     * Sets the value of the desc property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDesc(String value) {
        desc = value;
    }

}
