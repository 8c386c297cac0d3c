/*
 * JAXB-mapped record describing one upload, with its CodeDI, ContribuableNumber, UploadDate,
 * UploadGuid, status codes and Year, written in that propOrder. The optional string fields are
 * wrapped in JAXBElement so that nil and absent can differ. The remaining fields are plain values,
 * where null simply leaves the element out. Only the status-code list is created on first access,
 * and it has no setter.
 */
package org.datacontract.schemas._2004._07.acju_juratax;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UploadStatus", propOrder = {
    "codeDI",
    "contribuableNumber",
    "uploadDate",
    "uploadGuid",
    "uploadStatusCode",
    "year"
})
public class UploadStatus {

    // A null field means no CodeDI element, while a JAXBElement holding null is sent as nil.
    @XmlElementRef(name = "CodeDI", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> codeDI;
    @XmlElementRef(name = "ContribuableNumber", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> contribuableNumber;
    // Held as an XMLGregorianCalendar, so the xs:dateTime text and any timezone offset it carries
    // are kept without conversion.
    @XmlElement(name = "UploadDate")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar uploadDate;
    @XmlElementRef(name = "UploadGuid", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", type = JAXBElement.class, required = false)
    protected JAXBElement<String> uploadGuid;
    // @XmlList packs the whole list into one UploadStatusCode element as space-separated tokens,
    // so ["A","B"] becomes "A B". For that reason entries must not contain whitespace, or they
    // come back split.
    @XmlList
    @XmlElement(name = "UploadStatusCode")
    protected List<String> uploadStatusCode;
    // Boxed, so that a missing Year reads as null rather than 0.
    @XmlElement(name = "Year")
    protected Integer year;

    public JAXBElement<String> getCodeDI() {
        return codeDI;
    }

    public void setCodeDI(JAXBElement<String> value) {
        this.codeDI = value;
    }

    public JAXBElement<String> getContribuableNumber() {
        return contribuableNumber;
    }

    public void setContribuableNumber(JAXBElement<String> value) {
        this.contribuableNumber = value;
    }

    public XMLGregorianCalendar getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(XMLGregorianCalendar value) {
        this.uploadDate = value;
    }

    public JAXBElement<String> getUploadGuid() {
        return uploadGuid;
    }

    public void setUploadGuid(JAXBElement<String> value) {
        this.uploadGuid = value;
    }

    // Creates the list on first call and returns the live list, so codes are added through it.
    public List<String> getUploadStatusCode() {
        if (uploadStatusCode == null) {
            uploadStatusCode = new ArrayList<String>();
        }
        return this.uploadStatusCode;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer value) {
        this.year = value;
    }

}
