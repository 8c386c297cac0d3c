package ch.fendenix.tax.common.presentation.common.util;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * String helpers for texts that come from the resources.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * Plain text of an HTML snippet (e.g. a message shown as tool tip): line breaks and paragraphs
     * become new lines, the other tags are dropped and entities are decoded.
     */
    public static String htmlToText(String html) {
        if (html == null) {
            return null;
        }
        // This must run before the tag removal below, which would otherwise drop the breaks along
        // with the other tags.
        String text = html.replaceAll("(?i)<br\\s*/?>|</p\\s*>", "\n");
        text = text.replaceAll("<[^>]*>", "");
        // Entities are decoded only after the tags are gone, so an encoded "&lt;" in the text is
        // kept as "<" instead of being stripped as markup.
        return StringEscapeUtils.unescapeHtml(text).trim();
    }

    /**
     * The text as XML 1.0 character data: the markup characters are escaped, characters XML does
     * not allow are dropped (e.g. for the barcode).
     */
    public static String escapeAndFilterXml(String text) {
        if (text == null) {
            return null;
        }
        // Filtering comes first; escaping only adds allowed characters, so the result stays valid.
        return org.apache.commons.lang3.StringEscapeUtils.escapeXml10(new XMLCodePointFilter().translate(text));
    }
}
