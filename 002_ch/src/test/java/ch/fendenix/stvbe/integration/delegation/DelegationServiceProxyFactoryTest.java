/*
 * Tests DelegationServiceProxyFactory against a DelegationStandIn that setUp creates and tearDown
 * stops, so each test gets its own instance. port() puts the instance's URL and a SAML assertion
 * provider into a factory and returns the proxy. request() builds a CreateDelegation from claims
 * made by claim(). One test checks a valid call and its repetition; the other checks the fault
 * raised by each kind of bad call.
 */
package ch.fendenix.stvbe.integration.delegation;

import ch.fendenix.stubs.delegation.DelegationStandIn;
import ch.fendenix.stvbe.integration.delegation.ws.DelegationServicePortType;
import ch.fendenix.stvbe.integration.delegation.ws.InvalidArgumentsFault;
import ch.fendenix.stvbe.integration.delegation.ws.PermissionDeniedFault;
import ch.fenvolix.ste.samltestsupport.SAMLTestUtils;
import ch.fenvolix.ste.schemas.claims.claim.Claim;
import ch.fenvolix.ste.support.cxf.client.SAMLAssertionProvider;

import java.util.Date;

import junit.framework.TestCase;

import org.opensaml.SAMLAssertion;

/**
 * The delegation client (CXF proxy with the SAML assertion in the WS-Security header) against the
 * delegation stand-in (stubs/delegation).
 */
public class DelegationServiceProxyFactoryTest extends TestCase {

	private DelegationStandIn service;

	@Override
	protected void setUp() throws Exception {
		service = new DelegationStandIn(0);
	}

	@Override
	protected void tearDown() {
		// Stopped after every test, since setUp creates a new instance each time.
		service.stop();
	}

	private DelegationServicePortType port(SAMLAssertionProvider saml) {
		DelegationServiceProxyFactory factory = new DelegationServiceProxyFactory();
		factory.setServiceUrl(service.getServiceUrl());
		// The provider may be null, as in testFaults, so the call is made without an assertion.
		factory.setSamlAssertionProvider(saml);
		factory.setInOutLogging(false);
		return factory.getDelegationServicePort();
	}

	private static Claim claim(String domain, String localname, String value) {
		Claim claim = new Claim();
		claim.setDomainname(domain);
		claim.setLocalname(localname);
		claim.setClaimValueSimple(value);
		return claim;
	}

	private static CreateDelegation request(Date from, Date to) {
		CreateDelegation request = new CreateDelegation();
		DelegationClaim delegation = new DelegationClaim();
		// The delegated claim and the assignee are separate claims from different domains, and the
		// request carries exactly one delegated claim.
		delegation.getClaim().add(claim("http://sv.fin.be.ch/taxme", "steuererklaerung", "2023"));
		request.setDelegationClaim(delegation);
		request.setAssignee(claim("http://sv.fin.be.ch/zpv", "zpvnummer", "12345678"));
		request.setValidFrom(from);
		request.setValidTo(to);
		return request;
	}

	public void testCreateDelegation() throws Exception {
		final SAMLAssertion assertion = SAMLTestUtils.createADAssertion("anna@fin", true);
		DelegationServicePortType port = port(new SAMLAssertionProvider() {
			public SAMLAssertion getSAMLAssertion() {
				return assertion;
			}
		});
		Date from = new Date(1700000000000L);
		Date to = new Date(1730000000000L);
		// A UUID in its usual text form is 36 characters: 32 hex digits and 4 hyphens.
		String uuid = port.createDelegation(request(from, to)).getDelegationUUID();
		assertEquals(36, uuid.length());
		// Sending an equal request again must return the same UUID as the first call.
		assertEquals(uuid, port.createDelegation(request(from, to)).getDelegationUUID());
	}

	/** a period ending before it starts, and a call without assertion */
	public void testFaults() throws Exception {
		final SAMLAssertion assertion = SAMLTestUtils.createADAssertion("anna@fin", true);
		try {
			// Here the start of the period lies after its end, so the fault must name ValidTo as
			// the rejected argument.
			port(new SAMLAssertionProvider() {
				public SAMLAssertion getSAMLAssertion() {
					return assertion;
				}
			}).createDelegation(request(new Date(1730000000000L), new Date(1700000000000L)));
			fail("period accepted");
		} catch (InvalidArgumentsFault e) {
			assertEquals("ValidTo", e.getFaultInfo().getArgumentName());
		}
		try {
			// A null provider with a valid period, so only the missing assertion can cause the
			// expected fault.
			port(null).createDelegation(request(new Date(1700000000000L), new Date(1730000000000L)));
			fail("call without SAML assertion accepted");
		} catch (PermissionDeniedFault e) {
			assertNotNull(e.getFaultInfo().getUserMessage());
		}
	}
}
