package ch.fendenix.tax.common.ejb.util;

import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.io.Serializable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import junit.framework.TestCase;

import org.jnp.interfaces.NamingContext;
import org.jnp.server.NamingServer;

/**
 * @DVEJB fields filled through JNDI (EJBeanInjection, JndiEJBBeanInjector, JNDIBindingUtil). The
 * host's part: the JBoss naming service (JNP) runs in this JVM and holds the bean of the
 * application's EAR under java:global/&lt;ear.prefix&gt;&lt;year&gt;-ear (test-config.properties: tmo2010-ear),
 * as the server binds its EJBs.
 */
public class JndiEJBBeanInjectorTest extends TestCase {

    public interface Steuertarif {
        int einfacheSteuer(int einkommen);
    }

    public interface Gemeinderegister {
        String name(int bfsNummer);
    }

    /** the bean as the container hands it out (a serializable proxy in JBoss) */
    public static class SteuertarifBean implements Steuertarif, Serializable {
        private static final long serialVersionUID = 1L;

        public int einfacheSteuer(int einkommen) {
            // 80000 / 20 gives the 4000 expected below.
            return einkommen / 20;
        }
    }

    /** a class of the web front end with beans to inject */
    public static class Berechnung {
        @DVEJB
        private Steuertarif tarif;

        /**
         * The field type is Object, so beanInterface names the type to look up.
         */
        @DVEJB(beanInterface = Steuertarif.class)
        private Object tarifUeberInterface;

        private Steuertarif ohneAnnotation;

        @DVEJB
        private Gemeinderegister register;
    }

    private Properties systemProperties;

    protected void setUp() throws Exception {
        // A copy taken before the JNDI properties are set below, restored in tearDown so other
        // tests see the former values.
        systemProperties = (Properties) System.getProperties().clone();
        // The naming server runs inside this JVM, so the lookups need no network.
        NamingContext.setLocal(new NamingServer());
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        System.setProperty(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
        Context ear = new InitialContext().createSubcontext("java:global").createSubcontext("tmo2010-ear");
        // A binding that is not a bean; the lookup must pass it by and find the bean under
        // tmo-ejb.
        ear.createSubcontext("tmo-web").bind("Hilfe", "kein Bean");
        ear.createSubcontext("tmo-ejb").bind("SteuertarifBean", new SteuertarifBean());
    }

    protected void tearDown() {
        System.setProperties(systemProperties);
    }

    public void testInjection() throws Exception {
        assertEquals("java:global/tmo2010-ear/tmo-ejb/SteuertarifBean",
                JNDIBindingUtil.getBindingName(new InitialContext(), Steuertarif.class));

        Berechnung berechnung = new Berechnung();
        // Only the named field is filled; tarifUeberInterface stays null until its own call.
        EJBeanInjection.instrumentEJBRelationsFor(berechnung, "tarif");
        assertEquals(4000, berechnung.tarif.einfacheSteuer(80000));
        assertNull(berechnung.tarifUeberInterface);

        // a field that holds a bean keeps it; one without @DVEJB stays empty
        Steuertarif tarif = berechnung.tarif;
        EJBeanInjection.instrumentEJBRelationsFor(berechnung, "tarifUeberInterface");
        assertTrue(berechnung.tarifUeberInterface instanceof Steuertarif);
        assertSame(tarif, berechnung.tarif);
        assertNull(berechnung.ohneAnnotation);

        // no bean of that type in the EAR
        try {
            // No Gemeinderegister is bound, so the injection fails with an ApplicationException
            // and register stays null.
            EJBeanInjection.instrumentEJBRelations(berechnung);
            fail();
        } catch (ApplicationException e) {
            Throwable cause = e;
            // Walks down to the innermost cause, which must be the NamingException of the failed
            // lookup.
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertTrue(e.getMessage(), cause instanceof NamingException);
            assertNull(berechnung.register);
        }
    }
}
