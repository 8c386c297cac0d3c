/*
 * JAXB-bound holder for a sequence of UploadStatus records, mapped field by field to repeated
 * UploadStatus child elements.
 */
package org.datacontract.schemas._2004._07.acju_juratax;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfUploadStatus", propOrder = {
    "uploadStatuses"
})
public class ArrayOfUploadStatus {

    // Because nillable is true, an entry may be null when its UploadStatus element is sent as nil.
    @XmlElement(name = "UploadStatus", nillable = true)
    protected List<UploadStatus> uploadStatuses;

    // Creates the list on first call and returns the live list, so callers add entries through it.
    public List<UploadStatus> getUploadStatuses() {
        if (uploadStatuses == null) {
            uploadStatuses = new ArrayList<UploadStatus>();
        }
        return this.uploadStatuses;
    }

}
