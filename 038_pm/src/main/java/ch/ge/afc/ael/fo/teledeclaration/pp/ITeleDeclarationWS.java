package ch.ge.afc.ael.fo.teledeclaration.pp;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * Service endpoint interface of the tele-declaration service (port type ITeleDeclarationWS).
 *
 */
@WebService(name = "ITeleDeclarationWS", targetNamespace = "http://pp.teledeclaration.fo.ael.afc.ge.ch/")
@XmlSeeAlso({
    // XmlSeeAlso adds this package's ObjectFactory to the JAXB context, and with it the classes it
    // creates. The wrapper classes and element names in the annotations below must match the
    // classes in this package and this namespace, or the call cannot be bound.
    ObjectFactory.class
})
public interface ITeleDeclarationWS {

    /**
     * Uploads a declaration (barcode XML, PDF and attachments, encrypted with the session key).
     *
     * @param arg0
     * @return
     *     returns ch.ge.afc.ael.fo.teledeclaration.pp.ResultatTeleversement
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "televerserDeclarationV3", targetNamespace = "http://pp.teledeclaration.fo.ael.afc.ge.ch/", className = "ch.ge.afc.ael.fo.teledeclaration.pp.TeleverserDeclarationV3")
    @ResponseWrapper(localName = "televerserDeclarationV3Response", targetNamespace = "http://pp.teledeclaration.fo.ael.afc.ge.ch/", className = "ch.ge.afc.ael.fo.teledeclaration.pp.TeleverserDeclarationV3Response")
    public ResultatTeleversement televerserDeclarationV3(
        @WebParam(name = "arg0", targetNamespace = "")
        ParametreTeleversement arg0);

}
