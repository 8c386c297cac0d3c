/*
 * Server side of the stand-in for the canton Jura upload web service (see JuUploadStandIn): the
 * synchronous operations of 001_ch's generated client interface UploadService, with the same
 * names, namespaces and actions. The JAX-WS RI cannot publish that interface itself, because its
 * client-only asynchronous variants (xxxAsync) would be taken for operations of their own.
 */
package ch.fendenix.stubs.juupload;

import com.microsoft.schemas._2003._10.serialization.ObjectFactory;
import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;

import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.UploadPackage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.UploadPackageResponse;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceGetTokenGetTokenFaultFaultMessage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceGetUploadStatusGetUploadStatusFaultFaultMessage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceHasAlreadySubmittedHasAlreadySubmittedFaultFaultMessage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServicePingPingFaultFaultMessage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceUploadTaxWithMTOMUploadTaxFaultFaultMessage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceValidateWithCodeDIValidateWithCodeDIFaultFaultMessage;
import https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017_09.UploadServiceWriteToBinaryLogWriteToBinaryLogFaultFaultMessage;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.FaultAction;
import javax.xml.ws.Holder;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

import org.datacontract.schemas._2004._07.acju_juratax.ArrayOfUploadStatus;

@WebService(targetNamespace = "https://www.jura.ch/ACJU/CTR/Juratax/schJurataxUpload/2017.09", name = "UploadService")
@XmlSeeAlso({
    // the JAXB packages of the contract, as in 001_ch's UploadService
    ObjectFactory.class,
    org.datacontract.schemas._2004._07.acju_juratax.ObjectFactory.class,
    com.microsoft.schemas._2003._10.serialization.arrays.ObjectFactory.class,
    org.datacontract.schemas._2004._07.acju_juratax_dataaccess.ObjectFactory.class,
    org.datacontract.schemas._2004._07.acju_juratax_uploadservice.ObjectFactory.class,
    https.www_jura_ch.acju.ctr.juratax.schjurataxupload._2017.ObjectFactory.class
})
public interface UploadServiceContract {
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
