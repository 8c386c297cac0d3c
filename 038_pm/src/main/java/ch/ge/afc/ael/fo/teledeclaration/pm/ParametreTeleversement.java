package ch.ge.afc.ael.fo.teledeclaration.pm;

import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlMimeType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for parametreTeleversement complex type.
 *
 * <pre>
 * &lt;complexType name="parametreTeleversement">
 *   &lt;sequence>
 *     &lt;element name="periode" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *     &lt;element name="cleSession" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *     &lt;element name="declarationXml" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0" xmime:expectedContentTypes="application/octet-stream"/>
 *     &lt;element name="declarationPdf" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0" xmime:expectedContentTypes="application/octet-stream"/>
 *     &lt;element name="operation" type="{http://pm.teledeclaration.fo.ael.afc.ge.ch/}enumTypeOperationTeleversement" minOccurs="0"/>
 *     &lt;element name="signature" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *     &lt;element name="piecesJointes" type="{http://pm.teledeclaration.fo.ael.afc.ge.ch/}piecesJointes" maxOccurs="unbounded" minOccurs="0"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parametreTeleversement", propOrder = {
        "periode",
        "cleSession",
        "declarationXml",
        "declarationPdf",
        "operation",
        "signature",
        "piecesJointes"
})
public class ParametreTeleversement {

    // This is a primitive whose element has no minOccurs 0, so it is always sent. If it is never
    // set, it goes out as 0.
    protected int periode;
    // This setter and the other byte[] setters keep the array by reference and do not copy it. A
    // null array leaves the element out of the message.
    protected byte[] cleSession;
    // Declared as DataHandler so that MTOM sends the (large) documents as attachments.
    @XmlMimeType("application/octet-stream")
    protected DataHandler declarationXml;
    @XmlMimeType("application/octet-stream")
    protected DataHandler declarationPdf;
    // A null value leaves the element out, which minOccurs 0 allows.
    protected EnumTypeOperationTeleversement operation;
    protected byte[] signature;
    // The element is nillable, so a null entry added to the list is sent as an empty element with
    // xsi:nil="true" and is not dropped.
    @XmlElement(nillable = true)
    protected List<PiecesJointes> piecesJointes;

    public int getPeriode() {
        return periode;
    }

    public void setPeriode(int value) {
        this.periode = value;
    }

    public byte[] getCleSession() {
        return cleSession;
    }

    public void setCleSession(byte[] value) {
        this.cleSession = value;
    }

    public DataHandler getDeclarationXml() {
        return declarationXml;
    }

    public void setDeclarationXml(DataHandler value) {
        this.declarationXml = value;
    }

    public DataHandler getDeclarationPdf() {
        return declarationPdf;
    }

    public void setDeclarationPdf(DataHandler value) {
        this.declarationPdf = value;
    }

    public EnumTypeOperationTeleversement getOperation() {
        return operation;
    }

    public void setOperation(EnumTypeOperationTeleversement value) {
        this.operation = value;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] value) {
        this.signature = value;
    }

    /**
     * Gets the value of the piecesJointes property. This is the live list (there is no setter):
     * callers add their attachments to it.
     *
     */
    public List<PiecesJointes> getPiecesJointes() {
        // The list is created on first access, so this never returns null. An empty list and an
        // absent list both send no piecesJointes element.
        if (piecesJointes == null) {
            piecesJointes = new ArrayList<PiecesJointes>();
        }
        return this.piecesJointes;
    }

}
