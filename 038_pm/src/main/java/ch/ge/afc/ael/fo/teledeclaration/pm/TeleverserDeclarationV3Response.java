package ch.ge.afc.ael.fo.teledeclaration.pm;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for televerserDeclarationV3Response complex type (response wrapper).
 *
 * <pre>
 * &lt;complexType name="televerserDeclarationV3Response">
 *   &lt;sequence>
 *     &lt;element name="return" type="{http://pm.teledeclaration.fo.ael.afc.ge.ch/}resultatTeleversement" minOccurs="0"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "televerserDeclarationV3Response", propOrder = {
        "_return"
})
public class TeleverserDeclarationV3Response {

    // The field is named _return because return is a Java keyword. @XmlElement maps it back to the
    // element return, while propOrder names the field.
    @XmlElement(name = "return")
    protected ResultatTeleversement _return;

    public ResultatTeleversement getReturn() {
        return _return;
    }

    public void setReturn(ResultatTeleversement value) {
        this._return = value;
    }

}
