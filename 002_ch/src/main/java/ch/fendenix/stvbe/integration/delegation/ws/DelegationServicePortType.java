/*
 * Service endpoint interface for the delegation service, with one operation that sends a
 * CreateDelegation request and returns a CreateDelegationResponse. The XmlSeeAlso list makes the
 * listed ObjectFactory classes known to the JAXB context, so signature, SAML assertion, claim and
 * failure types can be bound.
 */
package ch.fendenix.stvbe.integration.delegation.ws;

import ch.fendenix.stvbe.integration.delegation.CreateDelegation;
import ch.fendenix.stvbe.integration.delegation.CreateDelegationResponse;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(
		targetNamespace = "http://sv.fin.be.ch/schemas/base/20111125/DelegationService",
		name = "DelegationServicePortType")
@XmlSeeAlso({
    org.w3._2000._09.xmldsig_.ObjectFactory.class,
    oasis.names.tc.saml._1_0.assertion.ObjectFactory.class,
    ch.fendenix.stvbe.integration.delegation.ObjectFactory.class,
    ch.fenvolix.ste.schemas.claims.claim.ObjectFactory.class,
    ch.fendenix.stvbe.common.transfer.failure.ObjectFactory.class
})
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface DelegationServicePortType {

	// BARE style means the whole CreateDelegation object is the message body part, not a wrapper;
	// each declared exception stands for one SOAP fault.
	@WebResult(
			name = "CreateDelegationResponse",
			targetNamespace = "http://sv.fin.be.ch/schemas/base/20111125/DelegationService",
			partName = "response")
	@WebMethod(operationName = "CreateDelegation")
	public CreateDelegationResponse createDelegation(
			@WebParam(
					partName = "request",
					name = "CreateDelegation",
					targetNamespace = "http://sv.fin.be.ch/schemas/base/20111125/DelegationService")
			CreateDelegation delegation)
	throws PermissionDeniedFault, InvalidArgumentsFault, InfrastructureFault;

}
