/*
 * Builds the JAXBElement wrappers that the request, response, fault and data classes of the
 * Dispatcher package keep for elements that may be absent or nil. Each create method pairs one
 * QName constant with the element's Java type and the class it is scoped to. Its @XmlElementDecl
 * is what JAXB matches against an @XmlElementRef of the same name and namespace in that class. The
 * methods hold no state and only construct objects. The QName constants are the one shared piece,
 * reused wherever several scopes declare the same element.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

/**
 * Registry of the Dispatcher service package. It declares the optional (nillable) elements that
 * the classes of this package hold as JAXBElement; each declaration is scoped to the class that
 * holds the element, and one QName is shared where several classes use the same name.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Local names alone do not identify an element: these constants span five namespaces, and
     * ErrorDescription appears in two of them.
     */
    private final static QName _DispatcherFaultOperation_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", "Operation");
    /**
     * Same local name as the next constant but in the SharedOperations namespace, and only one
     * declaration uses it.
     */
    private final static QName _FaultBaseOfAuditOperationsStatusCodeAuditOperationsFaultYnQfVUemErrorDescription_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.SharedOperations", "ErrorDescription");
    /**
     * Shared by three fault base classes; each passes its own scope, so this one QName yields
     * three distinct declarations.
     */
    private final static QName _FaultBaseOfDispatcherStatusCodeDispatcherFaultKyXDZ4QtErrorDescription_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", "ErrorDescription");
    /**
     * Binary content held as byte[], which JAXB writes as base64 text.
     */
    private final static QName _GEDFileFileArray_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher", "FileArray");
    private final static QName _GEDFileFileName_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher", "FileName");
    /**
     * Six request classes declare the local name guid, all through this one constant; its Java
     * name reflects only the first of them.
     */
    private final static QName _GetGEDFileByGuidGuid_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.DispatcherService", "guid");
    private final static QName _GetGEDFileByGuidResponseGetGEDFileByGuidResult_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.DispatcherService", "GetGEDFileByGuidResult");
    /**
     * Lowercase contribuableNumber in the DispatcherService namespace, reused by five request
     * classes; the capitalised ContribuableNumber further down is a different element.
     */
    private final static QName _GetLastUploadStatusContribuableNumber_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.DispatcherService", "contribuableNumber");
    private final static QName _GetLastUploadStatusResponseGetLastUploadStatusResult_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.DispatcherService", "GetLastUploadStatusResult");
    private final static QName _GetTemporaryFileByGuidResponseGetTemporaryFileByGuidResult_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.DispatcherService", "GetTemporaryFileByGuidResult");
    /**
     * Shared by two request classes, the same two that also reuse the guid and contribuableNumber
     * constants.
     */
    private final static QName _GetUploadStatusByGuidCodeDI_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.DispatcherService", "codeDI");
    private final static QName _GetUploadStatusByGuidResponseGetUploadStatusByGuidResult_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.DispatcherService", "GetUploadStatusByGuidResult");
    /**
     * Shared by two request classes, one lookup and one setter.
     */
    private final static QName _GetUploadStatusBySuisseIDNumberSuisseIDNumber_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.DispatcherService", "suisseIDNumber");
    private final static QName _GetUploadStatusBySuisseIDNumberResponseGetUploadStatusBySuisseIDNumberResult_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.DispatcherService", "GetUploadStatusBySuisseIDNumberResult");
    private final static QName _GetUploadStatusMetadataByGuidResponseGetUploadStatusMetadataByGuidResult_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.DispatcherService", "GetUploadStatusMetadataByGuidResult");
    private final static QName _PurgeDoducoFilesResponsePurgeDoducoFilesResult_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.DispatcherService", "PurgeDoducoFilesResult");
    /**
     * Another byte[] element, encoded as base64 like FileArray.
     */
    private final static QName _SetSignedPDFFileData_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.DispatcherService", "data");
    private final static QName _SetSignedPDFFileSignatureID_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.DispatcherService", "signatureID");
    private final static QName _SetSuisseIDNumberUploadGuid_QNAME = new QName("http://acju.jura.ch/Acju.JuraTax.DispatcherService", "uploadGuid");
    /**
     * From here on the names are capitalised and live in the DataAccess.Entities namespace, so
     * they never collide with the lowercase parameter names above even where the words match.
     */
    private final static QName _UploadMetadataEmail_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", "Email");
    private final static QName _UploadMetadataFullname_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", "Fullname");
    private final static QName _UploadStatusCodeDI_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", "CodeDI");
    private final static QName _UploadStatusContribuableNumber_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", "ContribuableNumber");
    /**
     * Online and PJRequired are the only Boolean elements here; wrapping them keeps nil distinct
     * from false and from absent.
     */
    private final static QName _UploadStatusOnline_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", "Online");
    private final static QName _UploadStatusPJRequired_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", "PJRequired");
    /**
     * Carried as XMLGregorianCalendar, which keeps the parsed lexical fields, including an unset
     * time zone.
     */
    private final static QName _UploadStatusPJReturnedDate_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", "PJReturnedDate");
    private final static QName _UploadStatusSignature_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", "Signature");
    private final static QName _UploadStatusSignedDocHash_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", "SignedDocHash");
    private final static QName _UploadStatusSuisseIDNumber_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", "SuisseIDNumber");
    private final static QName _UploadStatusUploadGuid_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", "UploadGuid");

    /**
     * The factory keeps no state, and every create call returns a new JAXBElement, so one instance
     * can serve any number of callers.
     */
    public ObjectFactory() {
    }

    /**
     * The QName repeats the annotation's namespace and name, and the third constructor argument
     * repeats its scope; change them together or the built element no longer matches its
     * declaration.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", name = "Operation", scope = DispatcherFault.class)
    public JAXBElement<String> createDispatcherFaultOperation(String value) {
        return new JAXBElement<String>(_DispatcherFaultOperation_QNAME, String.class, DispatcherFault.class, value);
    }

    /**
     * Uses the SharedOperations ErrorDescription name, not the DispatcherFault one that the next
     * three methods use.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.SharedOperations", name = "ErrorDescription", scope = FaultBaseOfAuditOperationsStatusCodeAuditOperationsFaultYnQfVUem.class)
    public JAXBElement<String> createFaultBaseOfAuditOperationsStatusCodeAuditOperationsFaultYnQfVUemErrorDescription(String value) {
        return new JAXBElement<String>(_FaultBaseOfAuditOperationsStatusCodeAuditOperationsFaultYnQfVUemErrorDescription_QNAME, String.class, FaultBaseOfAuditOperationsStatusCodeAuditOperationsFaultYnQfVUem.class, value);
    }

    /**
     * First of three declarations built on the same QName; they differ only in the scope class
     * passed to the JAXBElement.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", name = "ErrorDescription", scope = FaultBaseOfDispatcherStatusCodeDispatcherFaultKyXDZ4Qt.class)
    public JAXBElement<String> createFaultBaseOfDispatcherStatusCodeDispatcherFaultKyXDZ4QtErrorDescription(String value) {
        return new JAXBElement<String>(_FaultBaseOfDispatcherStatusCodeDispatcherFaultKyXDZ4QtErrorDescription_QNAME, String.class, FaultBaseOfDispatcherStatusCodeDispatcherFaultKyXDZ4Qt.class, value);
    }

    /**
     * Same QName as the previous method, with FaultBaseOfPingStatusCodePingFaultSPjriToH as scope.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", name = "ErrorDescription", scope = FaultBaseOfPingStatusCodePingFaultSPjriToH.class)
    public JAXBElement<String> createFaultBaseOfPingStatusCodePingFaultSPjriToHErrorDescription(String value) {
        return new JAXBElement<String>(_FaultBaseOfDispatcherStatusCodeDispatcherFaultKyXDZ4QtErrorDescription_QNAME, String.class, FaultBaseOfPingStatusCodePingFaultSPjriToH.class, value);
    }

    /**
     * Third user of the shared ErrorDescription QName, scoped to its own fault base class.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", name = "ErrorDescription", scope = FaultBaseOfSetSuisseIDNumberStatusCodeSetSuisseIDNumberFaultjS53MzER.class)
    public JAXBElement<String> createFaultBaseOfSetSuisseIDNumberStatusCodeSetSuisseIDNumberFaultjS53MzERErrorDescription(String value) {
        return new JAXBElement<String>(_FaultBaseOfDispatcherStatusCodeDispatcherFaultKyXDZ4QtErrorDescription_QNAME, String.class, FaultBaseOfSetSuisseIDNumberStatusCodeSetSuisseIDNumberFaultjS53MzER.class, value);
    }

    /**
     * Passing null gives a JAXBElement whose isNil() is true, written as an element marked nil; a
     * null field in GEDFile instead leaves the element out.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher", name = "FileArray", scope = GEDFile.class)
    public JAXBElement<byte[]> createGEDFileFileArray(byte[] value) {
        return new JAXBElement<byte[]>(_GEDFileFileArray_QNAME, byte[].class, GEDFile.class, value);
    }

    /**
     * Both GEDFile elements live in the Dispatcher namespace, not the DispatcherService namespace
     * used by the operation parameters.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher", name = "FileName", scope = GEDFile.class)
    public JAXBElement<String> createGEDFileFileName(String value) {
        return new JAXBElement<String>(_GEDFileFileName_QNAME, String.class, GEDFile.class, value);
    }

    /**
     * First user of the shared guid QName; five other request classes build on the same constant.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "guid", scope = GetGEDFileByGuid.class)
    public JAXBElement<String> createGetGEDFileByGuidGuid(String value) {
        return new JAXBElement<String>(_GetGEDFileByGuidGuid_QNAME, String.class, GetGEDFileByGuid.class, value);
    }

    /**
     * The declared type is GEDFile.class, so a value of a subclass would make JAXB add an xsi:type
     * attribute.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "GetGEDFileByGuidResult", scope = GetGEDFileByGuidResponse.class)
    public JAXBElement<GEDFile> createGetGEDFileByGuidResponseGetGEDFileByGuidResult(GEDFile value) {
        return new JAXBElement<GEDFile>(_GetGEDFileByGuidResponseGetGEDFileByGuidResult_QNAME, GEDFile.class, GetGEDFileByGuidResponse.class, value);
    }

    /**
     * Lowercase contribuableNumber in the DispatcherService namespace; the same QName serves four
     * more request classes.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "contribuableNumber", scope = GetLastUploadStatus.class)
    public JAXBElement<String> createGetLastUploadStatusContribuableNumber(String value) {
        return new JAXBElement<String>(_GetLastUploadStatusContribuableNumber_QNAME, String.class, GetLastUploadStatus.class, value);
    }

    /**
     * Returns an UploadStatus, the same payload type as the GetUploadStatusByGuidResult element
     * but under its own name.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "GetLastUploadStatusResult", scope = GetLastUploadStatusResponse.class)
    public JAXBElement<UploadStatus> createGetLastUploadStatusResponseGetLastUploadStatusResult(UploadStatus value) {
        return new JAXBElement<UploadStatus>(_GetLastUploadStatusResponseGetLastUploadStatusResult_QNAME, UploadStatus.class, GetLastUploadStatusResponse.class, value);
    }

    /**
     * Reuses the guid QName; the scope GetTemporaryFileByGuid keeps it apart from the identical
     * declaration for GetGEDFileByGuid.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "guid", scope = GetTemporaryFileByGuid.class)
    public JAXBElement<String> createGetTemporaryFileByGuidGuid(String value) {
        return new JAXBElement<String>(_GetGEDFileByGuidGuid_QNAME, String.class, GetTemporaryFileByGuid.class, value);
    }

    /**
     * Wraps a GEDFile under its own result name, so the two file replies differ only in element
     * name and scope.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "GetTemporaryFileByGuidResult", scope = GetTemporaryFileByGuidResponse.class)
    public JAXBElement<GEDFile> createGetTemporaryFileByGuidResponseGetTemporaryFileByGuidResult(GEDFile value) {
        return new JAXBElement<GEDFile>(_GetTemporaryFileByGuidResponseGetTemporaryFileByGuidResult_QNAME, GEDFile.class, GetTemporaryFileByGuidResponse.class, value);
    }

    /**
     * One of three parameters of this request, all built from shared QNames: guid,
     * contribuableNumber and codeDI.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "guid", scope = GetUploadStatusByGuid.class)
    public JAXBElement<String> createGetUploadStatusByGuidGuid(String value) {
        return new JAXBElement<String>(_GetGEDFileByGuidGuid_QNAME, String.class, GetUploadStatusByGuid.class, value);
    }

    /**
     * Second parameter of the same request, built on the QName first declared for
     * GetLastUploadStatus.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "contribuableNumber", scope = GetUploadStatusByGuid.class)
    public JAXBElement<String> createGetUploadStatusByGuidContribuableNumber(String value) {
        return new JAXBElement<String>(_GetLastUploadStatusContribuableNumber_QNAME, String.class, GetUploadStatusByGuid.class, value);
    }

    /**
     * Lowercase codeDI; the DataAccess.Entities CodeDI is a separate element with a separate
     * QName.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "codeDI", scope = GetUploadStatusByGuid.class)
    public JAXBElement<String> createGetUploadStatusByGuidCodeDI(String value) {
        return new JAXBElement<String>(_GetUploadStatusByGuidCodeDI_QNAME, String.class, GetUploadStatusByGuid.class, value);
    }

    /**
     * Same payload type as the GetLastUploadStatusResult element, under a different element name
     * and scope.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "GetUploadStatusByGuidResult", scope = GetUploadStatusByGuidResponse.class)
    public JAXBElement<UploadStatus> createGetUploadStatusByGuidResponseGetUploadStatusByGuidResult(UploadStatus value) {
        return new JAXBElement<UploadStatus>(_GetUploadStatusByGuidResponseGetUploadStatusByGuidResult_QNAME, UploadStatus.class, GetUploadStatusByGuidResponse.class, value);
    }

    /**
     * First of two declarations on this QName; a setter request further down reuses it.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "suisseIDNumber", scope = GetUploadStatusBySuisseIDNumber.class)
    public JAXBElement<String> createGetUploadStatusBySuisseIDNumberSuisseIDNumber(String value) {
        return new JAXBElement<String>(_GetUploadStatusBySuisseIDNumberSuisseIDNumber_QNAME, String.class, GetUploadStatusBySuisseIDNumber.class, value);
    }

    /**
     * The only result here that wraps an array type, so a nil result stays distinct from a present
     * ArrayOfUploadStatus value.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "GetUploadStatusBySuisseIDNumberResult", scope = GetUploadStatusBySuisseIDNumberResponse.class)
    public JAXBElement<ArrayOfUploadStatus> createGetUploadStatusBySuisseIDNumberResponseGetUploadStatusBySuisseIDNumberResult(ArrayOfUploadStatus value) {
        return new JAXBElement<ArrayOfUploadStatus>(_GetUploadStatusBySuisseIDNumberResponseGetUploadStatusBySuisseIDNumberResult_QNAME, ArrayOfUploadStatus.class, GetUploadStatusBySuisseIDNumberResponse.class, value);
    }

    /**
     * Same three-parameter layout as GetUploadStatusByGuid, with each QName reused and only the
     * scope changed.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "guid", scope = GetUploadStatusMetadataByGuid.class)
    public JAXBElement<String> createGetUploadStatusMetadataByGuidGuid(String value) {
        return new JAXBElement<String>(_GetGEDFileByGuidGuid_QNAME, String.class, GetUploadStatusMetadataByGuid.class, value);
    }

    /**
     * The shared contribuableNumber QName, scoped to GetUploadStatusMetadataByGuid.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "contribuableNumber", scope = GetUploadStatusMetadataByGuid.class)
    public JAXBElement<String> createGetUploadStatusMetadataByGuidContribuableNumber(String value) {
        return new JAXBElement<String>(_GetLastUploadStatusContribuableNumber_QNAME, String.class, GetUploadStatusMetadataByGuid.class, value);
    }

    /**
     * The shared codeDI QName; this request and GetUploadStatusByGuid are its only users.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "codeDI", scope = GetUploadStatusMetadataByGuid.class)
    public JAXBElement<String> createGetUploadStatusMetadataByGuidCodeDI(String value) {
        return new JAXBElement<String>(_GetUploadStatusByGuidCodeDI_QNAME, String.class, GetUploadStatusMetadataByGuid.class, value);
    }

    /**
     * Wraps UploadMetadata, whose Email and Fullname elements are declared at the end of this
     * factory.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "GetUploadStatusMetadataByGuidResult", scope = GetUploadStatusMetadataByGuidResponse.class)
    public JAXBElement<UploadMetadata> createGetUploadStatusMetadataByGuidResponseGetUploadStatusMetadataByGuidResult(UploadMetadata value) {
        return new JAXBElement<UploadMetadata>(_GetUploadStatusMetadataByGuidResponseGetUploadStatusMetadataByGuidResult_QNAME, UploadMetadata.class, GetUploadStatusMetadataByGuidResponse.class, value);
    }

    /**
     * The contribuableNumber QName again; ProcessUpload declares no other element in this factory.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "contribuableNumber", scope = ProcessUpload.class)
    public JAXBElement<String> createProcessUploadContribuableNumber(String value) {
        return new JAXBElement<String>(_GetLastUploadStatusContribuableNumber_QNAME, String.class, ProcessUpload.class, value);
    }

    /**
     * The contribuableNumber QName again, the only element declared here for this request class.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "contribuableNumber", scope = PurgeDoducoFiles.class)
    public JAXBElement<String> createPurgeDoducoFilesContribuableNumber(String value) {
        return new JAXBElement<String>(_GetLastUploadStatusContribuableNumber_QNAME, String.class, PurgeDoducoFiles.class, value);
    }

    /**
     * The reply is a plain string result, and a null value yields a nil element like the other
     * wrappers.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "PurgeDoducoFilesResult", scope = PurgeDoducoFilesResponse.class)
    public JAXBElement<String> createPurgeDoducoFilesResponsePurgeDoducoFilesResult(String value) {
        return new JAXBElement<String>(_PurgeDoducoFilesResponsePurgeDoducoFilesResult_QNAME, String.class, PurgeDoducoFilesResponse.class, value);
    }

    /**
     * The guid QName again, for a request class that declares no other element in this factory.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "guid", scope = SetBiztalkProcessStatus.class)
    public JAXBElement<String> createSetBiztalkProcessStatusGuid(String value) {
        return new JAXBElement<String>(_GetGEDFileByGuidGuid_QNAME, String.class, SetBiztalkProcessStatus.class, value);
    }

    /**
     * First of three elements for SetSignedPDFFile, together with data and signatureID.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "guid", scope = SetSignedPDFFile.class)
    public JAXBElement<String> createSetSignedPDFFileGuid(String value) {
        return new JAXBElement<String>(_GetGEDFileByGuidGuid_QNAME, String.class, SetSignedPDFFile.class, value);
    }

    /**
     * An empty array gives an element with empty text, while null gives a nil element.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "data", scope = SetSignedPDFFile.class)
    public JAXBElement<byte[]> createSetSignedPDFFileData(byte[] value) {
        return new JAXBElement<byte[]>(_SetSignedPDFFileData_QNAME, byte[].class, SetSignedPDFFile.class, value);
    }

    /**
     * signatureID is declared only for this request, so its QName has a single user.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "signatureID", scope = SetSignedPDFFile.class)
    public JAXBElement<String> createSetSignedPDFFileSignatureID(String value) {
        return new JAXBElement<String>(_SetSignedPDFFileSignatureID_QNAME, String.class, SetSignedPDFFile.class, value);
    }

    /**
     * uploadGuid is a different local name from the shared guid, so it has its own QName and only
     * this user.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "uploadGuid", scope = SetSuisseIDNumber.class)
    public JAXBElement<String> createSetSuisseIDNumberUploadGuid(String value) {
        return new JAXBElement<String>(_SetSuisseIDNumberUploadGuid_QNAME, String.class, SetSuisseIDNumber.class, value);
    }

    /**
     * Reuses the QName of the lookup by the same parameter name, with the setter request as scope.
     */
    @XmlElementDecl(namespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "suisseIDNumber", scope = SetSuisseIDNumber.class)
    public JAXBElement<String> createSetSuisseIDNumberSuisseIDNumber(String value) {
        return new JAXBElement<String>(_GetUploadStatusBySuisseIDNumberSuisseIDNumber_QNAME, String.class, SetSuisseIDNumber.class, value);
    }

    /**
     * Email and Fullname are the only elements declared for UploadMetadata in this factory.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", name = "Email", scope = UploadMetadata.class)
    public JAXBElement<String> createUploadMetadataEmail(String value) {
        return new JAXBElement<String>(_UploadMetadataEmail_QNAME, String.class, UploadMetadata.class, value);
    }

    /**
     * Same namespace as Email, and it is also nillable through its JAXBElement.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", name = "Fullname", scope = UploadMetadata.class)
    public JAXBElement<String> createUploadMetadataFullname(String value) {
        return new JAXBElement<String>(_UploadMetadataFullname_QNAME, String.class, UploadMetadata.class, value);
    }

    /**
     * Capitalised CodeDI in the DataAccess.Entities namespace; each of the nine UploadStatus
     * declarations uses its own QName.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", name = "CodeDI", scope = UploadStatus.class)
    public JAXBElement<String> createUploadStatusCodeDI(String value) {
        return new JAXBElement<String>(_UploadStatusCodeDI_QNAME, String.class, UploadStatus.class, value);
    }

    /**
     * Distinct from the lowercase contribuableNumber parameter by both case and namespace.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", name = "ContribuableNumber", scope = UploadStatus.class)
    public JAXBElement<String> createUploadStatusContribuableNumber(String value) {
        return new JAXBElement<String>(_UploadStatusContribuableNumber_QNAME, String.class, UploadStatus.class, value);
    }

    /**
     * A Boolean wrapper, so callers see three states: absent, nil, or a value.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", name = "Online", scope = UploadStatus.class)
    public JAXBElement<Boolean> createUploadStatusOnline(Boolean value) {
        return new JAXBElement<Boolean>(_UploadStatusOnline_QNAME, Boolean.class, UploadStatus.class, value);
    }

    /**
     * Three-state like Online: absent, nil, or true or false.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", name = "PJRequired", scope = UploadStatus.class)
    public JAXBElement<Boolean> createUploadStatusPJRequired(Boolean value) {
        return new JAXBElement<Boolean>(_UploadStatusPJRequired_QNAME, Boolean.class, UploadStatus.class, value);
    }

    /**
     * A null value marshals as nil, so no placeholder date is needed for "no date".
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", name = "PJReturnedDate", scope = UploadStatus.class)
    public JAXBElement<XMLGregorianCalendar> createUploadStatusPJReturnedDate(XMLGregorianCalendar value) {
        return new JAXBElement<XMLGregorianCalendar>(_UploadStatusPJReturnedDate_QNAME, XMLGregorianCalendar.class, UploadStatus.class, value);
    }

    /**
     * A string element; the factory passes it through unchanged without checking its content.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", name = "Signature", scope = UploadStatus.class)
    public JAXBElement<String> createUploadStatusSignature(String value) {
        return new JAXBElement<String>(_UploadStatusSignature_QNAME, String.class, UploadStatus.class, value);
    }

    /**
     * Also a string element, carried as the text it arrives with.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", name = "SignedDocHash", scope = UploadStatus.class)
    public JAXBElement<String> createUploadStatusSignedDocHash(String value) {
        return new JAXBElement<String>(_UploadStatusSignedDocHash_QNAME, String.class, UploadStatus.class, value);
    }

    /**
     * Capitalised counterpart of the suisseIDNumber request parameter, in the entity namespace.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", name = "SuisseIDNumber", scope = UploadStatus.class)
    public JAXBElement<String> createUploadStatusSuisseIDNumber(String value) {
        return new JAXBElement<String>(_UploadStatusSuisseIDNumber_QNAME, String.class, UploadStatus.class, value);
    }

    /**
     * Last UploadStatus declaration, and the capitalised counterpart of the uploadGuid parameter.
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.DataAccess.Entities", name = "UploadGuid", scope = UploadStatus.class)
    public JAXBElement<String> createUploadStatusUploadGuid(String value) {
        return new JAXBElement<String>(_UploadStatusUploadGuid_QNAME, String.class, UploadStatus.class, value);
    }

}
