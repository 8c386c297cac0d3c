/*
 * Starts a Weld SE container that holds only Texte. Checks that CDIHelper returns it as the
 * ResourceBundleManager, translates a key with an argument, resolves a bean by its type, and fails
 * for a type without a bean.
 */
package ch.fendenix.tax.common.ejb.util;

import ch.fendenix.tax.common.transfer.dto.ResourceBundleManager;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.enterprise.inject.UnsatisfiedResolutionException;

import junit.framework.TestCase;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * CDIHelper resolves beans in a running CDI container (Weld SE), here the application's
 * ResourceBundleManager.
 */
public class CDIHelperTest extends TestCase {

    /** the application's texts, a CDI bean */
    public static class Texte extends ResourceBundleManager {
        /**
         * Every locale gets the same one-entry bundle, so the key resolves for Locale.GERMAN
         * without a properties file.
         */
        protected ResourceBundle getResourceBundle(Locale locale) {
            return new ListResourceBundle() {
                protected Object[][] getContents() {
                    return new Object[][] { { "frist", "Abgabe bis {0}" } };
                }
            };
        }
    }

    public interface Quittungsdrucker {
    }

    public void testLookup() {
        // disableDiscovery limits the container to the added class, so Quittungsdrucker has no
        // bean.
        WeldContainer container = new Weld().disableDiscovery().addBeanClass(Texte.class).initialize();
        try {
            assertEquals("Abgabe bis 15.03.", CDIHelper.getResourceBundleManager().translate("frist", Locale.GERMAN, "15.03."));
            assertTrue(CDIHelper.get(Texte.class) instanceof Texte);
            // no bean of that type
            try {
                CDIHelper.get(Quittungsdrucker.class);
                fail();
            } catch (UnsatisfiedResolutionException e) {
                assertTrue(e.getMessage().contains("Quittungsdrucker"));
            }
        } finally {
            // Shutting down in finally keeps the container from staying active for other tests,
            // even when an assertion fails.
            container.shutdown();
        }
    }
}
