/*
 * Keeps one shared HelpContext in a static field and resolves help links through the
 * HelpURIResolver fixed at creation. create does not register the new instance, so call
 * setInstance first; otherwise getInstance returns null.
 */
package ch.fendenix.tax.common.integration.util.help;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.Locale;

public final class HelpContext {

    private static HelpContext instance = null;

    private final HelpURIResolver helpURIResolver;

    private HelpContext(HelpURIResolver helpURIResolver) {
        super();
        this.helpURIResolver = helpURIResolver;
    }

    public static HelpContext getInstance() {
        return instance;
    }

    public static void setInstance(HelpContext instance) {
        HelpContext.instance = instance;
    }

    public static HelpContext create(HelpURIResolver helpURIResolver) {
        return new HelpContext(helpURIResolver);
    }

    public HelpURIResolver getHelpURIResolver() {
        return helpURIResolver;
    }

    /**
     * Delegates unchanged; if create was given a null resolver, this throws NullPointerException.
     */
    public URI resolve(String helpLink, Locale locale) throws MalformedURLException {

        return getHelpURIResolver().resolve(helpLink, locale);
    }

}
