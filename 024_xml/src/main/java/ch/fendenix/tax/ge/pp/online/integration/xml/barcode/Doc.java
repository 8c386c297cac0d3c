package ch.fendenix.tax.ge.pp.online.integration.xml.barcode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps the root element doc. Field access means JAXB reads and writes the fields directly, so the
 * getters and setters run no logic during binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ii",
    "id",
    "fhs"
})
@XmlRootElement(name = "doc")
public class Doc {

    // Marked required in the schema, but JAXB does not check this on unmarshal unless a schema is
    // set, so the field can still be null.
    @XmlElement(required = true)
    protected Ii ii;
    @XmlElement(required = true)
    protected Id id;
    // Each repeated fh element becomes one entry here. The propOrder above fixes ii, then id, then
    // the fh elements on output.
    @XmlElement(name = "fh", required = true)
    protected List<Fh> fhs;

    /**
     * Gets the value of the ii property.
     *
     * @return possible object is {@link Ii }
     *
     */
    public Ii getIi() {
        return ii;
    }

    /**
     * Sets the value of the ii property.
     *
     * @param value allowed object is {@link Ii }
     *
     */
    public void setIi(Ii value) {
        ii = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is {@link Id }
     *
     */
    public Id getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is {@link Id }
     *
     */
    public void setId(Id value) {
        id = value;
    }

    /**
     * Gets the value of the fhs property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to
     * the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for
     * the fhs property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFhs().add(newItem);
     * </pre>
     * <p>
     * <p> Objects of the following type(s) are allowed in the list {@link Fh }
     */
    public List<Fh> getFhs() {
        // Created lazily so callers always get a list they can add to. A document with no fh
        // elements yields an empty list rather than null.
        if (fhs == null) {
            fhs = new ArrayList<>();
        }
        return this.fhs;
    }

}
