package ch.fendenix.tax.common.presentation.cd;

import junit.framework.TestCase;

/**
 * Texts of the message bundle of the language, with the arguments of a message filled in.
 */
public class MessagesTest extends TestCase {

    private final DesktopTestSupport support = new DesktopTestSupport();

    protected void setUp() throws Exception {
        support.setUp();
    }

    protected void tearDown() throws Exception {
        support.tearDown();
    }

    public void testTranslate() {
        assertEquals("Steuerjahr 2024: zwei Kinder", Messages.translate("message.args", "2024", "zwei"));
        // without arguments, and with arguments for a text without placeholders, the text stays
        // as it is (no MessageFormat quoting of the apostrophe)
        assertEquals("Steuerjahr {0}: {1} Kinder", Messages.translate("message.args"));
        assertEquals("Das ist's", Messages.translate("message.quote", "x"));
        assertEquals("Das ist's", Messages.translate("message.quote", new Object[0]));
        // a key missing in the bundle shows as such
        assertEquals("!message.missing!", Messages.translate("message.missing", "x"));
        // the text of a given language
        assertEquals("Personalien", Messages.getStringWithoutTranslation(java.util.Locale.GERMAN, "form.stammdaten"));
    }
}
