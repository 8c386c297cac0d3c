/*
 * Immutable key made of a PKeyTuple, a PKeyType and one positive index per table id of the tuple,
 * written as the tuple text, then ';' and the type identifier, then ';' and each index. The
 * constructor validates all parts, copies the index list and precomputes both the hash code and
 * the text form, so toExternalForm, hashCode and equals do no further work. parse reads that text
 * back through PTN, hands the tuple part to PKeyTuple.parse and the type to
 * PKeyType.forIdentifier, and feeds the result to the same constructor.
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
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Represents a persistence key
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class PKey {

    // Group 1 is the tuple text, matched lazily so it ends at the earliest ';' that lets the rest
    // match; group 2 is the type identifier; groups 3 and 4 are optional indexes, each a positive
    // number without leading zero or a '?'. Example: "AB1;[12]-4-7;N;3" gives "AB1;[12]-4-7", "N",
    // "3" and null.
    private static final Pattern PTN = Pattern.compile("(.*?);(\\w+)(?:;(\\?|[1-9]\\d*))?(?:;(\\?|[1-9]\\d*))?");

    public final PKeyTuple pkTuple;
    public final PKeyType pkType;
    // One index per table id of pkTuple, in table order, each greater than zero; the list is an
    // unmodifiable copy.
    public final List<Integer> indexes;

    private final String externalForm;
    private final int hashcode;

    public PKey(@Nonnull PKeyTuple pkTuple, @Nonnull PKeyType pkType, Integer... indexes) {
        this(pkTuple, pkType, Arrays.asList(indexes));
    }

    public PKey(@Nonnull PKeyTuple pkTuple, @Nonnull PKeyType pkType, List<Integer> indexes) {
        if (pkTuple == null) {
            throw new NullPointerException("PKey tuple cannot be null.");
        }
        if (pkType == null) {
            throw new NullPointerException("PKey type cannot be null.");
        }
        if (indexes == null) {
            throw new NullPointerException("Table indexes cannot be null");
        }
        // The index count must equal the tuple's table depth (0, 1 or 2), e.g. a tuple with
        // tableIds [12] takes exactly one index.
        if (indexes.size() != pkTuple.tableIds.size()) {
            throw new IllegalArgumentException(String.format("Incompatible indexes list (%s) for tuple: %s",
                indexes,
                pkTuple));
        }

        this.pkTuple = pkTuple;
        this.pkType = pkType;
        // Copied so that later changes to the caller's list, including the array behind the
        // Arrays.asList view from the varargs constructor, cannot alter the key.
        this.indexes = Collections.unmodifiableList(new ArrayList<>(indexes));

        // Precompute the hash code once:
        this.hashcode = new HashCodeBuilder(1659544927, 1807972489)
            .append(pkTuple)
            .append(pkType)
            .append(indexes)
            .build();

        // Compute external form:
        StringBuilder sb = new StringBuilder(pkTuple.toExternalForm());
        // Example: tuple text "AB1;[12]-4-7", type NUMBER and index 3 give "AB1;[12]-4-7;N;3".
        sb.append(";").append(pkType.getIdentifier());
        for (Integer index : this.indexes) {
            // A null, zero or negative index aborts construction, which is why 0 can stand for
            // 'unset' in getLnDokument and getLnZelle.
            if ((index != null) && (index > 0)) {
                sb.append(";").append(index);
            } else {
                throw new IllegalArgumentException("Invalid index in list: " + indexes);
            }
        }
        this.externalForm = sb.toString();
    }

    /**
     * Parse a PKey string representation
     * @param pKey external form of a PKey
     * @return newly instantiated PKey
     */
    public static PKey parse(String pKey) {
        if (pKey == null) {
            throw new NullPointerException("Persistence key string cannot be null");
        }

        Matcher m = PTN.matcher(pKey);
        if (!m.matches()) {
            throw new IllegalArgumentException("Cannot parse persistence key string: " + pKey);
        }

        // Matcher.groupCount reports the number of groups in PTN, which is 4, so the switch enters
        // case 4 and falls through into case 3; unmatched optional groups come back as null.
        final int groupCount = m.groupCount();
        assert groupCount >= 2 && groupCount <= 4;

        PKeyTuple tuple = PKeyTuple.parse(m.group(1));
        String pKeyTypeText = m.group(2);
        PKeyType pkType = PKeyType.forIdentifier(pKeyTypeText);
        List<Integer> indexes = new ArrayList<>(2);

        switch (groupCount) {
            case 4: {
                // The second index is added first and the first is then inserted at position 0,
                // keeping document-then-cell order; a '?' or absent group yields 0 and adds
                // nothing.
                int lnZelle = parseLn(m.group(4));
                if (lnZelle > 0) {
                    indexes.add(lnZelle);
                }
            }
            case 3: {
                int lnDokument = parseLn(m.group(3));
                if (lnDokument > 0) {
                    indexes.add(0, lnDokument);
                }
                break;
            }
        }

        // The constructor checks the collected count against the tuple's table ids, so a '?'
        // placeholder leaves the list one short and is rejected unless the counts still agree.
        return new PKey(tuple, pkType, indexes);
    }

    // Maps null and '?' to 0; any other text has already matched a positive number without leading
    // zero, so parseInt only fails on values beyond the int range.
    private static int parseLn(String text) {
        if ((text == null) || ("?".equals(text))) {
            return 0;
        }
        return Integer.parseInt(text);
    }

    public String toExternalForm() {
        return externalForm;
    }

    public int getLnDokument() {
        return !indexes.isEmpty() ? indexes.get(0) : 0; // zero means 'unset'
    }

    public int getLnZelle() {
        return indexes.size() > 1 ? indexes.get(1) : 0; // zero means 'unset'
    }

    @Override
    public int hashCode() {
        return hashcode;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PKey)) {
            return false;
        }
        PKey that = (PKey) obj;
        // The cached hash codes are compared first as a cheap mismatch test; the enum type is
        // compared by identity.
        return this.hashcode == that.hashcode &&
            this.pkTuple.equals(that.pkTuple) &&
            this.pkType == that.pkType &&
            this.indexes.equals(that.indexes);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("pkTuple", pkTuple)
            .append("pkType", pkType)
            .append("indexes", indexes)
            .toString();
    }
}
