package ch.fendenix.tax.common.presentation.common.util;

/**
 * Drops the characters a text may not hold in an XML 1.0 document (control characters other than
 * tab, line feed and carriage return, unpaired surrogates, U+FFFE and U+FFFF), e.g. before it is
 * written into the barcode XML.
 */
public class XMLCodePointFilter {

    /**
     * @return the text without the characters XML 1.0 does not allow; null for null
     */
    public String translate(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length();) {
            // An unpaired surrogate comes back as a single char value and fails isAllowed; a valid
            // pair becomes one code point above 0xFFFF.
            int cp = text.codePointAt(i);
            if (isAllowed(cp)) {
                sb.appendCodePoint(cp);
            }
            // Steps over one char, or two for a surrogate pair, so the loop never lands inside a
            // pair.
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    private static boolean isAllowed(int cp) {
        // These ranges leave out U+D800 to U+DFFF and U+FFFE, U+FFFF.
        return cp == 0x9 || cp == 0xA || cp == 0xD
            || (cp >= 0x20 && cp <= 0xD7FF)
            || (cp >= 0xE000 && cp <= 0xFFFD)
            || (cp >= 0x10000 && cp <= 0x10FFFF);
    }
}
