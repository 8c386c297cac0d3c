/*
 * Runs the ICTax client port against ICTaxStandIn, published in-process on a free local port with
 * data from /ictax/valoren.csv. setUp publishes the endpoint and points the client at it, and
 * tearDown stops it, so each test gets a fresh server. The tests cover wildcard search, fetching
 * by number, the type filter, the result limit, an unknown year and a rejected search text.
 */
package ch.fendenix.stvbe.valoren.webservice;

import ch.fendenix.stubs.ictax.ICTaxStandIn;
import ch.fendenix.stvbe.valoren.transfer.dto.Aktie;
import ch.fendenix.stvbe.valoren.transfer.dto.Derivate;
import ch.fendenix.stvbe.valoren.transfer.dto.GetValoren;
import ch.fendenix.stvbe.valoren.transfer.dto.GetValorenResponse;
import ch.fendenix.stvbe.valoren.transfer.dto.Obligation;
import ch.fendenix.stvbe.valoren.transfer.dto.SucheValoren;
import ch.fendenix.stvbe.valoren.transfer.dto.SucheValorenResponse;
import ch.fendenix.stvbe.valoren.transfer.dto.Validity;
import ch.fendenix.stvbe.valoren.transfer.dto.Valor;
import ch.fendenix.stvbe.valoren.transfer.dto.ValorTyp;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.Calendar;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.Endpoint;

import junit.framework.TestCase;

/**
 * The ICTax client (port from the shipped WSDL) against the ICTax stand-in.
 */
public class ICTaxAdapterServiceTest extends TestCase {

	private Endpoint endpoint;
	private ICTaxAdapterPort port;

	@Override
	protected void setUp() throws Exception {
		int free;
		// Port 0 lets the system pick a free port. The socket is closed before publishing so that
		// the endpoint can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			free = s.getLocalPort();
		}
		String address = "http://localhost:" + free + "/ictax/ICTaxAdapterService";
		endpoint = ICTaxStandIn.publish(address, ICTaxStandIn.class.getResourceAsStream("/ictax/valoren.csv"));
		// The port's address comes from the WSDL; the next line replaces it with the local
		// endpoint so that calls reach the test server.
		port = new ICTaxAdapterService().getICTaxAdapterService();
		((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, address);
	}

	@Override
	protected void tearDown() throws Exception {
		endpoint.stop();
	}

	public void testSucheUndGetValoren() throws Exception {
		SucheValoren suche = new SucheValoren();
		suche.setSteuerjahr(2023);
		// Asterisks mark wildcards around the search text. Two entries match, the share first and
		// the derivative second.
		suche.setBezeichnung("*bernina*");
		SucheValorenResponse gefunden = port.sucheValoren(suche);
		assertEquals(2, gefunden.getTotalResults());
		assertFalse(gefunden.isHasMoreResults());
		assertTrue(gefunden.getValorenSucheResultat().getValoren().get(0) instanceof Aktie);
		assertTrue(gefunden.getValorenSucheResultat().getValoren().get(1) instanceof Derivate);

		GetValoren get = new GetValoren();
		get.setSteuerjahr(2023);
		// Two valor numbers are requested, and the asserts expect the results in request order,
		// share first, then bond.
		get.getValorenNummer().add(1222171);
		get.getValorenNummer().add(19540672);
		GetValorenResponse response = port.getValoren(get);
		assertEquals(2, response.getValoren().size());
		Aktie aktie = (Aktie) response.getValoren().get(0);
		assertEquals("Bernina Holding AG Namen-Aktie", aktie.getBezeichnung());
		assertEquals(new BigDecimal("251.50"), aktie.getSteuerwertProStk());
		assertEquals(new BigDecimal("8.20"), aktie.getDividendeProStkCHF());
		assertEquals(Validity.DEFINITIVE, aktie.getValiditaet());
		Calendar termin = Calendar.getInstance();
		termin.setTime(aktie.getDividendentermin());
		// Only the day of month is checked, read through a Calendar in the default time zone.
		assertEquals(28, termin.get(Calendar.DAY_OF_MONTH));
		Obligation obligation = (Obligation) response.getValoren().get(1);
		assertEquals(new BigDecimal("2.25"), obligation.getZinsInProzent());
		assertEquals(Integer.valueOf(2012), obligation.getEmissionsJahr());
		assertFalse(obligation.isEinmalverzinsung());
	}

	/** Type filter, the result limit, an unknown number and an empty search text. */
	public void testSucheGrenzenUndFehler() throws Exception {
		SucheValoren suche = new SucheValoren();
		suche.setSteuerjahr(2023);
		suche.setBezeichnung("*20*");
		suche.setTyp(ValorTyp.OBLIGATION);
		suche.setMaxAnzahlRecords(1);
		SucheValorenResponse gefunden = port.sucheValoren(suche);
		// With a limit of 1, totalResults still counts all 6 matches, while the list holds one
		// entry and hasMoreResults is true.
		assertEquals(6, gefunden.getTotalResults());
		assertTrue(gefunden.isHasMoreResults());
		assertEquals(1, gefunden.getValorenSucheResultat().getValoren().size());
		for (Valor valor : gefunden.getValorenSucheResultat().getValoren()) {
			assertTrue(valor instanceof Obligation);
		}

		GetValoren get = new GetValoren();
		get.setSteuerjahr(2021);
		get.getValorenNummer().add(1222171);
		// An unknown year for a known number gives an empty list, not a fault.
		assertEquals(0, port.getValoren(get).getValoren().size());

		// "*" alone leaves no search text, so the service answers with an InvalidArgumentsFault
		// naming the Bezeichnung argument.
		suche.setBezeichnung("*");
		try {
			port.sucheValoren(suche);
			fail("empty search text accepted");
		} catch (InvalidArgumentsFault e) {
			assertEquals("Bezeichnung", e.getFaultInfo().getArgumentName());
		}
	}
}
