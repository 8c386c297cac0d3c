/*
 * Registers with JAXB the XML elements of one upload-service namespace and builds their Java
 * values, either as bare objects or wrapped in JAXBElement with a fixed element name. The
 * no-argument create methods return new, empty objects. The one-argument overloads wrap a
 * caller-supplied object or string under a QName held in a static field. Wrappers whose scope is
 * null stand for elements that may appear anywhere. Scoped wrappers stand for child elements that
 * are valid only inside one type. The usual order is to create an object, fill it, then wrap it
 * when it must be written as a named element.
 */
package org.datacontract.schemas._2004._07.acju_juratax;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the
 * org.datacontract.schemas._2004._07.acju_juratax package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _PingFault_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "PingFault");
    /**
     * The local part keeps the underscore in "Av_PX2LSN" that the Java identifier drops, so only
     * the constant name may follow the Java spelling and the XML string must stay as written.
     */
    private final static QName _FaultBaseOfPingStatusCodePingFaultAvPX2LSN_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "FaultBaseOfPingStatusCodePingFaultAv_PX2LSN");
    /**
     * Global element whose content is a PingStatusCode value, used by createPingStatusCode with a
     * null scope.
     */
    private final static QName _PingStatusCode_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "PingStatusCode");
    /**
     * Global element name for a WriteToBinaryLogFault value, paired with the same-named
     * declaration further down.
     */
    private final static QName _WriteToBinaryLogFault_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "WriteToBinaryLogFault");
    /**
     * The underscore in "Av_PX2LSN" belongs to the XML name and is absent from the Java class
     * name, so the two spellings must not be aligned.
     */
    private final static QName _FaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSN_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "FaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAv_PX2LSN");
    /**
     * Global element carrying a WriteToBinaryLogStatusCode value.
     */
    private final static QName _WriteToBinaryLogStatusCode_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "WriteToBinaryLogStatusCode");
    /**
     * Global element name for a GetTokenFault value.
     */
    private final static QName _GetTokenFault_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "GetTokenFault");
    /**
     * Same underscore rule as the other "Av_PX2LSN" names: the XML form keeps it and the Java form
     * drops it.
     */
    private final static QName _FaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSN_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "FaultBaseOfGetTokenStatusCodeGetTokenFaultAv_PX2LSN");
    /**
     * Global element carrying a GetTokenStatusCode value.
     */
    private final static QName _GetTokenStatusCode_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "GetTokenStatusCode");
    /**
     * Global element whose content is the ArrayOfUploadStatus list type, usable as a document
     * root.
     */
    private final static QName _ArrayOfUploadStatus_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "ArrayOfUploadStatus");
    /**
     * Used for UploadStatus only as a global element. The scoped child QNames for UploadStatus are
     * separate fields further down.
     */
    private final static QName _UploadStatus_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "UploadStatus");
    /**
     * Global element name for a GetUploadStatusFault value.
     */
    private final static QName _GetUploadStatusFault_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "GetUploadStatusFault");
    /**
     * The XML local part keeps "Av_PX2LSN" with its underscore, unlike the Java type it wraps.
     */
    private final static QName _FaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSN_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "FaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAv_PX2LSN");
    /**
     * Global element carrying a GetUploadStatusCode value.
     */
    private final static QName _GetUploadStatusCode_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "GetUploadStatusCode");
    /**
     * The XML name ends in "Fault3jGVvJ8U" with a lowercase j, while the Java class uses an
     * uppercase J. The string must keep the lowercase form, because element matching compares
     * names case-sensitively.
     */
    private final static QName _FaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8U_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "FaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3jGVvJ8U");
    /**
     * Global element name for an UploadTaxFault value.
     */
    private final static QName _UploadTaxFault_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "UploadTaxFault");
    /**
     * Underscore kept in the XML name and dropped in the Java identifier, as with the other
     * fault-base QNames.
     */
    private final static QName _FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSN_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAv_PX2LSN");
    /**
     * Global element carrying an UploadTaxStatusCode value.
     */
    private final static QName _UploadTaxStatusCode_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "UploadTaxStatusCode");
    /**
     * The XML local part has a lowercase j in "3jGVvJ8U" and must keep it, even though the Java
     * class spells it with an uppercase J.
     */
    private final static QName _FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3jGVvJ8U");
    /**
     * One QName, "ErrorDescription", serves seven scoped factory methods below, not just the one
     * its field name mentions. The scope class passed with it, not the QName, tells JAXB which
     * parent type the element belongs to.
     */
    private final static QName _FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8UErrorDescription_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "ErrorDescription");
    /**
     * Child element name used only inside UploadStatus, passed with UploadStatus.class as the
     * scope.
     */
    private final static QName _UploadStatusCodeDI_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "CodeDI");
    /**
     * Local part spelled "ContribuableNumber" exactly as in the XML; scoped to UploadStatus like
     * its neighbours.
     */
    private final static QName _UploadStatusContribuableNumber_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "ContribuableNumber");
    /**
     * Third UploadStatus-scoped child name, holding a string value.
     */
    private final static QName _UploadStatusUploadGuid_QNAME = new QName("http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", "UploadGuid");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package:
     * org.datacontract.schemas._2004._07.acju_juratax
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link PingFault }
     * 
     */
    public PingFault createPingFault() {
        // Returns a new empty object with nothing set. Callers fill it before wrapping it with the
        // one-argument overload of the same name.
        return new PingFault();
    }

    /**
     * Create an instance of {@link WriteToBinaryLogFault }
     * 
     */
    public WriteToBinaryLogFault createWriteToBinaryLogFault() {
        // New empty instance. The same-named overload taking a WriteToBinaryLogFault wraps it as a
        // global element.
        return new WriteToBinaryLogFault();
    }

    /**
     * Create an instance of {@link GetTokenFault }
     * 
     */
    public GetTokenFault createGetTokenFault() {
        // Fresh GetTokenFault with nothing set, for callers that build the fault content by hand.
        return new GetTokenFault();
    }

    /**
     * Create an instance of {@link ArrayOfUploadStatus }
     * 
     */
    public ArrayOfUploadStatus createArrayOfUploadStatus() {
        // New, empty list holder. Wrap it with createArrayOfUploadStatus(value) to write it as the
        // ArrayOfUploadStatus root element.
        return new ArrayOfUploadStatus();
    }

    /**
     * Create an instance of {@link GetUploadStatusFault }
     * 
     */
    public GetUploadStatusFault createGetUploadStatusFault() {
        // New empty GetUploadStatusFault, with no element name attached until it is wrapped.
        return new GetUploadStatusFault();
    }

    /**
     * Create an instance of {@link UploadTaxFault }
     * 
     */
    public UploadTaxFault createUploadTaxFault() {
        // Fresh UploadTaxFault with nothing set.
        return new UploadTaxFault();
    }

    /**
     * Create an instance of {@link FaultBaseOfPingStatusCodePingFaultAvPX2LSN }
     * 
     */
    public FaultBaseOfPingStatusCodePingFaultAvPX2LSN createFaultBaseOfPingStatusCodePingFaultAvPX2LSN() {
        // Returns an empty fault base. Its ErrorDescription child is set through the scoped
        // factory method near the end of the class, which ties the shared QName to this type.
        return new FaultBaseOfPingStatusCodePingFaultAvPX2LSN();
    }

    /**
     * Create an instance of
     * {@link FaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSN
     * }
     * 
     */
    public FaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSN createFaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSN() {
        // New empty fault base whose ErrorDescription is built by the method scoped to this class.
        return new FaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSN();
    }

    /**
     * Create an instance of
     * {@link FaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSN }
     * 
     */
    public FaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSN createFaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSN() {
        // Empty fault base for the token operation. The matching ErrorDescription wrapper uses
        // this class as its scope.
        return new FaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSN();
    }

    /**
     * Create an instance of {@link UploadStatus }
     * 
     */
    public UploadStatus createUploadStatus() {
        // New empty UploadStatus. Its CodeDI, ContribuableNumber and UploadGuid children are built
        // by the three UploadStatus-scoped methods.
        return new UploadStatus();
    }

    /**
     * Create an instance of
     * {@link FaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSN }
     * 
     */
    public FaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSN createFaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSN() {
        // New empty fault base for the upload-status operation.
        return new FaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSN();
    }

    /**
     * Create an instance of
     * {@link FaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8U
     * }
     * 
     */
    public FaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8U createFaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8U() {
        // Returns an empty instance of the Java type whose XML element name differs in case
        // ("3jGVvJ8U") from its class name.
        return new FaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8U();
    }

    /**
     * Create an instance of
     * {@link FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSN }
     * 
     */
    public FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSN createFaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSN() {
        // New empty fault base for the tax-upload operation, paired with its own scoped
        // ErrorDescription method.
        return new FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSN();
    }

    /**
     * Create an instance of
     * {@link FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U
     * }
     * 
     */
    public FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U createFaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U() {
        // Empty fault base. Despite its name, the shared ErrorDescription QName field is used by
        // every scoped ErrorDescription method, not only by this type's.
        return new FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PingFault }
     * {@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "PingFault")
    public JAXBElement<PingFault> createPingFault(PingFault value) {
        // A null scope makes this a global declaration. The value is stored as given, and a null
        // value yields a JAXBElement whose isNil() is true.
        return new JAXBElement<PingFault>(_PingFault_QNAME, PingFault.class, null, value);
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <}{@link FaultBaseOfPingStatusCodePingFaultAvPX2LSN
     * }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "FaultBaseOfPingStatusCodePingFaultAv_PX2LSN")
    public JAXBElement<FaultBaseOfPingStatusCodePingFaultAvPX2LSN> createFaultBaseOfPingStatusCodePingFaultAvPX2LSN(FaultBaseOfPingStatusCodePingFaultAvPX2LSN value) {
        // Wraps the fault base as a global element using the underscore form of the XML name held
        // in the QName constant.
        return new JAXBElement<FaultBaseOfPingStatusCodePingFaultAvPX2LSN>(_FaultBaseOfPingStatusCodePingFaultAvPX2LSN_QNAME, FaultBaseOfPingStatusCodePingFaultAvPX2LSN.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PingStatusCode }
     * {@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "PingStatusCode")
    public JAXBElement<PingStatusCode> createPingStatusCode(PingStatusCode value) {
        // Wraps a PingStatusCode as a global element with no scope, so it can stand as a document
        // root or be matched wherever that name appears.
        return new JAXBElement<PingStatusCode>(_PingStatusCode_QNAME, PingStatusCode.class, null, value);
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <}{@link WriteToBinaryLogFault }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "WriteToBinaryLogFault")
    public JAXBElement<WriteToBinaryLogFault> createWriteToBinaryLogFault(WriteToBinaryLogFault value) {
        // Global wrapper. The declared type WriteToBinaryLogFault.class is the element's declared
        // type, kept separate from the runtime class of the value passed in.
        return new JAXBElement<WriteToBinaryLogFault>(_WriteToBinaryLogFault_QNAME, WriteToBinaryLogFault.class, null, value);
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <}{@link FaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSN
     * }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "FaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAv_PX2LSN")
    public JAXBElement<FaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSN> createFaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSN(FaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSN value) {
        // Global wrapper for the fault base. The name in the annotation and the name in the QName
        // constant are the same string and must change together.
        return new JAXBElement<FaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSN>(_FaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSN_QNAME, FaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSN.class, null, value);
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <}{@link WriteToBinaryLogStatusCode }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "WriteToBinaryLogStatusCode")
    public JAXBElement<WriteToBinaryLogStatusCode> createWriteToBinaryLogStatusCode(WriteToBinaryLogStatusCode value) {
        // Wraps the status code value under its global element name with a null scope.
        return new JAXBElement<WriteToBinaryLogStatusCode>(_WriteToBinaryLogStatusCode_QNAME, WriteToBinaryLogStatusCode.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetTokenFault }
     * {@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "GetTokenFault")
    public JAXBElement<GetTokenFault> createGetTokenFault(GetTokenFault value) {
        // Global wrapper for a GetTokenFault. The no-argument overload of the same name returns
        // the bare object instead.
        return new JAXBElement<GetTokenFault>(_GetTokenFault_QNAME, GetTokenFault.class, null, value);
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <}{@link FaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSN
     * }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "FaultBaseOfGetTokenStatusCodeGetTokenFaultAv_PX2LSN")
    public JAXBElement<FaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSN> createFaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSN(FaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSN value) {
        // Wraps the token fault base globally. Its scoped ErrorDescription child is created
        // separately and does not pass through this method.
        return new JAXBElement<FaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSN>(_FaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSN_QNAME, FaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSN.class, null, value);
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <}{@link GetTokenStatusCode }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "GetTokenStatusCode")
    public JAXBElement<GetTokenStatusCode> createGetTokenStatusCode(GetTokenStatusCode value) {
        // Wraps a GetTokenStatusCode value under the global name from the matching QName constant.
        return new JAXBElement<GetTokenStatusCode>(_GetTokenStatusCode_QNAME, GetTokenStatusCode.class, null, value);
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <}{@link ArrayOfUploadStatus }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "ArrayOfUploadStatus")
    public JAXBElement<ArrayOfUploadStatus> createArrayOfUploadStatus(ArrayOfUploadStatus value) {
        // Wraps a filled list holder so it can be marshalled as a root element. Marshalling the
        // bare object directly lacks this element name.
        return new JAXBElement<ArrayOfUploadStatus>(_ArrayOfUploadStatus_QNAME, ArrayOfUploadStatus.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UploadStatus }
     * {@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "UploadStatus")
    public JAXBElement<UploadStatus> createUploadStatus(UploadStatus value) {
        // Global UploadStatus wrapper. The child elements of UploadStatus use different, scoped
        // QNames declared below.
        return new JAXBElement<UploadStatus>(_UploadStatus_QNAME, UploadStatus.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetUploadStatusFault }
     * {@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "GetUploadStatusFault")
    public JAXBElement<GetUploadStatusFault> createGetUploadStatusFault(GetUploadStatusFault value) {
        // Wraps a GetUploadStatusFault as a global element with a null scope.
        return new JAXBElement<GetUploadStatusFault>(_GetUploadStatusFault_QNAME, GetUploadStatusFault.class, null, value);
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <}{@link FaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSN
     * }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "FaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAv_PX2LSN")
    public JAXBElement<FaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSN> createFaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSN(FaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSN value) {
        // Global wrapper for the upload-status fault base, keeping the underscore form of the
        // element name.
        return new JAXBElement<FaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSN>(_FaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSN_QNAME, FaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSN.class, null, value);
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <}{@link GetUploadStatusCode }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "GetUploadStatusCode")
    public JAXBElement<GetUploadStatusCode> createGetUploadStatusCode(GetUploadStatusCode value) {
        // Wraps a GetUploadStatusCode value under its global element name.
        return new JAXBElement<GetUploadStatusCode>(_GetUploadStatusCode_QNAME, GetUploadStatusCode.class, null, value);
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <}{@link FaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8U
     * }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "FaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3jGVvJ8U")
    public JAXBElement<FaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8U> createFaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8U(FaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8U value) {
        // Both the annotation and the QName use the lowercase-j XML spelling. Only the Java type
        // name carries the uppercase J.
        return new JAXBElement<FaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8U>(_FaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8U_QNAME, FaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8U.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link UploadTaxFault }
     * {@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "UploadTaxFault")
    public JAXBElement<UploadTaxFault> createUploadTaxFault(UploadTaxFault value) {
        // Global wrapper for an UploadTaxFault, the one-argument overload of createUploadTaxFault.
        return new JAXBElement<UploadTaxFault>(_UploadTaxFault_QNAME, UploadTaxFault.class, null, value);
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <}{@link FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSN
     * }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAv_PX2LSN")
    public JAXBElement<FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSN> createFaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSN(FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSN value) {
        // Wraps the tax-upload fault base as a global element with a null scope.
        return new JAXBElement<FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSN>(_FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSN_QNAME, FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSN.class, null, value);
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <}{@link UploadTaxStatusCode }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "UploadTaxStatusCode")
    public JAXBElement<UploadTaxStatusCode> createUploadTaxStatusCode(UploadTaxStatusCode value) {
        // Wraps an UploadTaxStatusCode value under its global element name.
        return new JAXBElement<UploadTaxStatusCode>(_UploadTaxStatusCode_QNAME, UploadTaxStatusCode.class, null, value);
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <}{@link FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U
     * }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3jGVvJ8U")
    public JAXBElement<FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U> createFaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U(FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U value) {
        // Global wrapper for the fault base whose XML name uses the lowercase-j spelling.
        return new JAXBElement<FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U>(_FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U_QNAME, FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "ErrorDescription", scope = FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U.class)
    public JAXBElement<String> createFaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8UErrorDescription(String value) {
        // Passing the fault-base class as scope makes this ErrorDescription local to that type.
        // JAXB can then tell it apart from the six other ErrorDescription declarations that share
        // the same namespace and local name.
        return new JAXBElement<String>(_FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8UErrorDescription_QNAME, String.class, FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8U.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "ErrorDescription", scope = FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSN.class)
    public JAXBElement<String> createFaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSNErrorDescription(String value) {
        // Reuses the shared ErrorDescription QName. Only the third constructor argument, the scope
        // class, differs from the other ErrorDescription methods, and it must match the scope in
        // the annotation.
        return new JAXBElement<String>(_FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8UErrorDescription_QNAME, String.class, FaultBaseOfUploadTaxStatusCodeUploadTaxFaultAvPX2LSN.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "ErrorDescription", scope = FaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8U.class)
    public JAXBElement<String> createFaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8UErrorDescription(String value) {
        // The scope here is the HasAlreadySubmitted fault base, so this wrapper applies only to
        // ErrorDescription children of that type. The QName is identical to its siblings'.
        return new JAXBElement<String>(_FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8UErrorDescription_QNAME, String.class, FaultBaseOfHasAlreadySubmittedStatusCodeHasAlreadySubmittedFault3JGVvJ8U.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "ErrorDescription", scope = FaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSN.class)
    public JAXBElement<String> createFaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSNErrorDescription(String value) {
        // ErrorDescription scoped to the upload-status fault base. Swapping the scope class for a
        // sibling's would bind the string to the wrong parent type.
        return new JAXBElement<String>(_FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8UErrorDescription_QNAME, String.class, FaultBaseOfGetUploadStatusCodeGetUploadStatusFaultAvPX2LSN.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "CodeDI", scope = UploadStatus.class)
    public JAXBElement<String> createUploadStatusCodeDI(String value) {
        // String child of UploadStatus. The scope argument and the annotation's scope must both
        // name UploadStatus.class.
        return new JAXBElement<String>(_UploadStatusCodeDI_QNAME, String.class, UploadStatus.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "ContribuableNumber", scope = UploadStatus.class)
    public JAXBElement<String> createUploadStatusContribuableNumber(String value) {
        // Wraps the ContribuableNumber text as a child local to UploadStatus, using its own QName
        // rather than a shared one.
        return new JAXBElement<String>(_UploadStatusContribuableNumber_QNAME, String.class, UploadStatus.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "UploadGuid", scope = UploadStatus.class)
    public JAXBElement<String> createUploadStatusUploadGuid(String value) {
        // Wraps the UploadGuid text as a string child of UploadStatus. The value is kept as a
        // String; nothing here parses or checks its format.
        return new JAXBElement<String>(_UploadStatusUploadGuid_QNAME, String.class, UploadStatus.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "ErrorDescription", scope = FaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSN.class)
    public JAXBElement<String> createFaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSNErrorDescription(String value) {
        // ErrorDescription scoped to the token fault base, built from the same shared QName as the
        // other fault bases.
        return new JAXBElement<String>(_FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8UErrorDescription_QNAME, String.class, FaultBaseOfGetTokenStatusCodeGetTokenFaultAvPX2LSN.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "ErrorDescription", scope = FaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSN.class)
    public JAXBElement<String> createFaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSNErrorDescription(String value) {
        // ErrorDescription for the binary-log fault base. As with its siblings, the annotation
        // scope and the constructor scope must name the same class.
        return new JAXBElement<String>(_FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8UErrorDescription_QNAME, String.class, FaultBaseOfWriteToBinaryLogStatusCodeWriteToBinaryLogFaultAvPX2LSN.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.UploadService", name = "ErrorDescription", scope = FaultBaseOfPingStatusCodePingFaultAvPX2LSN.class)
    public JAXBElement<String> createFaultBaseOfPingStatusCodePingFaultAvPX2LSNErrorDescription(String value) {
        // ErrorDescription scoped to the ping fault base. This is the last of the seven wrappers
        // that reuse the single ErrorDescription QName, each set apart only by its scope class.
        return new JAXBElement<String>(_FaultBaseOfValidateWithCodeDIStatusCodeValidateWithCodeDIFault3JGVvJ8UErrorDescription_QNAME, String.class, FaultBaseOfPingStatusCodePingFaultAvPX2LSN.class, value);
    }

}
