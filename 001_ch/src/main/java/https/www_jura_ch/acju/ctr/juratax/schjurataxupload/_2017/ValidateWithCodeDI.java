/*
 * Request message for ValidateWithCodeDI, holding a token, a contribuableNumber, a year and a
 * codeDI. The three string children are JAXBElement wrappers built by the ObjectFactory scoped
 * methods, while year is a plain Integer. JAXB reads and writes the fields directly because of
 * FIELD access.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the order the children are written in, so reordering these names changes the
 * marshalled XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "token",
    "contribuableNumber",
    "year",
    "codeDI"
})
@XmlRootElement(name = "ValidateWithCodeDI")
public class ValidateWithCodeDI
{

    // Element references: a null field means the element is omitted, while a JAXBElement whose
    // value is null still produces the element.
    @XmlElementRef(name = "token", namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", type = JAXBElement.class, required = false)
    protected JAXBElement<String> token;
    @XmlElementRef(name = "contribuableNumber", namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", type = JAXBElement.class, required = false)
    protected JAXBElement<String> contribuableNumber;
    // Plain Integer with no wrapper, mapped by its field name; null omits year, and it cannot be
    // sent as an explicit empty value like the wrapped fields.
    protected Integer year;
    @XmlElementRef(name = "codeDI", namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", type = JAXBElement.class, required = false)
    protected JAXBElement<String> codeDI;

    // Returns the wrapper itself; callers must check it for null before calling getValue.
    public JAXBElement<String> getToken()
    {
        return token;
    }

    public void setToken(JAXBElement<String> value)
    {
        this.token = value;
    }

    public JAXBElement<String> getContribuableNumber()
    {
        return contribuableNumber;
    }

    public void setContribuableNumber(JAXBElement<String> value)
    {
        this.contribuableNumber = value;
    }

    public Integer getYear()
    {
        return year;
    }

    public void setYear(Integer value)
    {
        this.year = value;
    }

    public JAXBElement<String> getCodeDI()
    {
        return codeDI;
    }

    public void setCodeDI(JAXBElement<String> value)
    {
        this.codeDI = value;
    }

}
