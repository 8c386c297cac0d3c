/*
 * Declares the JAX-WS service endpoint interface for a SOAP dispatcher service, with twelve
 * operations that query upload status and metadata, fetch stored or temporary files, submit signed
 * PDFs and identifiers, record workflow status, and trigger or purge processing. The runtime
 * builds a proxy or endpoint from these annotations. Each call's arguments are wrapped in the
 * named request wrapper class, sent with the declared action, and the single named result is
 * unwrapped from the response wrapper. Only ping, setSuisseIDNumber and processUpload declare SOAP
 * faults as checked exceptions. processUpload tells its two faults apart by the fault action that
 * each @FaultAction pairs with its exception class.
 */
package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.FaultAction;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", name = "Dispatcher")


@XmlSeeAlso({
    // Registers the object factories of this package and of four sibling packages with the JAXB
    // context built for this interface. This lets types defined there be marshalled and
    // unmarshalled, such as the type3 PingFault carried by DispatcherPingPingFaultFaultMessage.
    // Dropping an entry leaves that package's types unknown to the context.
    ObjectFactory.class,
    ch.jura.acju.acju_juratax_uploadservice._dispatcher.type3.ObjectFactory.class,
    ch.jura.acju.acju_juratax_uploadservice._dispatcher.type8.ObjectFactory.class,
    ch.jura.acju.acju_juratax_uploadservice._dispatcher.type12.ObjectFactory.class,
    ch.jura.acju.acju_juratax_uploadservice._dispatcher.type10.ObjectFactory.class
})

public interface Dispatcher {


    /**
     * 
     * @param codeDI
     * @param contribuableNumber
     * @param guid
     * @return
     *     returns ch.jura.acju.acju_juratax_uploadservice._dispatcher.UploadMetadata
     */
    @WebMethod(operationName = "GetUploadStatusMetadataByGuid", action = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetUploadStatusMetadataByGuid")
    @WebResult(name = "GetUploadStatusMetadataByGuidResult", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
    @RequestWrapper(localName = "GetUploadStatusMetadataByGuid", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.GetUploadStatusMetadataByGuid")
    @ResponseWrapper(localName = "GetUploadStatusMetadataByGuidResponse", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.GetUploadStatusMetadataByGuidResponse")
    @Action(input = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetUploadStatusMetadataByGuid", output = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetUploadStatusMetadataByGuidResponse")
    public UploadMetadata getUploadStatusMetadataByGuid(
        @WebParam(name = "guid", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String guid,
        @WebParam(name = "contribuableNumber", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String contribuableNumber,
        @WebParam(name = "codeDI", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String codeDI);

    /**
     * 
     * @param year
     * @param contribuableNumber
     * @return
     *     returns ch.jura.acju.acju_juratax_uploadservice._dispatcher.UploadStatus
     */
    @WebMethod(operationName = "GetLastUploadStatus", action = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetLastUploadStatus")
    @WebResult(name = "GetLastUploadStatusResult", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
    @RequestWrapper(localName = "GetLastUploadStatus", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.GetLastUploadStatus")
    @ResponseWrapper(localName = "GetLastUploadStatusResponse", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.GetLastUploadStatusResponse")
    @Action(input = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetLastUploadStatus", output = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetLastUploadStatusResponse")
    public UploadStatus getLastUploadStatus(
        @WebParam(name = "contribuableNumber", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String contribuableNumber,
        @WebParam(name = "year", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        Integer year);

    /**
     * 
     * @param guid
     * @param data
     * @param signatureID
     * @return
     *     returns java.lang.Boolean
     */
    @WebMethod(operationName = "SetSignedPDFFile", action = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/SetSignedPDFFile")
    @WebResult(name = "SetSignedPDFFileResult", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
    @RequestWrapper(localName = "SetSignedPDFFile", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.SetSignedPDFFile")
    @ResponseWrapper(localName = "SetSignedPDFFileResponse", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.SetSignedPDFFileResponse")
    @Action(input = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/SetSignedPDFFile", output = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/SetSignedPDFFileResponse")
    public Boolean setSignedPDFFile(
        @WebParam(name = "guid", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String guid,
        @WebParam(name = "data", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        byte[] data,
        @WebParam(name = "signatureID", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String signatureID);

    /**
     * 
     * @param suisseIDNumber
     * @param uploadGuid
     * @return
     *     returns java.lang.Boolean
     * @throws DispatcherSetSuisseIDNumberSetSuisseIDNumberFaultFaultMessage
     */
    @WebMethod(operationName = "SetSuisseIDNumber", action = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/SetSuisseIDNumber")
    @WebResult(name = "SetSuisseIDNumberResult", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
    @RequestWrapper(localName = "SetSuisseIDNumber", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.SetSuisseIDNumber")
    @ResponseWrapper(localName = "SetSuisseIDNumberResponse", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.SetSuisseIDNumberResponse")
    @Action(input = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/SetSuisseIDNumber", output = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/SetSuisseIDNumberResponse", fault = {
        @FaultAction(className = DispatcherSetSuisseIDNumberSetSuisseIDNumberFaultFaultMessage.class, value = "SetSuisseIDNumber")
    })
    public Boolean setSuisseIDNumber(
        @WebParam(name = "uploadGuid", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String uploadGuid,
        @WebParam(name = "suisseIDNumber", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String suisseIDNumber)
        throws DispatcherSetSuisseIDNumberSetSuisseIDNumberFaultFaultMessage
    ;

    /**
     * 
     * @param year
     * @param contribuableNumber
     * @return
     *     returns java.lang.String
     */
    @WebMethod(operationName = "PurgeDoducoFiles", action = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/PurgeDoducoFiles")
    @WebResult(name = "PurgeDoducoFilesResult", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
    @RequestWrapper(localName = "PurgeDoducoFiles", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.PurgeDoducoFiles")
    @ResponseWrapper(localName = "PurgeDoducoFilesResponse", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.PurgeDoducoFilesResponse")
    @Action(input = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/PurgeDoducoFiles", output = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/PurgeDoducoFilesResponse")
    public String purgeDoducoFiles(
        @WebParam(name = "contribuableNumber", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String contribuableNumber,
        @WebParam(name = "year", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        Integer year);

    /**
     * 
     * @param fileType
     * @param guid
     * @return
     *     returns ch.jura.acju.acju_juratax_uploadservice._dispatcher.GEDFile
     */
    @WebMethod(operationName = "GetGEDFileByGuid", action = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetGEDFileByGuid")
    @WebResult(name = "GetGEDFileByGuidResult", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
    @RequestWrapper(localName = "GetGEDFileByGuid", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.GetGEDFileByGuid")
    @ResponseWrapper(localName = "GetGEDFileByGuidResponse", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.GetGEDFileByGuidResponse")
    @Action(input = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetGEDFileByGuid", output = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetGEDFileByGuidResponse")
    public GEDFile getGEDFileByGuid(
        @WebParam(name = "guid", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String guid,
        @WebParam(name = "fileType", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        DispatcherFileType fileType);

    /**
     * 
     * @param workflows
     * @param guid
     * @return
     *     returns java.lang.Boolean
     */
    @WebMethod(operationName = "SetBiztalkProcessStatus", action = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/SetBiztalkProcessStatus")
    @WebResult(name = "SetBiztalkProcessStatusResult", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
    @RequestWrapper(localName = "SetBiztalkProcessStatus", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.SetBiztalkProcessStatus")
    @ResponseWrapper(localName = "SetBiztalkProcessStatusResponse", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.SetBiztalkProcessStatusResponse")
    @Action(input = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/SetBiztalkProcessStatus", output = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/SetBiztalkProcessStatusResponse")
    public Boolean setBiztalkProcessStatus(
        @WebParam(name = "guid", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String guid,
        @WebParam(name = "workflows", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        List<String> workflows);

    /**
     * 
     * @param statusCode
     * @param taxationYear
     * @param contribuableNumber
     * @return
     *     returns ch.jura.acju.acju_juratax_uploadservice._dispatcher.DispatcherStatusCode
     * @throws DispatcherProcessUploadAuditOperationsFaultFaultMessage
     * @throws DispatcherProcessUploadDispatcherFaultFaultMessage
     */
    @WebMethod(operationName = "ProcessUpload", action = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/ProcessUpload")
    @WebResult(name = "ProcessUploadResult", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
    @RequestWrapper(localName = "ProcessUpload", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.ProcessUpload")
    @ResponseWrapper(localName = "ProcessUploadResponse", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.ProcessUploadResponse")
    @Action(input = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/ProcessUpload", output = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/ProcessUploadResponse", fault = {
        @FaultAction(className = DispatcherProcessUploadDispatcherFaultFaultMessage.class, value = "ProcessUpload"),
        @FaultAction(className = DispatcherProcessUploadAuditOperationsFaultFaultMessage.class, value = "Acju.JuraTax.JuraTaxServices.SharedOperations")
    })
    public DispatcherStatusCode processUpload(
        @WebParam(name = "contribuableNumber", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String contribuableNumber,
        @WebParam(name = "taxationYear", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        Integer taxationYear,
        @WebParam(name = "statusCode", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        List<String> statusCode)
        throws DispatcherProcessUploadDispatcherFaultFaultMessage, DispatcherProcessUploadAuditOperationsFaultFaultMessage
    ;

    /**
     * 
     * @return
     *     returns java.lang.Boolean
     * @throws DispatcherPingPingFaultFaultMessage
     */
    @WebMethod(operationName = "Ping", action = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/Ping")
    @WebResult(name = "PingResult", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
    @RequestWrapper(localName = "Ping", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.Ping")
    @ResponseWrapper(localName = "PingResponse", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.PingResponse")
    @Action(input = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/Ping", output = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/PingResponse", fault = {
        @FaultAction(className = DispatcherPingPingFaultFaultMessage.class, value = "Ping")
    })
    public Boolean ping()
        throws DispatcherPingPingFaultFaultMessage
    ;

    /**
     * 
     * @param suisseIDNumber
     * @return
     *     returns ch.jura.acju.acju_juratax_uploadservice._dispatcher.ArrayOfUploadStatus
     */
    @WebMethod(operationName = "GetUploadStatusBySuisseIDNumber", action = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetUploadStatusBySuisseIDNumber")
    @WebResult(name = "GetUploadStatusBySuisseIDNumberResult", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
    @RequestWrapper(localName = "GetUploadStatusBySuisseIDNumber", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.GetUploadStatusBySuisseIDNumber")
    @ResponseWrapper(localName = "GetUploadStatusBySuisseIDNumberResponse", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.GetUploadStatusBySuisseIDNumberResponse")
    @Action(input = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetUploadStatusBySuisseIDNumber", output = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetUploadStatusBySuisseIDNumberResponse")
    public ArrayOfUploadStatus getUploadStatusBySuisseIDNumber(
        @WebParam(name = "suisseIDNumber", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String suisseIDNumber);

    /**
     * 
     * @param fileType
     * @param guid
     * @return
     *     returns ch.jura.acju.acju_juratax_uploadservice._dispatcher.GEDFile
     */
    @WebMethod(operationName = "GetTemporaryFileByGuid", action = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetTemporaryFileByGuid")
    @WebResult(name = "GetTemporaryFileByGuidResult", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
    @RequestWrapper(localName = "GetTemporaryFileByGuid", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.GetTemporaryFileByGuid")
    @ResponseWrapper(localName = "GetTemporaryFileByGuidResponse", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.GetTemporaryFileByGuidResponse")
    @Action(input = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetTemporaryFileByGuid", output = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetTemporaryFileByGuidResponse")
    public GEDFile getTemporaryFileByGuid(
        @WebParam(name = "guid", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String guid,
        @WebParam(name = "fileType", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        DispatcherFileType fileType);

    /**
     * 
     * @param codeDI
     * @param contribuableNumber
     * @param guid
     * @return
     *     returns ch.jura.acju.acju_juratax_uploadservice._dispatcher.UploadStatus
     */
    @WebMethod(operationName = "GetUploadStatusByGuid", action = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetUploadStatusByGuid")
    @WebResult(name = "GetUploadStatusByGuidResult", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
    @RequestWrapper(localName = "GetUploadStatusByGuid", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.GetUploadStatusByGuid")
    @ResponseWrapper(localName = "GetUploadStatusByGuidResponse", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService", className = "ch.jura.acju.acju_juratax_uploadservice._dispatcher.GetUploadStatusByGuidResponse")
    @Action(input = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetUploadStatusByGuid", output = "http://acju.jura.ch/Acju.JuraTax.DispatcherService/Dispatcher/GetUploadStatusByGuidResponse")
    public UploadStatus getUploadStatusByGuid(
        @WebParam(name = "guid", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String guid,
        @WebParam(name = "contribuableNumber", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String contribuableNumber,
        @WebParam(name = "codeDI", targetNamespace = "http://acju.jura.ch/Acju.JuraTax.DispatcherService")
        String codeDI);

}
