/**
 * Sets the default XML namespace for the JAXB classes in this package and makes their elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", elementFormDefault = XmlNsForm.QUALIFIED)
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
