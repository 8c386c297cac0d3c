/*
 * Declares the SOAP contract of the ictaxAdapter service with two operations, one taking a
 * GetValoren and one a SucheValoren request. Each operation sends its request DTO as the whole
 * body element and declares the same four checked fault exceptions.
 */
package ch.fendenix.stvbe.valoren.webservice;

import ch.fendenix.stvbe.valoren.transfer.dto.GetValoren;
import ch.fendenix.stvbe.valoren.transfer.dto.GetValorenResponse;
import ch.fendenix.stvbe.valoren.transfer.dto.ObjectFactory;
import ch.fendenix.stvbe.valoren.transfer.dto.SucheValoren;
import ch.fendenix.stvbe.valoren.transfer.dto.SucheValorenResponse;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Listing both ObjectFactory classes lets JAXB know the DTO and fault detail types for the proxy.
 * BARE style means request and response objects are the message parts themselves, not wrapped in
 * an operation element.
 */
@WebService(targetNamespace = "http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter", name = "ICTaxAdapterPort")
@XmlSeeAlso({ObjectFactory.class, ch.fendenix.stvbe.common.transfer.failure.ObjectFactory.class})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface ICTaxAdapterPort {

    // Both operations throw the same four faults, so callers must handle each checked type.
    @WebMethod(operationName = "GetValoren")
    @WebResult(name = "GetValorenResponse", targetNamespace = "http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter", partName = "parameters")
    public GetValorenResponse getValoren(
        @WebParam(partName = "parameters", name = "GetValoren", targetNamespace = "http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter")
        GetValoren parameters
    ) throws InvalidArgumentsFault, BusinessFault, InfrastructureFault, PermissionDeniedFault;

    @WebMethod(operationName = "SucheValoren")
    @WebResult(name = "SucheValorenResponse", targetNamespace = "http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter", partName = "parameters")
    public SucheValorenResponse sucheValoren(
        @WebParam(partName = "parameters", name = "SucheValoren", targetNamespace = "http://sv.fin.be.ch/schemas/A7V/20101116/ictaxAdapter")
        SucheValoren parameters
    ) throws InvalidArgumentsFault, BusinessFault, InfrastructureFault, PermissionDeniedFault;
}
