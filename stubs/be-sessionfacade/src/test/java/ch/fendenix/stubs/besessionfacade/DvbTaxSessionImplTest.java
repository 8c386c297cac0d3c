package ch.fendenix.stubs.besessionfacade;

import ch.fendenix.stubs.portaltoken.PortalTokenIssuer;
import ch.fendenix.tax.be.common.DvbTaxSessionImpl;
import ch.fendenix.tax.be.common.ejb.dto.TmoIdentificationDTO;
import ch.fendenix.tax.be.common.integration.login.BatchAuthenticationData;
import ch.fendenix.tax.be.common.integration.login.DemoAuthenticationData;
import ch.fendenix.tax.be.common.integration.login.MiniLoginAuthenticationData;
import ch.fendenix.tax.be.common.integration.login.TokenAuthenticationData;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * The BE online session (013_common DvbTaxSessionImpl) over the session facades of the server
 * stand-in, injected through @DVEJB from its naming service: the logins of the portal (case token),
 * the batch, the mini login and the demo users, on the BE model of 016_cd.
 */
public class DvbTaxSessionImplTest extends TestCase {

    protected void setUp() throws Exception {
        TestServer.start();
    }

    public void testLogins() throws Exception {
        // the portal's token of case 4711 of the tax payer 12345678
        DvbTaxSession session = new DvbTaxSessionImpl();
        TmoIdentificationDTO id = (TmoIdentificationDTO) session.login(
                new TokenAuthenticationData(PortalTokenIssuer.issueToken(12345678, 4711)));
        assertEquals("2012X12345678X4711", id.getCaseID());
        assertEquals(Long.valueOf(2012), session.getModelItem("Stammdaten.Steuerjahr").getValue());
        Map<String, ModelItemDTO> changes = new HashMap<String, ModelItemDTO>();
        changes.put("Stammdaten.GemeindeNr", new ModelItemDTO(Long.valueOf(351)));
        changes.put("Einkommen.LohnMann", new ModelItemDTO(Long.valueOf(80000)));
        session.update(changes, false);
        assertEquals(Long.valueOf(77800), session.getModelItem("Uebersicht.Berechnung.SteuerbaresEinkommenKanton").getValue());
        session.logout();

        // the batch works on the same case: its values are kept by the server
        DvbTaxSession batch = new DvbTaxSessionImpl();
        batch.login(new BatchAuthenticationData(2012, 12345678, 4711));
        assertEquals(Long.valueOf(80000), batch.getModelItem("Einkommen.LohnMann").getValue());
        assertEquals(id, batch.getTmoIdentification());

        // a mini login has no case; a demo user works on a new declaration
        DvbTaxSession mini = new DvbTaxSessionImpl();
        assertNull(mini.login(new MiniLoginAuthenticationData()));
        assertNull(mini.getModelItem("Einkommen.LohnMann"));
        DvbTaxSession demo = new DvbTaxSessionImpl();
        assertNull(demo.login(new DemoAuthenticationData(DemoAuthenticationData.USER_DEMO_TMO)));
        demo.update(changes, false);
        assertEquals(Long.valueOf(77800), demo.getModelItem("Uebersicht.Berechnung.SteuerbaresEinkommenKanton").getValue());

        // an unknown demo user, a token not made with the portal's key, a year the server does not serve
        try {
            new DvbTaxSessionImpl().login(new DemoAuthenticationData("gast"));
            fail();
        } catch (ApplicationException e) {
            assertEquals("asked user for demo is no known demo user", e.getMessage());
        }
        try {
            new DvbTaxSessionImpl().login(new TokenAuthenticationData("bm9rZXk"));
            fail();
        } catch (InvalidAuthenticationException e) {
            assertEquals("invalid case token", e.getMessage());
        }
        try {
            new DvbTaxSessionImpl().login(new BatchAuthenticationData(2013, 12345678, 4711));
            fail();
        } catch (InvalidAuthenticationException e) {
            assertEquals("tax year 2013 is not served here", e.getMessage());
        }
    }

    public void testTokenLoginAfterDemoLogin() throws Exception {
        // the same session first shows the demo, then the tax payer logs in with the portal's token:
        // the case's values go to the case, not to the demo
        DvbTaxSession session = new DvbTaxSessionImpl();
        assertNull(session.login(new DemoAuthenticationData(DemoAuthenticationData.USER_DEMO_TMO)));
        TmoIdentificationDTO id = (TmoIdentificationDTO) session.login(
                new TokenAuthenticationData(PortalTokenIssuer.issueToken(12345678, 4712)));
        assertEquals("2012X12345678X4712", id.getCaseID());
        Map<String, ModelItemDTO> changes = new HashMap<String, ModelItemDTO>();
        changes.put("Einkommen.LohnMann", new ModelItemDTO(Long.valueOf(60000)));
        session.update(changes, false);
        session.logout();

        DvbTaxSession batch = new DvbTaxSessionImpl();
        batch.login(new BatchAuthenticationData(2012, 12345678, 4712));
        assertEquals(Long.valueOf(60000), batch.getModelItem("Einkommen.LohnMann").getValue());
    }
}
