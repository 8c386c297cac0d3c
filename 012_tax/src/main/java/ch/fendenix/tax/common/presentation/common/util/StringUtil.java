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
        String text = html.replaceAll("(?i)<br\\s*/?>|</p\\s*>", "\n");
        text = text.replaceAll("<[^>]*>", "");
        return StringEscapeUtils.unescapeHtml(text).trim();
    }
}
