package ch.fendenix.tax.vd.engine.expertdisplay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * References to VD business logic items (=equivalent of Persistence Keys). PKeys are used to access specific data
 * elements, either simple or tables.
 * <p>
 * A PKey pointing to a simple value (Text, Numeric, Boolean etc) consists of one ziffer designation. For example:
 * pKey = "8500"
 * </p>
 * <p>
 * A PKey aiming to a specific table item consists of a column and a row designation </p>
 * <p>
 * pKey = "1116;0103" (column-only)
 *
 * <p/>
 * PKeys are handled differently, depending on the field is a simple/1st-level field (not belonging to a table) or
 * belonging to a column of a multi-line table.
 */
public class PersistenceKey {

    /**
     * Templates look like "ziffer;zelle;#;#" or "ziffer;#;#", each trailing marker "#" or "?".
     * E.g. "1116;0103;#;#" gives ziffer "1116" and zelle "0103"; the markers are not kept.
     */
    private static final Pattern PKEY_PTN = Pattern.compile("([0-9\\-]+?);(?:([A-Z0-9]+?);)?[#?];[#?]");

    public final String ziffer;

    public final String zelle;

    public PersistenceKey(String ziffer) {
        this(ziffer, null);
    }

    public PersistenceKey(String ziffer, String zelle) {
        if (ziffer == null) {
            throw new NullPointerException("Ziffer cannot be null");
        }
        // zelle may be null for a key without a cell part; equals, hashCode and toString all allow
        // that.
        this.ziffer = ziffer;
        this.zelle = zelle;
    }

    /**
     * Parses a Persistence Key template from mapping files.
     *
     * @param pKeyTemplate the template to parse
     * @return a non-null instance reflecting the parsed template
     */
    public static PersistenceKey parse(String pKeyTemplate) {
        if (pKeyTemplate == null) {
            throw new NullPointerException("Persistence key template cannot be null");
        }
        Matcher m = PKEY_PTN.matcher(pKeyTemplate);
        if (!m.matches()) {
            throw new IllegalArgumentException("Invalid pKey syntax: " + pKeyTemplate);
        }
        return new PersistenceKey(m.group(1), m.group(2));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PersistenceKey)) {
            return false;
        }
        PersistenceKey that = (PersistenceKey) obj;
        return new EqualsBuilder().
                append(ziffer, that.ziffer).
                append(zelle, that.zelle).
                build();
    }

    @Override
    public int hashCode() {
        // Fixed odd seeds keep hash codes stable for equal keys across runs.
        return new HashCodeBuilder(38229167, 740310377).
                append(ziffer).
                append(zelle).
                build();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(ziffer);
        if (zelle != null) {
            sb.append(";").append(zelle);
        }
        return sb.toString();
    }

}
