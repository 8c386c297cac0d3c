/*
 * Loads a bundled semicolon-separated mapping resource once, during class initialisation, into a
 * static map from field code to an immutable definition. Each definition holds a BarcodeValueType,
 * a maximum length, a maximum precision and a force flag. Each line that is not a comment is
 * matched by MAPPING_PTN, its type is resolved through BarcodeValueType.fromId, and both limits
 * are checked by parseLimit against what that type allows. A malformed line, a bad limit or a
 * duplicate code throws inside the static block, so the class fails to initialise.
 * getDefinitionForField then serves lookups.
 */
package ch.fendenix.tax.vd.engine.expertdisplay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Value definition for barcode mapping
 */
public final class BarcodeValueDef {

    private static final String COMMENT_LINE_PREFIX = "#";

    /**
     * Four non-empty fields, then an optional ";F" flag. For example, "A1;M4;9;2;F" gives code A1,
     * type M4, length 9, precision 2 and force true. A limit of 0 must be written as "0", because
     * no field may be empty.
     */
    private static final Pattern MAPPING_PTN = Pattern.compile("(.+?);(.+?);(.+?);(.+?)(;F)?");

    private static final String BARCODE_MAPPING_FNAME = "barcode_mappings.txt";

    private static final Map<String, BarcodeValueDef> MAPPINGS = new HashMap<>(400);

    static {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(BarcodeValueDef.class.getResourceAsStream
                (BARCODE_MAPPING_FNAME)));
            String line;
            int lineNb = 0;
            while ((line = reader.readLine()) != null) {
                lineNb++;
                // Only lines starting with "#" are skipped. A blank line fails the pattern and
                // aborts loading.
                if (line.startsWith(COMMENT_LINE_PREFIX)) {
                    continue;
                }
                Matcher m = MAPPING_PTN.matcher(line);
                if (!m.matches()) {
                    throw new IllegalArgumentException("Line " + lineNb + ": Failed to parse value string '" +
                        line + "' (invalid for pattern " + MAPPING_PTN.pattern());
                }
                BarcodeValueType type = BarcodeValueType.fromId(m.group(2));
                // The type is resolved first because whether a non-zero limit is legal depends on
                // it.
                int maxLength = parseLimit(m.group(3), "Max-length", lineNb, type, type.isLengthVariable());
                int maxPrecision = parseLimit(m.group(4), "Max-precision", lineNb, type, type.isPrecisionVariable());
                boolean force = m.group(5) != null;
                String code = m.group(1);
                BarcodeValueDef newDef = new BarcodeValueDef(code, type, maxLength, maxPrecision, force);
                // put returns the earlier definition for the same code, which makes duplicates
                // detectable. The exception then aborts initialisation, so the replaced entry
                // never matters.
                BarcodeValueDef prevDef = MAPPINGS.put(code, newDef);
                if (prevDef != null) {
                    throw new IllegalArgumentException("Line " + lineNb + ": duplicated value definition for code " +
                        code + ". Previous definition: " + prevDef + ", new definition: " + newDef + '.');
                }
            }
        } catch (IOException e) {
            // Read failures are raised as an AssertionError, so class initialisation fails rather
            // than leaving a partial map.
            throw new AssertionError("Failed to load bundled barcode mappings");
        } finally {
            // This runs whether the loop finished or threw a parse error.
            IOUtils.closeQuietly(reader);
        }
    }

    /**
     * Zero is always accepted and means no override of the type's own limit. A positive value is
     * rejected unless the type marks that limit as variable. For example, "Max-length" of "4" for
     * type Y (G_YEAR) is rejected, while "0" passes. A negative value such as "-1" is rejected for
     * every type.
     */
    private static int parseLimit(String token, String name, int lineNb, BarcodeValueType type, boolean allowed) {
        if (token == null) {
            return 0;
        }
        int limit;
        try {
            limit = Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(String.format("Line %d: %s token must be a valid integer number " +
                "(got: '%s').", lineNb, name, token), e);
        }
        if (limit < 0) {
            throw new IllegalArgumentException(String.format("Line %d: %s token must be >= 0 (got: %d).",
                lineNb, name, limit));
        }
        if (limit > 0 && !allowed) {
            throw new IllegalArgumentException(String.format("Line %d: %s token cannot be specified with type %s.",
                lineNb, name, type));
        }
        return limit;
    }

    /**
     * The Barcode field identifier.
     */
    public final String id;

    /**
     * The field's type
     */
    public final BarcodeValueType type;

    /**
     * Maximum numeric or alphabetic length of the value
     */
    public final int maxLength;

    /**
     * Maximum numeric precision of the value.
     */
    public final int maxPrecision;

    /**
     * Force the barcode engine to always export this field.
     */
    public final boolean force;

    private BarcodeValueDef(String id, BarcodeValueType type, int maxLength, int maxPrecision, boolean force) {
        assert id != null && !id.isEmpty() &&
                type != null &&
                maxLength >= 0;
        this.id = id;
        this.type = type;
        this.maxPrecision = maxPrecision;
        this.maxLength = maxLength;
        this.force = force;
    }


    /**
     * This never returns null. A null id raises NullPointerException, and an unknown id raises
     * IllegalArgumentException.
     */
    public static BarcodeValueDef getDefinitionForField(String id) {
        if (id == null) {
            throw new NullPointerException("Field id cannot be null");
        }
        BarcodeValueDef valueDef = MAPPINGS.get(id);
        if (valueDef == null) {
            throw new IllegalArgumentException("No value definition for id: " + id);
        }
        return MAPPINGS.get(id);
    }


    @Override
    public String toString() {
        // Only id, type and maxLength appear in the output, which is used in the duplicate-code
        // error message.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).
                append("id", id).
                append("type", type).
                append("maxLength", maxLength).
                build();
    }

}
