/*
 * Response root element carrying one optional Boolean read from the ValidateWithCodeDIResult child
 * element.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "validateWithCodeDIResult"
})
@XmlRootElement(name = "ValidateWithCodeDIResponse")
public class ValidateWithCodeDIResponse
{

    // Boxed Boolean: null means the result element was missing, so callers must tell that apart
    // from an explicit false before unboxing.
    @XmlElement(name = "ValidateWithCodeDIResult")
    protected Boolean validateWithCodeDIResult;

    public Boolean isValidateWithCodeDIResult()
    {
        return validateWithCodeDIResult;
    }

    public void setValidateWithCodeDIResult(Boolean value)
    {
        this.validateWithCodeDIResult = value;
    }

}
