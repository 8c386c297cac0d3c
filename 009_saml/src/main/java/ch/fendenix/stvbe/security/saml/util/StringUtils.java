package ch.fendenix.stvbe.security.saml.util;

public class StringUtils {
    private StringUtils() {
    }

    /**
     * Whitespace counts as empty, so "  " returns true.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;

    }

    /**
     * Replace all occurrences of a substring within a string with another string.
     *
     * @param inString     String to examine
     * @param toReplace    String to replace
     * @param replacement  String to insert
     * @return a String with the replacements
     */
    public static String replace(String inString, String toReplace, String replacement) {
        if (inString == null) {
            return null;
        }
        // An empty pattern would match at every index and never advance, so it returns the input
        // unchanged.
        if (toReplace == null || toReplace.length() == 0) {
            return inString;
        }
        // A null replacement deletes the matches.
        if (replacement == null) {
            replacement = "";
        }

        StringBuilder sbuf = new StringBuilder();
        int pos = 0; // our position in the old string
        int index = inString.indexOf(toReplace);
        int patLen = toReplace.length();

        while (index >= 0) {
            sbuf.append(inString.substring(pos, index));
            sbuf.append(replacement);
            // Searching resumes after the match, so matches never overlap: replacing "aa" in "aaa"
            // with "b" gives "ba".
            pos = index + patLen;
            index = inString.indexOf(toReplace, pos);
        }

        // remember to append any characters to the right of a match
        sbuf.append(inString.substring(pos));

        return sbuf.toString();
    }
}
