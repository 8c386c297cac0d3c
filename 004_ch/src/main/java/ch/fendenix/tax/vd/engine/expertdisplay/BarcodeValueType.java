package ch.fendenix.tax.vd.engine.expertdisplay;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.common.util.XMLCodePointFilter;
import ch.fendenix.tax.vd.presentation.cd.util.VdCdApplicationConfig;

import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * Barcode Value types names as defined by VD.
 *
 */
public enum BarcodeValueType {

    /**
     * Money amount. No decimals
     */
    MONEY_TYPE_1("M1", 1, 0, 0, 0),

    /**
     * Money amount. 2 decimal places
     */
    MONEY_TYPE_2("M2", 1, 0,  2, 2),

    /**
     * Money amount. 1 decimal place
     */
    MONEY_TYPE_3("M3", 1, 0,  1, 1),

    /**
     * Money amount. At least 1 decimal place, maximum number of decimals depends on field
     */
    MONEY_TYPE_4("M4", 1, 0,  1, 0),

    /**
     * Number, no decimal.
     */
    RATE_1("R1", 1, 0, 0, 0),

    /**
     * Number with 2 decimals.
     */
    RATE_2("R2", 1, 0, 2, 2),

    /**
     * String of 0 and 1 digits
     */
    CODE("C", null),

    /**
     * Date in format ddMMyyyy
     */
    DATE("D", new ThreadLocal<Format>() {

        @Override
        protected Format initialValue() {
            // Fixed eight-digit pattern, e.g. 5 March 2021 becomes "05032021". Kept per thread
            // because SimpleDateFormat holds mutable state.
            SimpleDateFormat fmt = new SimpleDateFormat("ddMMyyyy");
            // Uses the application time zone so the printed day does not depend on the server's
            // default zone.
            fmt.setTimeZone(ApplicationConfig.TIMEZONE);
            return fmt;
        }
    }),

    /**
     * Numbers specifying a year
     */
    G_YEAR("Y", 4, 4, 0, 0),


    INTEGER("I", 1, 0, 0, 0),

    /**
     * Simple string value. Characters not allowed in XML are filtered out.
     */
    STRING("S", null, true, false);

    /**
     * Accepts only one or more 0/1 digits; an empty string is rejected for CODE.
     */
    private static final Pattern CODE_PTN = Pattern.compile("[01]+");

    /**
     * The type's literal id. Must uniquely identify this type in mapping files.
     */
    public final String id;

    /**
     * True if field maximum-length must be explicitly set, i.e. if type definition cannot be enough to guess the
     * max number of digits expected in the integer portion of a value.
     * This is the case for string and numeric values for example. On the contrary, dates will always use the same
     * integer-part format, and hence the type will always be known.
     */
    private final boolean lengthVariable;

    /**
     * True if field maximum-precision must be explicitly set, i.e. if type definition cannot be enough to guess the
     * number of decimal places expected. For example, for money types M1, the type definition is enough to know that
     * there must be 0 digits.
     */
    private final boolean precisionVariable;

    private final ThreadLocal<? extends Format> fmtHolder;

    BarcodeValueType(String id, ThreadLocal<? extends Format> fmtHolder) {
        this(id, fmtHolder, false, false);
    }

    BarcodeValueType(String id, int minIntegerDigit, int maxIntegerDigit, int minFractionDigitCount,
                     int maxFractionDigitCount) {
        // A zero upper bound means the limit is left to the field definition, which makes that
        // limit variable; for decimals only when the type requires some. E.g. M4 (min 1, max
        // fraction 0) is precision-variable, while M2 (max fraction 2) and M1 (no decimals) are not.
        this(id, newNumberFmt(minIntegerDigit, maxIntegerDigit, minFractionDigitCount, maxFractionDigitCount),
            maxIntegerDigit == 0, minFractionDigitCount > 0 && maxFractionDigitCount == 0);
    }

    BarcodeValueType(String id, ThreadLocal<? extends Format> fmtHolder, boolean lengthVariable,
                     boolean precisionVariable) {
        assert id != null;
        // Checks that only number or string types can take a per-field length, since marshall
        // applies length only to those.
        assert !lengthVariable || fmtHolder == null || fmtHolder.get() instanceof NumberFormat :
            "Only numbers and string-based values can be of variable length";
        this.id = id;
        this.fmtHolder = fmtHolder;
        this.lengthVariable = lengthVariable;
        this.precisionVariable = precisionVariable;
    }

    /**
     * Each thread builds its own format because NumberFormat is not thread-safe.
     */
    private static ThreadLocal<NumberFormat> newNumberFmt(int minIntegerDigit, int maxIntegerDigit,
                                                          final int minFractionDigitCount,
                                                          final int maxFractionDigitCount) {
        assert minFractionDigitCount >= 0;
        return new ThreadLocal<NumberFormat>() {
            @Override
            protected NumberFormat initialValue() {
                NumberFormat fmt;
                // With fraction digits a number instance is used, else an integer instance which
                // rounds away decimals. A zero max keeps the locale default maximum.
                if (minFractionDigitCount > 0) {
                    fmt = NumberFormat.getNumberInstance(VdCdApplicationConfig.LOCALE);
                    fmt.setMinimumFractionDigits(minFractionDigitCount);
                    if (maxFractionDigitCount > 0) {
                        fmt.setMaximumFractionDigits(maxFractionDigitCount);
                    }
                } else {
                    fmt = NumberFormat.getIntegerInstance(VdCdApplicationConfig.LOCALE);
                }
                // Grouping off so 12345 prints as "12345" without thousands separators.
                fmt.setGroupingUsed(false);
                if (maxIntegerDigit > 0) {
                    // Caps integer digits; NumberFormat drops the high-order digits beyond the cap
                    // instead of failing.
                    fmt.setMaximumIntegerDigits(maxIntegerDigit);
                }
                if (minIntegerDigit > 0) {
                    // Minimum 1 makes 0.5 print as "0.5" rather than ".5"; G_YEAR's 4 pads to four
                    // digits.
                    fmt.setMinimumIntegerDigits(minIntegerDigit);
                }
                return fmt;
            }
        };
    }

    /**
     * Converts the given object to a string value for this barcode type. Depending on the type, the supplied object
     * may be any of: String, Date, Year, Numeric
     * @param value the value to convert. Cannot be null.
     * @param maxLength the maximum expected length of the converted value. Must be >= 0.
     *                  The value overrides whatever maximum length has been set for the type if any
     * @param maxPrecision the maximum precision (number of decimal digits when applicable) for numeric
     *                     values. Must be >= 0.
     *                  The value overrides whatever maximum precision has been set for the type if any
     * @return a non-null string, possibly empty
     */
    public String marshall(Object value, int maxLength, int maxPrecision) {
        // The assert only runs with assertions enabled; the explicit checks below enforce the same
        // rules in all builds.
        assert maxLength >= 0 && maxPrecision >= 0;
        if (value == null) {
            throw new NullPointerException("Value cannot be null");
        }
        if (maxLength < 0) {
            throw new IllegalArgumentException("Maximum length must be >= to 0");
        }
        // A limit may only be set for types whose limit the field defines, mirroring the check
        // made when mappings are loaded.
        if (maxLength > 0 && !lengthVariable) {
            throw new IllegalArgumentException("Cannot set maximum length for type " + name());
        }
        if (maxPrecision > 0 && !precisionVariable) {
            throw new IllegalArgumentException("Cannot set maximum decimal places for type " + name());
        }
        if (fmtHolder != null) {
            // date, year or numeric
            Format fmt = fmtHolder.get();
            if (fmt instanceof NumberFormat) {
                // work on a copy so that limits of this call do not leak into later calls
                NumberFormat numberFmt = (NumberFormat) fmt.clone();
                fmt = numberFmt;
                if (maxLength > 0) {
                    // Overrides the type's integer cap; high-order digits beyond it are dropped by
                    // NumberFormat.
                    numberFmt.setMaximumIntegerDigits(maxLength);
                }
                if (maxPrecision > 0) {
                    numberFmt.setMaximumFractionDigits(maxPrecision);
                }
            } else {
                if (maxLength > 0) {
                    throw new AssertionError("Maximum length are only handled for numbers and string-based values");
                }
                if (maxPrecision > 0) {
                    throw new AssertionError("Maximum decimal places are only handled for numbers values.");
                }
            }
            return fmt.format(value);
        }
        // string value
        if (!(value instanceof String)) {
            throw new IllegalArgumentException("Expected string value for barcode type " + name() +
                ", got: [" + value + "] (" + value.getClass() + ")");
        }
        String text = (String) value;
        if (this == CODE && !CODE_PTN.matcher(text).matches()) {
            throw new IllegalArgumentException("Invalid value for type " + CODE + ": " + value);
        }
        // truncate string, if needed
        if (maxLength > 0 && text.length() > maxLength) {
            // Truncation happens before XML filtering, so the result can end up shorter than
            // maxLength.
            text = text.substring(0, maxLength);
        }
        // clean up non-XML-allowed characters (the result must be valid XML)
        return new XMLCodePointFilter().translate(text);
    }

    /**
     * Returns true if field maximum-length must be explicitly set, i.e. if type definition cannot be enough to guess
     * the max number of digits expected in the integer portion of a value.
     * This is the case for string and numeric values for example. On the contrary, dates will always use the same
     * integer-part format, and hence the type will always be known.
     */
    public boolean isLengthVariable() {
        return lengthVariable;
    }

    /**
     * Returns true if field maximum-precision must be explicitly set, i.e. if type definition cannot be enough to guess
     * the number of decimal places expected. For example, for money types M1, the type definition is enough to know
     * that there must be 0 digits.
     */
    public boolean isPrecisionVariable() {
        return precisionVariable;
    }

    /**
     * Returns true if this type is numerical, that is, money, integer or rate; false otherwise.
     */
    public boolean isNumerical() {
        switch (this) {
            case INTEGER:
            case MONEY_TYPE_1:
            case MONEY_TYPE_2:
            case MONEY_TYPE_3:
            case MONEY_TYPE_4:
            case RATE_1:
            case RATE_2:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the barcode type identified by the given identifier
     * @param id a non-null value
     * @return the corresponding type
     * @throws IllegalArgumentException if no type matches the identifier
     */
    public static BarcodeValueType fromId(String id) {
        if (id == null) {
            throw new NullPointerException("Type identifier cannot be null");
        }
        // Linear scan over the few constants; ids are expected to be unique per the id field's
        // contract.
        for (BarcodeValueType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Invalid barcode type identifier: " + id);
    }

}
