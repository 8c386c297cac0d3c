/*
 * Gives JAXB one place to build this package's message classes and the JAXBElement wrappers for
 * named XML elements. The no-argument methods just construct empty request and response objects.
 * Each @XmlElementDecl method pairs a QName constant with a value type and a scope class to
 * produce a JAXBElement. Methods with a null scope stand for top-level elements: the fault details
 * and the CheckSum, CodeDI, Token and Guid strings. The rest declare elements that exist only
 * inside one wrapper class, which is how the same local name, token, is registered for four
 * different types. Message classes such as ValidateWithCodeDI hold these wrappers in
 * @XmlElementRef fields, so building their values here keeps element name and scope matching what
 * JAXB marshals.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017;

import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

import org.datacontract.schemas._2004._07.acju_juratax.ArrayOfUploadStatus;
import org.datacontract.schemas._2004._07.acju_juratax.GetTokenFault;
import org.datacontract.schemas._2004._07.acju_juratax.GetUploadStatusFault;
import org.datacontract.schemas._2004._07.acju_juratax.PingFault;
import org.datacontract.schemas._2004._07.acju_juratax.UploadTaxFault;
import org.datacontract.schemas._2004._07.acju_juratax.WriteToBinaryLogFault;
import org.datacontract.schemas._2004._07.acju_juratax_uploadservice.HasAlreadySubmittedFault;
import org.datacontract.schemas._2004._07.acju_juratax_uploadservice.ValidateWithCodeDIFault;

@XmlRegistry
public class ObjectFactory
{

    private static final QName _PingFault_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "PingFault" );
    private static final QName _WriteToBinaryLogFault_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "WriteToBinaryLogFault" );
    private static final QName _GetTokenFault_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "GetTokenFault" );
    private static final QName _GetUploadStatusFault_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "GetUploadStatusFault" );
    private static final QName _HasAlreadySubmittedFault_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "HasAlreadySubmittedFault" );
    private static final QName _CheckSum_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "CheckSum" );
    private static final QName _CodeDI_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "CodeDI" );
    private static final QName _Token_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "Token" );
    private static final QName _Guid_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "Guid" );
    private static final QName _UploadTaxFault_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "UploadTaxFault" );
    private static final QName _ValidateWithCodeDIFault_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "ValidateWithCodeDIFault" );
    /**
     * This lowercase token name is shared by the scoped token factories of WriteToBinaryLog,
     * GetUploadStatus, HasAlreadySubmitted and ValidateWithCodeDI; only the scope argument tells
     * them apart, and it is distinct from the top-level Token element by case.
     */
    private static final QName _WriteToBinaryLogToken_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "token" );
    private static final QName _WriteToBinaryLogSource_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "source" );
    private static final QName _WriteToBinaryLogCorrelationID_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "correlationID" );
    private static final QName _WriteToBinaryLogBinaryData_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "binaryData" );
    private static final QName _GetTokenUserName_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "userName" );
    private static final QName _GetTokenPassword_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "password" );
    /**
     * Reused by the contribuableNumber factories scoped to GetToken, HasAlreadySubmitted and
     * ValidateWithCodeDI, so renaming it changes the element in all three messages.
     */
    private static final QName _GetTokenContribuableNumber_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "contribuableNumber" );
    private static final QName _GetTokenResponseGetTokenResult_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "GetTokenResult" );
    private static final QName _GetUploadStatusTransactionsGuid_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "transactionsGuid" );
    private static final QName _GetUploadStatusResponseGetUploadStatusResult_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "GetUploadStatusResult" );
    private static final QName _ValidateWithCodeDICodeDI_QNAME = new QName( "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", "codeDI" );

    /**
     * Each no-argument create method returns a new instance with every field unset (null for its
     * object fields), leaving the caller to fill in the request or to read a response after
     * unmarshalling.
     */
    public Ping createPing()
    {
        return new Ping();
    }

    public PingResponse createPingResponse()
    {
        return new PingResponse();
    }

    public WriteToBinaryLog createWriteToBinaryLog()
    {
        return new WriteToBinaryLog();
    }

    public WriteToBinaryLogResponse createWriteToBinaryLogResponse()
    {
        return new WriteToBinaryLogResponse();
    }

    public GetToken createGetToken()
    {
        return new GetToken();
    }

    public GetTokenResponse createGetTokenResponse()
    {
        return new GetTokenResponse();
    }

    public GetUploadStatus createGetUploadStatus()
    {
        return new GetUploadStatus();
    }

    public GetUploadStatusResponse createGetUploadStatusResponse()
    {
        return new GetUploadStatusResponse();
    }

    public HasAlreadySubmitted createHasAlreadySubmitted()
    {
        return new HasAlreadySubmitted();
    }

    public HasAlreadySubmittedResponse createHasAlreadySubmittedResponse()
    {
        return new HasAlreadySubmittedResponse();
    }

    public UploadPackage createUploadPackage()
    {
        return new UploadPackage();
    }

    public UploadPackageResponse createUploadPackageResponse()
    {
        return new UploadPackageResponse();
    }

    public ValidateWithCodeDI createValidateWithCodeDI()
    {
        return new ValidateWithCodeDI();
    }

    public ValidateWithCodeDIResponse createValidateWithCodeDIResponse()
    {
        return new ValidateWithCodeDIResponse();
    }

    /**
     * Top-level fault element: the scope argument of the JAXBElement is null, so JAXB treats
     * PingFault as a global element rather than one bound to an enclosing type.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "PingFault" )
    public JAXBElement<PingFault> createPingFault( PingFault value )
    {
        return new JAXBElement<PingFault>( _PingFault_QNAME, PingFault.class, null, value );
    }

    /**
     * Same global pattern as PingFault, pairing the WriteToBinaryLogFault QName with its fault
     * class.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "WriteToBinaryLogFault" )
    public JAXBElement<WriteToBinaryLogFault> createWriteToBinaryLogFault( WriteToBinaryLogFault value )
    {
        return new JAXBElement<WriteToBinaryLogFault>( _WriteToBinaryLogFault_QNAME, WriteToBinaryLogFault.class, null, value );
    }

    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "GetTokenFault" )
    public JAXBElement<GetTokenFault> createGetTokenFault( GetTokenFault value )
    {
        return new JAXBElement<GetTokenFault>( _GetTokenFault_QNAME, GetTokenFault.class, null, value );
    }

    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "GetUploadStatusFault" )
    public JAXBElement<GetUploadStatusFault> createGetUploadStatusFault( GetUploadStatusFault value )
    {
        return new JAXBElement<GetUploadStatusFault>( _GetUploadStatusFault_QNAME, GetUploadStatusFault.class, null, value );
    }

    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "HasAlreadySubmittedFault" )
    public JAXBElement<HasAlreadySubmittedFault> createHasAlreadySubmittedFault( HasAlreadySubmittedFault value )
    {
        return new JAXBElement<HasAlreadySubmittedFault>( _HasAlreadySubmittedFault_QNAME, HasAlreadySubmittedFault.class, null, value );
    }

    /**
     * CheckSum, CodeDI, Token and Guid are global string elements built the same way as the
     * faults, with null scope and String as the declared type.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "CheckSum" )
    public JAXBElement<String> createCheckSum( String value )
    {
        return new JAXBElement<String>( _CheckSum_QNAME, String.class, null, value );
    }

    /**
     * Global CodeDI element; note ValidateWithCodeDI carries its code in the scoped lowercase
     * codeDI element instead, created by createValidateWithCodeDICodeDI.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "CodeDI" )
    public JAXBElement<String> createCodeDI( String value )
    {
        return new JAXBElement<String>( _CodeDI_QNAME, String.class, null, value );
    }

    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "Token" )
    public JAXBElement<String> createToken( String value )
    {
        return new JAXBElement<String>( _Token_QNAME, String.class, null, value );
    }

    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "Guid" )
    public JAXBElement<String> createGuid( String value )
    {
        return new JAXBElement<String>( _Guid_QNAME, String.class, null, value );
    }

    /**
     * UploadTaxFault and ValidateWithCodeDIFault follow the same global fault pattern; the value
     * is wrapped as given, without copying or checking it.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "UploadTaxFault" )
    public JAXBElement<UploadTaxFault> createUploadTaxFault( UploadTaxFault value )
    {
        return new JAXBElement<UploadTaxFault>( _UploadTaxFault_QNAME, UploadTaxFault.class, null, value );
    }

    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "ValidateWithCodeDIFault" )
    public JAXBElement<ValidateWithCodeDIFault> createValidateWithCodeDIFault( ValidateWithCodeDIFault value )
    {
        return new JAXBElement<ValidateWithCodeDIFault>( _ValidateWithCodeDIFault_QNAME, ValidateWithCodeDIFault.class, null, value );
    }

    /**
     * First scoped factory: passing WriteToBinaryLog.class as scope binds this token element only
     * inside WriteToBinaryLog, which lets other types declare their own token with the same QName.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "token", scope = WriteToBinaryLog.class )
    public JAXBElement<String> createWriteToBinaryLogToken( String value )
    {
        return new JAXBElement<String>( _WriteToBinaryLogToken_QNAME, String.class, WriteToBinaryLog.class, value );
    }

    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "source", scope = WriteToBinaryLog.class )
    public JAXBElement<String> createWriteToBinaryLogSource( String value )
    {
        return new JAXBElement<String>( _WriteToBinaryLogSource_QNAME, String.class, WriteToBinaryLog.class, value );
    }

    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "correlationID", scope = WriteToBinaryLog.class )
    public JAXBElement<String> createWriteToBinaryLogCorrelationID( String value )
    {
        return new JAXBElement<String>( _WriteToBinaryLogCorrelationID_QNAME, String.class, WriteToBinaryLog.class, value );
    }

    /**
     * The byte[] value is wrapped as is; JAXB by default writes a byte[] as base64Binary text when
     * the enclosing WriteToBinaryLog is marshalled.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "binaryData", scope = WriteToBinaryLog.class )
    public JAXBElement<byte[]> createWriteToBinaryLogBinaryData( byte[] value )
    {
        return new JAXBElement<byte[]>( _WriteToBinaryLogBinaryData_QNAME, byte[].class, WriteToBinaryLog.class, value );
    }

    /**
     * The three GetToken factories below build its userName, password and contribuableNumber
     * children, each scoped to GetToken.class.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "userName", scope = GetToken.class )
    public JAXBElement<String> createGetTokenUserName( String value )
    {
        return new JAXBElement<String>( _GetTokenUserName_QNAME, String.class, GetToken.class, value );
    }

    /**
     * The password string is carried unchanged in the JAXBElement; nothing here encodes or hides
     * it before marshalling.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "password", scope = GetToken.class )
    public JAXBElement<String> createGetTokenPassword( String value )
    {
        return new JAXBElement<String>( _GetTokenPassword_QNAME, String.class, GetToken.class, value );
    }

    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "contribuableNumber", scope = GetToken.class )
    public JAXBElement<String> createGetTokenContribuableNumber( String value )
    {
        return new JAXBElement<String>( _GetTokenContribuableNumber_QNAME, String.class, GetToken.class, value );
    }

    /**
     * Wraps the string that GetTokenResponse carries as GetTokenResult; callers reading a response
     * get this element and must call getValue for the string.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "GetTokenResult", scope = GetTokenResponse.class )
    public JAXBElement<String> createGetTokenResponseGetTokenResult( String value )
    {
        return new JAXBElement<String>( _GetTokenResponseGetTokenResult_QNAME, String.class, GetTokenResponse.class, value );
    }

    /**
     * The transactionsGuid element holds an ArrayOfstring, so a status query for several
     * transactions passes one wrapper containing the whole list rather than one element per
     * identifier.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "transactionsGuid", scope = GetUploadStatus.class )
    public JAXBElement<ArrayOfstring> createGetUploadStatusTransactionsGuid( ArrayOfstring value )
    {
        return new JAXBElement<ArrayOfstring>( _GetUploadStatusTransactionsGuid_QNAME, ArrayOfstring.class, GetUploadStatus.class, value );
    }

    /**
     * Reuses the WriteToBinaryLog token QName; the GetUploadStatus scope is what makes this a
     * separate mapping.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "token", scope = GetUploadStatus.class )
    public JAXBElement<String> createGetUploadStatusToken( String value )
    {
        return new JAXBElement<String>( _WriteToBinaryLogToken_QNAME, String.class, GetUploadStatus.class, value );
    }

    /**
     * GetUploadStatusResult is typed ArrayOfUploadStatus and scoped to GetUploadStatusResponse, so
     * the statuses come back as one list element.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "GetUploadStatusResult", scope = GetUploadStatusResponse.class )
    public JAXBElement<ArrayOfUploadStatus> createGetUploadStatusResponseGetUploadStatusResult( ArrayOfUploadStatus value )
    {
        return new JAXBElement<ArrayOfUploadStatus>( _GetUploadStatusResponseGetUploadStatusResult_QNAME, ArrayOfUploadStatus.class, GetUploadStatusResponse.class, value );
    }

    /**
     * Token for HasAlreadySubmitted, again sharing the lowercase token QName under a different
     * scope.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "token", scope = HasAlreadySubmitted.class )
    public JAXBElement<String> createHasAlreadySubmittedToken( String value )
    {
        return new JAXBElement<String>( _WriteToBinaryLogToken_QNAME, String.class, HasAlreadySubmitted.class, value );
    }

    /**
     * Reuses the GetToken contribuableNumber QName, scoped to HasAlreadySubmitted.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "contribuableNumber", scope = HasAlreadySubmitted.class )
    public JAXBElement<String> createHasAlreadySubmittedContribuableNumber( String value )
    {
        return new JAXBElement<String>( _GetTokenContribuableNumber_QNAME, String.class, HasAlreadySubmitted.class, value );
    }

    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "token", scope = ValidateWithCodeDI.class )
    public JAXBElement<String> createValidateWithCodeDIToken( String value )
    {
        return new JAXBElement<String>( _WriteToBinaryLogToken_QNAME, String.class, ValidateWithCodeDI.class, value );
    }

    /**
     * Builds the value for ValidateWithCodeDI.setContribuableNumber, sharing the QName of the
     * GetToken and HasAlreadySubmitted versions.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "contribuableNumber", scope = ValidateWithCodeDI.class )
    public JAXBElement<String> createValidateWithCodeDIContribuableNumber( String value )
    {
        return new JAXBElement<String>( _GetTokenContribuableNumber_QNAME, String.class, ValidateWithCodeDI.class, value );
    }

    /**
     * Builds the value for ValidateWithCodeDI.setCodeDI; its own lowercase codeDI QName keeps it
     * apart from the global CodeDI element.
     */
    @XmlElementDecl( namespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "codeDI", scope = ValidateWithCodeDI.class )
    public JAXBElement<String> createValidateWithCodeDICodeDI( String value )
    {
        return new JAXBElement<String>( _ValidateWithCodeDICodeDI_QNAME, String.class, ValidateWithCodeDI.class, value );
    }

}
