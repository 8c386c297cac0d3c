package ch.ge.afc.ael.fo.teledeclaration.pm;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for televerserDeclarationV3 complex type (request wrapper).
 *
 * <pre>
 * &lt;complexType name="televerserDeclarationV3">
 *   &lt;sequence>
 *     &lt;element name="arg0" type="{http://pm.teledeclaration.fo.ael.afc.ge.ch/}parametreTeleversement" minOccurs="0"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "televerserDeclarationV3", propOrder = {
        "arg0"
})
public class TeleverserDeclarationV3 {

    // The field name gives the element name arg0, which must match the @WebParam name in the
    // interface. A null value leaves the element out.
    protected ParametreTeleversement arg0;

    public ParametreTeleversement getArg0() {
        return arg0;
    }

    public void setArg0(ParametreTeleversement value) {
        this.arg0 = value;
    }

}
