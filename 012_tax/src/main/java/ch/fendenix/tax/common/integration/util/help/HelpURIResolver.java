/*
 * Maps a help link and locale to a URI; HelpContext delegates here.
 */
package ch.fendenix.tax.common.integration.util.help;

import java.net.URI;
import java.util.Locale;

public interface HelpURIResolver {

    URI resolve(String helpLink, Locale locale);

}
