package ch.fendenix.tax.ge.pp.online.integration.xml.barcode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps the ii element. All four attributes are kept as plain strings, so no date or number parsing
 * happens during binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ii")
public class Ii {

    /**
     * Stored exactly as it appears in the XML. Any format checks on period must happen where the
     * value is used.
     */
    @XmlAttribute(name = "period", required = true)
    protected String period;
    /**
     * Also kept as a raw string rather than a date type, so a malformed value binds without error.
     */
    @XmlAttribute(name = "date", required = true)
    protected String date;
    @XmlAttribute(name = "provider", required = true)
    protected String provider;
    /**
     * Any comparison of version values is a string comparison unless the caller parses the value
     * first.
     */
    @XmlAttribute(name = "version", required = true)
    protected String version;

    /**
     * Gets the value of the period property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPeriod() {
        return period;
    }

    /**
     * Sets the value of the period property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPeriod(String value) {
        period = value;
    }

    /**
     * Gets the value of the date property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDate() {
        return date;
    }

    /**
     * Sets the value of the date property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDate(String value) {
        date = value;
    }

    /**
     * Gets the value of the provider property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getProvider() {
        return provider;
    }

    /**
     * Sets the value of the provider property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setProvider(String value) {
        provider = value;
    }

    /**
     * Gets the value of the version property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setVersion(String value) {
        version = value;
    }

}
