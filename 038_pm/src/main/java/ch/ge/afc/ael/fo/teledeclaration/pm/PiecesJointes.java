package ch.ge.afc.ael.fo.teledeclaration.pm;

import javax.activation.DataHandler;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlMimeType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for piecesJointes complex type: one attachment of the declaration. Description,
 * file name and content are encrypted with the session key.
 *
 * <pre>
 * &lt;complexType name="piecesJointes">
 *   &lt;sequence>
 *     &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *     &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *     &lt;element name="filename" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *     &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *     &lt;element name="contenu" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0" xmime:expectedContentTypes="application/octet-stream"/>
 *   &lt;/sequence>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "piecesJointes", propOrder = {
        "id",
        "type",
        "filename",
        "description",
        "contenu"
})
public class PiecesJointes {

    // This is a primitive, so it is always sent. If it is left unset, it goes out as 0.
    protected int id;
    // This is a plain String sent as text. File name and description are byte[] and are sent as
    // base64.
    protected String type;
    protected byte[] filename;
    protected byte[] description;
    // Like the declaration documents, this is a DataHandler, so the content can be sent as an MTOM
    // attachment when MTOM is enabled on the port. A null value leaves the element out.
    @XmlMimeType("application/octet-stream")
    protected DataHandler contenu;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public byte[] getFilename() {
        return filename;
    }

    public void setFilename(byte[] value) {
        this.filename = value;
    }

    public byte[] getDescription() {
        return description;
    }

    public void setDescription(byte[] value) {
        this.description = value;
    }

    public DataHandler getContenu() {
        return contenu;
    }

    public void setContenu(DataHandler value) {
        this.contenu = value;
    }

}
