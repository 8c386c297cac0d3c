/*
 * JAXB wrapper type for a list of UploadStatus entries, each written as an UploadStatus element in
 * the data-access entities namespace.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfUploadStatus", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", propOrder = {
        "uploadStatuses"
})
public class ArrayOfUploadStatus
{

    @XmlElement(name = "UploadStatus", nillable = true)
    protected List<ch.jura.acju.acju_juratax_uploadservice._dispatcher.UploadStatus> uploadStatuses;


    // Creates the list on the first call and returns the live list. There is no setter, so callers
    // add entries to it directly. Null entries are written as nil elements.
    public List<ch.jura.acju.acju_juratax_uploadservice._dispatcher.UploadStatus> getUploadStatuses() {
        if (uploadStatuses == null) {
            uploadStatuses = new ArrayList<ch.jura.acju.acju_juratax_uploadservice._dispatcher.UploadStatus>();
        }
        return this.uploadStatuses;
    }

}
