/*
 * A JAX-WS client-side contract for a SOAP upload service, where each operation is bound to a
 * fixed SOAP action and maps its failure to its own fault message exception. GetToken,
 * ValidateWithCodeDI, HasAlreadySubmitted, GetUploadStatus and WriteToBinaryLog each come in three
 * forms: a blocking call, a polling Response form, and a form that takes an AsyncHandler callback
 * and returns a Future. Ping and UploadTaxWithMTOM have only the blocking form. getToken takes a
 * user name, password and contribuable number and returns a String, and every later call except
 * ping takes a String token parameter. uploadTaxWithMTOM sends the token, CheckSum and CodeDI as
 * SOAP headers beside the UploadPackage body, and hands back a Guid header through its Holder.
 */
package https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09;

import com.microsoft.schemas._2003._10.serialization.ObjectFactory;
import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;

import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetTokenResponse;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetUploadStatusResponse;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.HasAlreadySubmittedResponse;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.UploadPackage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.UploadPackageResponse;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.ValidateWithCodeDIResponse;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.WriteToBinaryLogResponse;

import java.util.concurrent.Future;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.AsyncHandler;
import javax.xml.ws.FaultAction;
import javax.xml.ws.Holder;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.Response;
import javax.xml.ws.ResponseWrapper;

import org.datacontract.schemas._2004._07.acju_juratax.ArrayOfUploadStatus;

/**
 * The target namespace here must match the service's WSDL, because every request and response
 * wrapper uses this same namespace. Each Action and FaultAction URI is also built from this
 * namespace plus "/UploadService/" and the operation name, so a change here has to be carried into
 * all of those strings. The name "UploadService" is the port type that the JAX-WS runtime binds
 * this interface to.
 */
@WebService(targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "UploadService")
@XmlSeeAlso({
    // These ObjectFactory classes pull their packages into the JAXB context that the runtime
    // builds for this interface. That lets it marshal and unmarshal types it cannot reach through
    // the method signatures alone, such as ArrayOfstring, ArrayOfUploadStatus and the request and
    // response wrapper classes. If an entry is dropped, types from that package may fail to bind
    // when a message is sent or parsed.
    ObjectFactory.class,
    org.datacontract.schemas._2004._07.acju_juratax.ObjectFactory.class,
    com.microsoft.schemas._2003._10.serialization.arrays.ObjectFactory.class,
    org.datacontract.schemas._2004._07.acju_juratax_dataaccess.ObjectFactory.class,
    org.datacontract.schemas._2004._07.acju_juratax_uploadservice.ObjectFactory.class,
    https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.ObjectFactory.class
})
public interface UploadService {


    /**
     * 
     * @param userName
     * @param password
     * @param contribuableNumber
     * @return
     *     returns javax.xml.ws.Response<https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetTokenResponse>
     */
    @WebMethod(operationName = "GetToken")
    @RequestWrapper(localName = "GetToken", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetToken")
    @ResponseWrapper(localName = "GetTokenResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetTokenResponse")
    public Response<GetTokenResponse> getTokenAsync(
        @WebParam(name = "userName", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String userName,
        @WebParam(name = "password", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String password,
        @WebParam(name = "contribuableNumber", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String contribuableNumber);

    /**
     * 
     * @param asyncHandler
     * @param contribuableNumber
     * @param password
     * @param userName
     * @return
     *     returns java.util.concurrent.Future<? extends java.lang.Object>
     */
    @WebMethod(operationName = "GetToken")
    @ResponseWrapper(localName = "GetTokenResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetTokenResponse")
    @RequestWrapper(localName = "GetToken", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetToken")
    public Future<?> getTokenAsync(
        @WebParam(name = "userName", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String userName,
        @WebParam(name = "password", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String password,
        @WebParam(name = "contribuableNumber", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String contribuableNumber,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        AsyncHandler<GetTokenResponse> asyncHandler);

    /**
     * 
     * @param contribuableNumber
     * @param password
     * @param userName
     * @return
     *     returns java.lang.String
     * @throws UploadServiceGetTokenGetTokenFaultFaultMessage
     */
    @WebMethod(operationName = "GetToken", action = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/GetToken")
    @RequestWrapper(localName = "GetToken", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetToken")
    @ResponseWrapper(localName = "GetTokenResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetTokenResponse")
    @Action(input = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/GetToken", output = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/GetTokenResponse", fault = {
        @FaultAction(className = UploadServiceGetTokenGetTokenFaultFaultMessage.class, value = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/GetTokenGetTokenFault")
    })
    @WebResult(name = "GetTokenResult", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
    public String getToken(
        @WebParam(name = "userName", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String userName,
        @WebParam(name = "password", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String password,
        @WebParam(name = "contribuableNumber", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String contribuableNumber)
        throws UploadServiceGetTokenGetTokenFaultFaultMessage
    ;

    /**
     * 
     * @param contribuableNumber
     * @param codeDI
     * @param year
     * @param token
     * @return
     *     returns javax.xml.ws.Response<https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.ValidateWithCodeDIResponse>
     */
    @WebMethod(operationName = "ValidateWithCodeDI")
    @RequestWrapper(localName = "ValidateWithCodeDI", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.ValidateWithCodeDI")
    @ResponseWrapper(localName = "ValidateWithCodeDIResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.ValidateWithCodeDIResponse")
    public Response<ValidateWithCodeDIResponse> validateWithCodeDIAsync(
        @WebParam(name = "token", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String token,
        @WebParam(name = "contribuableNumber", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String contribuableNumber,
        @WebParam(name = "year", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        Integer year,
        @WebParam(name = "codeDI", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String codeDI);

    /**
     * 
     * @param asyncHandler
     * @param codeDI
     * @param contribuableNumber
     * @param year
     * @param token
     * @return
     *     returns java.util.concurrent.Future<? extends java.lang.Object>
     */
    @WebMethod(operationName = "ValidateWithCodeDI")
    @ResponseWrapper(localName = "ValidateWithCodeDIResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.ValidateWithCodeDIResponse")
    @RequestWrapper(localName = "ValidateWithCodeDI", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.ValidateWithCodeDI")
    public Future<?> validateWithCodeDIAsync(
        @WebParam(name = "token", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String token,
        @WebParam(name = "contribuableNumber", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String contribuableNumber,
        @WebParam(name = "year", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        Integer year,
        @WebParam(name = "codeDI", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String codeDI,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        AsyncHandler<ValidateWithCodeDIResponse> asyncHandler);

    /**
     * 
     * @param contribuableNumber
     * @param codeDI
     * @param year
     * @param token
     * @return
     *     returns java.lang.Boolean
     * @throws UploadServiceValidateWithCodeDIValidateWithCodeDIFaultFaultMessage
     */
    @WebMethod(operationName = "ValidateWithCodeDI", action = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/ValidateWithCodeDI")
    @RequestWrapper(localName = "ValidateWithCodeDI", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.ValidateWithCodeDI")
    @ResponseWrapper(localName = "ValidateWithCodeDIResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.ValidateWithCodeDIResponse")
    @Action(input = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/ValidateWithCodeDI", output = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/ValidateWithCodeDIResponse", fault = {
        @FaultAction(className = UploadServiceValidateWithCodeDIValidateWithCodeDIFaultFaultMessage.class, value = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/ValidateWithCodeDIValidateWithCodeDIFault")
    })
    @WebResult(name = "ValidateWithCodeDIResult", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
    public Boolean validateWithCodeDI(
        @WebParam(name = "token", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String token,
        @WebParam(name = "contribuableNumber", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String contribuableNumber,
        @WebParam(name = "year", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        Integer year,
        @WebParam(name = "codeDI", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String codeDI)
        throws UploadServiceValidateWithCodeDIValidateWithCodeDIFaultFaultMessage
    ;

    /**
     * 
     * @param contribuableNumber
     * @param year
     * @param token
     * @return
     *     returns javax.xml.ws.Response<https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.HasAlreadySubmittedResponse>
     */
    @WebMethod(operationName = "HasAlreadySubmitted")
    @RequestWrapper(localName = "HasAlreadySubmitted", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.HasAlreadySubmitted")
    @ResponseWrapper(localName = "HasAlreadySubmittedResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.HasAlreadySubmittedResponse")
    public Response<HasAlreadySubmittedResponse> hasAlreadySubmittedAsync(
        @WebParam(name = "token", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String token,
        @WebParam(name = "contribuableNumber", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String contribuableNumber,
        @WebParam(name = "year", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        Integer year);

    /**
     * 
     * @param asyncHandler
     * @param contribuableNumber
     * @param year
     * @param token
     * @return
     *     returns java.util.concurrent.Future<? extends java.lang.Object>
     */
    @WebMethod(operationName = "HasAlreadySubmitted")
    @ResponseWrapper(localName = "HasAlreadySubmittedResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.HasAlreadySubmittedResponse")
    @RequestWrapper(localName = "HasAlreadySubmitted", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.HasAlreadySubmitted")
    public Future<?> hasAlreadySubmittedAsync(
        @WebParam(name = "token", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String token,
        @WebParam(name = "contribuableNumber", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String contribuableNumber,
        @WebParam(name = "year", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        Integer year,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        AsyncHandler<HasAlreadySubmittedResponse> asyncHandler);

    /**
     * 
     * @param contribuableNumber
     * @param year
     * @param token
     * @return
     *     returns java.lang.Boolean
     * @throws UploadServiceHasAlreadySubmittedHasAlreadySubmittedFaultFaultMessage
     */
    @WebMethod(operationName = "HasAlreadySubmitted", action = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/HasAlreadySubmitted")
    @RequestWrapper(localName = "HasAlreadySubmitted", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.HasAlreadySubmitted")
    @ResponseWrapper(localName = "HasAlreadySubmittedResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.HasAlreadySubmittedResponse")
    @Action(input = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/HasAlreadySubmitted", output = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/HasAlreadySubmittedResponse", fault = {
        @FaultAction(className = UploadServiceHasAlreadySubmittedHasAlreadySubmittedFaultFaultMessage.class, value = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/HasAlreadySubmittedHasAlreadySubmittedFault")
    })
    @WebResult(name = "HasAlreadySubmittedResult", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
    public Boolean hasAlreadySubmitted(
        @WebParam(name = "token", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String token,
        @WebParam(name = "contribuableNumber", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String contribuableNumber,
        @WebParam(name = "year", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        Integer year)
        throws UploadServiceHasAlreadySubmittedHasAlreadySubmittedFaultFaultMessage
    ;

    /**
     * 
     * @return
     *     returns java.lang.Boolean
     * @throws UploadServicePingPingFaultFaultMessage
     */
    @WebMethod(operationName = "Ping", action = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/Ping")
    @RequestWrapper(localName = "Ping", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.Ping")
    @ResponseWrapper(localName = "PingResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.PingResponse")
    @Action(input = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/Ping", output = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/PingResponse", fault = {
        @FaultAction(className = UploadServicePingPingFaultFaultMessage.class, value = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/PingPingFault")
    })
    @WebResult(name = "PingResult", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
    public Boolean ping()
        throws UploadServicePingPingFaultFaultMessage
    ;

    /**
     * 
     * @param transactionsGuid
     * @param token
     * @return
     *     returns javax.xml.ws.Response<https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetUploadStatusResponse>
     */
    @WebMethod(operationName = "GetUploadStatus")
    @RequestWrapper(localName = "GetUploadStatus", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetUploadStatus")
    @ResponseWrapper(localName = "GetUploadStatusResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetUploadStatusResponse")
    public Response<GetUploadStatusResponse> getUploadStatusAsync(
        @WebParam(name = "transactionsGuid", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        ArrayOfstring transactionsGuid,
        @WebParam(name = "token", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String token);

    /**
     * 
     * @param asyncHandler
     * @param transactionsGuid
     * @param token
     * @return
     *     returns java.util.concurrent.Future<? extends java.lang.Object>
     */
    @WebMethod(operationName = "GetUploadStatus")
    @ResponseWrapper(localName = "GetUploadStatusResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetUploadStatusResponse")
    @RequestWrapper(localName = "GetUploadStatus", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetUploadStatus")
    public Future<?> getUploadStatusAsync(
        @WebParam(name = "transactionsGuid", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        ArrayOfstring transactionsGuid,
        @WebParam(name = "token", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String token,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        AsyncHandler<GetUploadStatusResponse> asyncHandler);

    /**
     * 
     * @param transactionsGuid
     * @param token
     * @return
     *     returns org.datacontract.schemas._2004._07.acju_juratax.ArrayOfUploadStatus
     * @throws UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage
     */
    @WebMethod(operationName = "GetUploadStatus", action = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/GetUploadStatus")
    @RequestWrapper(localName = "GetUploadStatus", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetUploadStatus")
    @ResponseWrapper(localName = "GetUploadStatusResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.GetUploadStatusResponse")
    @Action(input = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/GetUploadStatus", output = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/GetUploadStatusResponse", fault = {
        @FaultAction(className = UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage.class, value = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/GetUploadStatusGetUploadStatusFault")
    })
    @WebResult(name = "GetUploadStatusResult", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
    public ArrayOfUploadStatus getUploadStatus(
        @WebParam(name = "transactionsGuid", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        ArrayOfstring transactionsGuid,
        @WebParam(name = "token", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String token)
        throws UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage
    ;

    /**
     * 
     * @param token
     * @param checkSum
     * @param uploadPackage
     * @param codeDI
     * @param guid
     * @return
     *     returns https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.UploadPackageResponse
     * @throws UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage
     */
    @WebMethod(operationName = "UploadTaxWithMTOM", action = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/UploadTaxWithMTOM")
    @SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
    @Action(input = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/UploadTaxWithMTOM", output = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/UploadTaxWithMTOMResponse", fault = {
        @FaultAction(className = UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage.class, value = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/UploadTaxWithMTOMUploadTaxFault")
    })
    @WebResult(name = "UploadPackageResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", partName = "parameters")
    public UploadPackageResponse uploadTaxWithMTOM(
        @WebParam(partName = "parameters", name = "UploadPackage", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        UploadPackage uploadPackage,
        @WebParam(name = "CheckSum", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", header = true, partName = "CheckSum")
        String checkSum,
        @WebParam(name = "CodeDI", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", header = true, partName = "CodeDI")
        String codeDI,
        @WebParam(name = "Token", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", header = true, partName = "Token")
        String token,
        @WebParam(name = "Guid", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", header = true, mode = WebParam.Mode.OUT, partName = "Guid")
        Holder<String> guid)
        throws UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage
    ;

    /**
     * 
     * @param token
     * @param correlationID
     * @param source
     * @param binaryData
     * @return
     *     returns javax.xml.ws.Response<https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.WriteToBinaryLogResponse>
     */
    @WebMethod(operationName = "WriteToBinaryLog")
    @RequestWrapper(localName = "WriteToBinaryLog", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.WriteToBinaryLog")
    @ResponseWrapper(localName = "WriteToBinaryLogResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.WriteToBinaryLogResponse")
    public Response<WriteToBinaryLogResponse> writeToBinaryLogAsync(
        @WebParam(name = "token", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String token,
        @WebParam(name = "source", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String source,
        @WebParam(name = "correlationID", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String correlationID,
        @WebParam(name = "binaryData", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        byte[] binaryData);

    /**
     * 
     * @param asyncHandler
     * @param token
     * @param correlationID
     * @param source
     * @param binaryData
     * @return
     *     returns java.util.concurrent.Future<? extends java.lang.Object>
     */
    @WebMethod(operationName = "WriteToBinaryLog")
    @ResponseWrapper(localName = "WriteToBinaryLogResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.WriteToBinaryLogResponse")
    @RequestWrapper(localName = "WriteToBinaryLog", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.WriteToBinaryLog")
    public Future<?> writeToBinaryLogAsync(
        @WebParam(name = "token", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String token,
        @WebParam(name = "source", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String source,
        @WebParam(name = "correlationID", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String correlationID,
        @WebParam(name = "binaryData", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        byte[] binaryData,
        @WebParam(name = "asyncHandler", targetNamespace = "")
        AsyncHandler<WriteToBinaryLogResponse> asyncHandler);

    /**
     * 
     * @param token
     * @param correlationID
     * @param source
     * @param binaryData
     * @return
     *     returns java.lang.Boolean
     * @throws UploadServiceWriteToBinaryLogWriteToBinaryLogFaultFaultMessage
     */
    @WebMethod(operationName = "WriteToBinaryLog", action = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/WriteToBinaryLog")
    @RequestWrapper(localName = "WriteToBinaryLog", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.WriteToBinaryLog")
    @ResponseWrapper(localName = "WriteToBinaryLogResponse", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", className = "https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.WriteToBinaryLogResponse")
    @Action(input = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/WriteToBinaryLog", output = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/WriteToBinaryLogResponse", fault = {
        @FaultAction(className = UploadServiceWriteToBinaryLogWriteToBinaryLogFaultFaultMessage.class, value = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09/UploadService/WriteToBinaryLogWriteToBinaryLogFault")
    })
    @WebResult(name = "WriteToBinaryLogResult", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
    public Boolean writeToBinaryLog(
        @WebParam(name = "token", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String token,
        @WebParam(name = "source", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String source,
        @WebParam(name = "correlationID", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        String correlationID,
        @WebParam(name = "binaryData", targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09")
        byte[] binaryData)
        throws UploadServiceWriteToBinaryLogWriteToBinaryLogFaultFaultMessage
    ;

}
