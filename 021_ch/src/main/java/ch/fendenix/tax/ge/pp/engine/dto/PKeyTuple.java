/*
 * Immutable base of a key: a document code, up to two table ids, a ziffer and a zelle, each
 * checked against the public format patterns. Its text form is the document and ';', then each
 * table id in brackets followed by one '-' when any exist, then ziffer '-' zelle, e.g.
 * "AB1;[12][3]-4.1-7". parse splits that text with PTN, splits the bracket part with
 * TABLE_GROUP_PATTERN and passes the pieces to the list constructor, which copies the table ids
 * and precomputes the hash code used by equals and hashCode.
 */
package ch.fendenix.tax.ge.pp.engine.dto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents the base components of a PKey. This class is shared by PKey and PKeyTemplate
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class PKeyTuple {

    // Document: uppercase letters then optional digits, e.g. "AB1"; ziffer allows one decimal part
    // such as "4.1"; table ids and zelle are plain digit runs, leading zeros allowed.
    public static final Pattern DOCUMENT_PTN = Pattern.compile("[A-Z]+\\d*");
    public static final Pattern TABLE_PTN = Pattern.compile("\\d+");
    public static final Pattern ZIFFER_PTN = Pattern.compile("\\d+(?:\\.\\d+)?");
    public static final Pattern ZELLE_PTN = Pattern.compile("\\d+");

    // Matches one or two bracketed table ids: "[12][3]" gives groups "12" and "3", "[12]" gives
    // "12" and null.
    private static final Pattern TABLE_GROUP_PATTERN =
        Pattern.compile(
            String.format("\\[(%s)\\](?:\\[(%s)\\])?", TABLE_PTN.pattern(), TABLE_PTN.pattern()));

    // Group 1 is the document, group 2 the optional table text before its '-', group 3 the ziffer,
    // group 4 the zelle. For "AB1;4.1-7" the optional part cannot match, since the rest would then
    // need a second '-', so group 2 is null.
    public static final Pattern PTN =
        Pattern.compile(
            String.format("(%s);(?:(.*?)-)?(%s)-(%s)",
                DOCUMENT_PTN.pattern(), ZIFFER_PTN.pattern(), ZELLE_PTN.pattern()));

    public final String dokument;
    // At most two table levels are supported.
    public final List<String> tableIds;
    public final String ziffer;
    public final String zelle;

    private final int hashcode;

    public PKeyTuple(String dokument, String ziffer, String zelle, String... tableIds) {
        this(dokument, ziffer, zelle, Arrays.asList(tableIds));
    }

    public PKeyTuple(String dokument, String ziffer, String zelle, List<String> tableIds) {
        if (dokument == null) {
            throw new NullPointerException("Document cannot be null.");
        }
        if (ziffer == null) {
            throw new NullPointerException("Ziffer cannot be null");
        }
        if (zelle == null) {
            throw new NullPointerException("Zelle cannot be null");
        }
        if (tableIds == null) {
            throw new NullPointerException("Table ids cannot be null.");
        }

        // Format / value restrictions:
        if (!DOCUMENT_PTN.matcher(dokument).matches()) {
            throw new IllegalArgumentException("Invalid document: " + dokument);
        }
        if (!ZIFFER_PTN.matcher(ziffer).matches()) {
            throw new IllegalArgumentException("Invalid ziffer: " + ziffer);
        }
        if (!ZELLE_PTN.matcher(zelle).matches()) {
            throw new IllegalArgumentException("Invalid zelle: " + zelle);
        }
        // Up to two levels are accepted; an empty list is allowed and means no table part in the
        // text form.
        if (tableIds.size() > 2) {
            throw new IllegalArgumentException(String.format(
                "Invalid table ids list: only two table levels supported(got: %s)",
                tableIds));
        }

        this.dokument = dokument;
        this.ziffer = ziffer;
        this.zelle = zelle;

        // Unmodifiable copy, so neither the caller's list nor the array behind the varargs
        // Arrays.asList view can change the tuple after construction.
        List<String> tableIdsCopy = Collections.unmodifiableList(new ArrayList<>(tableIds));
        this.tableIds = tableIdsCopy;

        // Precompute the hash code once:
        this.hashcode = new HashCodeBuilder(1847723879, 1545624253)
            .append(this.dokument)
            .append(tableIdsCopy)
            .append(this.ziffer)
            .append(this.zelle)
            .build();
    }

    @Nonnull
    public String toExternalForm() {
        StringBuilder sb = new StringBuilder(dokument + ";");
        for (String tableId : tableIds) {
            sb.append("[")
                .append(tableId)
                .append("]");
        }
        // The '-' follows only a table part, mirroring the optional '(.*?)-' in PTN so that parse
        // reads this output back into an equal tuple.
        if (!tableIds.isEmpty()) {
            sb.append("-");
        }
        sb.append(ziffer)
            .append("-")
            .append(zelle);
        return sb.toString();
    }

    @Override
    public String toString() {
        return toExternalForm();
    }

    /**
     * Parse a tuple of a PKey
     * @param text text to parse
     * @return new instance
     * @throws IllegalArgumentException if failed to parse the text
     */
    @Nonnull
    public static PKeyTuple parse(@Nonnull String text) {
        if (text == null) {
            throw new NullPointerException("Text to parse cannot be null.");
        }

        Matcher mainMatcher = PTN.matcher(text);
        if (!mainMatcher.matches()) {
            throw new IllegalArgumentException("Cannot parse this text as a pKey tuple: " + text);
        }

        // Parse nested table structure:
        List<String> tablesIds;
        // Group 2 is unconstrained in PTN, so its shape is checked here; text such as "[x]" or
        // "[1][2][3]" throws IllegalArgumentException.
        final String tableIdsGroup = mainMatcher.group(2); // optional
        if (tableIdsGroup != null) {
            Matcher tableMatcher = TABLE_GROUP_PATTERN.matcher(tableIdsGroup);
            if (!tableMatcher.matches()) {
                throw new IllegalArgumentException("Cannot parse the table part of this pKey tuple: " + text);
            }

            // TABLE_GROUP_PATTERN has two groups, so the loop runs twice and skips the null second
            // group when only one table id is present.
            tablesIds = new ArrayList<>(tableMatcher.groupCount());
            for (int i = 1; i <= tableMatcher.groupCount(); ++i) {
                String tableId = tableMatcher.group(i);
                if (tableId != null) {
                    tablesIds.add(tableId);
                }
            }
        } else {
            tablesIds = Collections.emptyList();
        }

        // NB: notice how we 'shift' the tables in capture groups compared to the main pattern
        return new PKeyTuple(mainMatcher.group(1), mainMatcher.group(3), mainMatcher.group(4), tablesIds);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PKeyTuple)) {
            return false;
        }
        final PKeyTuple that = (PKeyTuple) obj;
        // Hash codes are compared first as a quick mismatch test before the fields themselves.
        return this.hashcode == that.hashcode
            && this.dokument.equals(that.dokument)
            && this.ziffer.equals(that.ziffer)
            && this.zelle.equals(that.zelle)
            && this.tableIds.equals(that.tableIds);
    }

    @Override
    public int hashCode() {
        return hashcode;
    }

}
