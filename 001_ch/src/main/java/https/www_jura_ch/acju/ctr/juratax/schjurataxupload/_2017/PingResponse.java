/*
 * Response root element holding one optional Boolean read from the PingResult child element.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "pingResult"
})
@XmlRootElement(name = "PingResponse")
public class PingResponse
{

    // Boxed Boolean, so null means the PingResult element was absent rather than false.
    @XmlElement(name = "PingResult")
    protected Boolean pingResult;

    public Boolean isPingResult()
    {
        return pingResult;
    }

    public void setPingResult(Boolean value)
    {
        this.pingResult = value;
    }

}
