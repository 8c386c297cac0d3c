package ch.fendenix.stubs.besessionfacade;

import ch.fendenix.stubs.ictax.ICTaxStandIn;
import ch.fendenix.stvbe.valoren.transfer.dto.Aktie;
import ch.fendenix.stvbe.valoren.transfer.dto.Obligation;
import ch.fendenix.stvbe.valoren.transfer.dto.Valor;
import ch.fendenix.tax.be.common.integration.ValorenICTaxUtil;
import ch.fendenix.tax.common.integration.util.failure.ICTaxNoResultsException;
import ch.fendenix.tax.common.integration.util.failure.ICTaxTechnicalException;
import ch.fendenix.tax.common.integration.util.failure.ICTaxTooManyResultsException;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.ws.Endpoint;

import junit.framework.TestCase;

/**
 * The BE online app's valor lookups (013_common ValorenICTaxUtil, the 010_valoren client) against
 * the ICTax stand-in at the address of the app's configuration (ictax.service.uri); its 2023 values
 * are of a past tax year, so provisional amounts are left out.
 */
public class ValorenICTaxUtilTest extends TestCase {

    private Endpoint endpoint;

    protected void setUp() throws Exception {
        endpoint = ICTaxStandIn.publish(TestServer.start().getICTaxUrl(),
                ICTaxStandIn.class.getResourceAsStream("/ictax/valoren.csv"));
    }

    protected void tearDown() {
        endpoint.stop();
    }

    public void testReadValoren() throws Exception {
        ValorenICTaxUtil util = new ValorenICTaxUtil();
        List<Valor> aktien = util.readValoren(2023, ValorenICTaxUtil.VALOR_TYPE_AKTIE, "Bernina", 10);
        assertEquals(1, aktien.size());
        assertEquals(new BigDecimal("251.50"), ((Aktie) aktien.get(0)).getSteuerwertProStk());

        Aktie provisorisch = (Aktie) util.readValor(2023, 2489948);
        assertEquals("Matterhorn Versicherungen N", provisorisch.getBezeichnung());
        assertNull(provisorisch.getSteuerwertProStk());
        Obligation obligation = (Obligation) util.readValor(2023, 19540672);
        assertEquals(new BigDecimal("2.25"), obligation.getZinsInProzent());

        try {
            util.readValoren(2023, null, "AG", 1);
            fail();
        } catch (ICTaxTooManyResultsException e) {
            // more than the one asked for
        }
        try {
            util.readValor(2023, 1234567);
            fail();
        } catch (ICTaxNoResultsException e) {
            // no such valor number
        }
        // an empty search text (the service refuses "*")
        try {
            util.readValoren(2023, null, "", 10);
            fail();
        } catch (ICTaxTechnicalException e) {
            assertNotNull(e.getCause());
        }
    }
}
