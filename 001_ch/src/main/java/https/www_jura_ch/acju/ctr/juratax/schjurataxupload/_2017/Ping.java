/*
 * Request root element Ping with no fields, so it marshals as an empty Ping element carrying no
 * data.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Ping")
public class Ping
{

}
