package ch.fendenix.tax.ge.pp.engine.dto;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Represents a persistence key template.
 *
 * Field templates are like a PKey excepted that they lazily provide the index parts.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class PKeyTemplate {

    public final PKeyTuple pkTuple;
    public final PKeyType type;

    public PKeyTemplate(PKeyTuple pkTuple, PKeyType type) {
        if (pkTuple == null) {
            throw new NullPointerException("PKey tuple cannot be null.");
        }
        if (type == null) {
            throw new NullPointerException("PKey type cannot be null.");
        }
        this.pkTuple = pkTuple;
        this.type = type;
    }

    /**
     * Expected format example:
     * [Dokument];[Type];#(;#)
     */
    private static final Pattern PTN = Pattern.compile("(.*?);(\\w+)(;#)?(;#)?");

    /**
     * Parse a template string
     * @param pKeyTemplate text representation of a PKey template
     * @return newly instantiated PKey template
     */
    public static PKeyTemplate parse(String pKeyTemplate) {
        if (pKeyTemplate == null) {
            throw new NullPointerException("Template string cannot be null");
        }

        Matcher m = PTN.matcher(pKeyTemplate);
        if (!m.matches()) {
            throw new IllegalArgumentException("Cannot parse template string: " + pKeyTemplate);
        }

        final int groupCount = m.groupCount();
        assert groupCount >= 2 && groupCount <= 4;

        // Any failure here, including bad tuple text or an unknown type identifier, is rethrown as
        // IllegalArgumentException with the full template text.
        try {
            PKeyTuple tuple = PKeyTuple.parse(m.group(1));
            String pKeyTypeText = m.group(2);
            PKeyType type = PKeyType.forIdentifier(pKeyTypeText);

            assert (m.group(4) == null) || (m.group(3) != null) : "Group 4 availability imply group 3 availability.";
            // Example: "AB;[1][2]-3-4;N;#;#" gives depth 2, which matches the two table ids.
            final int tableDepth = (m.group(4) != null) ? 2 : ((m.group(3) != null) ? 1 : 0);
            if (tableDepth != tuple.tableIds.size()) {
                throw new IllegalArgumentException(String.format(
                    "Index placeholders count (%d) does not match list of table ids size for template: %s",
                    tableDepth,
                    pKeyTemplate));
            }

            return new PKeyTemplate(tuple, type);

        } catch (Exception e) {
            throw new IllegalArgumentException("Could not parse pKey template: " + pKeyTemplate, e);
        }
    }

    /**
     * Apply this template by providing both LN and ZE (for when tuple has 2 tableIds)
     * @param lnDokument document line number
     * @param lnZelle cell line number
     * @return pKey instance
     */
    public PKey generatePKey(int lnDokument, int lnZelle) {
        // Only valid when the tuple has exactly two table ids, and both values must be greater
        // than zero. Otherwise the PKey constructor throws.
        return new PKey(pkTuple, type, Arrays.asList(lnDokument, lnZelle));
    }

    /**
     * Apply this template by providing all indexes provided by
     * a list of table ids + placeholders in the template.
     * @param indexes list of indexes to insert in this template
     * @return pKey instance
     */
    public PKey generatePKey(List<Integer> indexes) {
        if (indexes == null) {
            throw new NullPointerException("Table indexes cannot be null.");
        }
        // This repeats the check made by the PKey constructor, but reports it with the template's
        // own message.
        if (indexes.size() != pkTuple.tableIds.size()) {
            throw new IllegalArgumentException(String.format("Incompatible indexes list (%s) for tuple %s.",
                indexes,
                pkTuple));
        }
        return new PKey(pkTuple, type, indexes);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("pkTuple", pkTuple)
            .append("type", type)
            .build();
    }
}
