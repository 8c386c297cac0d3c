package ch.fendenix.tax.vd.presentation.cd.pdf;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.common.util.ImageSource;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.presentation.cd.util.DataModelUtil;
import ch.fendenix.tax.vd.presentation.cd.util.VdCdApplicationConfig;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * This class assists with the PDF creation by providing easy access to the declaration data in order to ease the process
 * of converting this data into PDF documents.
 */
public class ModelPrintHelper {

    private final Map<String, ModelItemDTO> dataModel;

    private final DataModelUtil             dmUtil;

    private final Image                     checkedBox;

    private final Image                     unCheckedBox;

    /**
     * Grouping on, for amounts where thousands separators help reading.
     */
    private final NumberFormat              intFormat;

    /**
     * Same integer format but without grouping, so codes print as one unbroken digit run.
     */
    private final NumberFormat              codeFormat;

    private final NumberFormat              floatFormat7;

    private final NumberFormat              floatFormat1;

    private final NumberFormat              floatFormat2;

    private final DateFormat                dateFormat;

    private final DateFormat                shortDateFormat;

    /**
     * Built without the application locale and without grouping, so a year prints as four plain
     * digits rather than with a thousands separator.
     */
    private final NumberFormat              yearFormat;

    /**
     * Initializes this object.
     *
     * @param imgSrc
     *            the image source.
     * @param session
     *            the declaration data source.
     *
     * @throws NullPointerException
     *             when the image source or the declaration data source are null.
     */
    public ModelPrintHelper(ImageSource imgSrc, DvbTaxSession session) {

        if (imgSrc == null) {
            throw new NullPointerException("Image source cannot be null");
        }

        if (session == null) {
            throw new NullPointerException("Data model cannot be null");
        }

        // The map is kept for direct state lookups in isEnabled; value access goes through dmUtil.
        this.dataModel = session.getDataModel();

        // Both checkbox images are loaded eagerly, so a missing resource fails the constructor
        // with an IllegalStateException instead of failing mid-print.
        this.checkedBox = readCheckboxImg(imgSrc, "box_checked.gif");
        this.unCheckedBox = readCheckboxImg(imgSrc, "box.gif");
        this.dmUtil = new DataModelUtil(session);

        this.intFormat = NumberFormat.getIntegerInstance(VdCdApplicationConfig.LOCALE);
        this.intFormat.setGroupingUsed(true);

        this.codeFormat = NumberFormat.getIntegerInstance(VdCdApplicationConfig.LOCALE);
        this.codeFormat.setGroupingUsed(false);

        // Only the minimum fraction digits are set; the maximum stays at the format's default, so
        // values keep the scale applied by retrieveNumber.
        this.floatFormat7 = NumberFormat.getInstance(VdCdApplicationConfig.LOCALE);
        this.floatFormat7.setMinimumFractionDigits(7);

        this.floatFormat1 = NumberFormat.getInstance(VdCdApplicationConfig.LOCALE);
        this.floatFormat1.setMinimumFractionDigits(1);

        this.floatFormat2 = NumberFormat.getInstance(VdCdApplicationConfig.LOCALE);
        this.floatFormat2.setMinimumFractionDigits(2);

        // Date formats are pinned to the application time zone so a date near midnight does not
        // shift by a day on machines in another zone.
        this.dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        this.dateFormat.setTimeZone(ApplicationConfig.TIMEZONE);
        this.shortDateFormat = new SimpleDateFormat("dd.MM");
        this.shortDateFormat.setTimeZone(ApplicationConfig.TIMEZONE);

        this.yearFormat = NumberFormat.getIntegerInstance();
        this.yearFormat.setGroupingUsed(false);
    }

    /**
     * Checks whether one of the specified boolean model items is true.
     *
     * @param dmks
     *            the data model key(s).
     *
     * @return true, if one of the data model fields contains a true value.
     *
     * @throws NullPointerException
     *             when the data model key array is null.
     */
    public boolean hasTrue(String... dmks) {

        if (dmks == null) {
            throw new NullPointerException("DMK list cannot be null");
        }

        for (String dmk : dmks) {
            if (dmUtil.getBoolean(dmk)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if one of the specified numerical model items contains a non-zero value.
     *
     * @param dmks
     *            the data model keys of the numerical items.
     *
     * @return true, if at least one of the numerical items contains a non-zero value.
     */
    public boolean hasNonZeroValue(String... dmks) {

        // Unlike hasTrue this does not check the array for null; a null array throws from the
        // loop.
        for (String dmk : dmks) {
            if (!isZero(dmUtil.getNumber(dmk))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks a certain number for a zero value.
     *
     * @param nbr
     *            the number to check.
     *
     * @return true, if the number contains a zero value.
     */
    private boolean isZero(Number nbr) {

        // dmUtil.getNumber is relied on to return a number for every key; isZero does not handle
        // null.
        assert nbr != null;

        int cmp;
        // BigDecimal is compared with compareTo rather than equals, so 0.00 and 0 both count as
        // zero regardless of scale.
        if (nbr instanceof BigDecimal) {
            cmp = ((BigDecimal) nbr).compareTo(BigDecimal.ZERO);
        } else if (nbr instanceof BigInteger) {
            cmp = ((BigInteger) nbr).compareTo(BigInteger.ZERO);
        } else {
            // Other Number types go through double; Double.compareTo treats -0.0 as less than 0.0,
            // so negative zero is not reported as zero.
            cmp = Double.valueOf(nbr.doubleValue()).compareTo(0d);
        }

        return cmp == 0;
    }

    /**
     * Checks if the specified field is enabled.
     *
     * @return true, if the specified field is enabled.
     */
    public boolean isEnabled(String dmk) {

        if (dmk == null) {
            throw new NullPointerException("Data model key cannot be null");
        }

        // A key absent from the model counts as not enabled.
        ModelItemDTO item = dataModel.get(dmk);

        if (item != null) {
            int state = item.getState();
            // states 12 and 11 mark a disabled field
            return state != ModelItemDTO.STATE_DISABLED && state != ModelItemDTO.STATE_TRANSPARENT;
        }

        return false;
    }

    /**
     * Renders a text field.
     *
     * @param dmk
     *            the data model key.
     *
     * @return the field value.
     *
     * @throws NullPointerException
     *             when the data model key is null.
     */
    public String renderText(String dmk) {

        if (dmk == null) {
            throw new NullPointerException("Data model key cannot be null");
        }

        // A missing or empty value renders as an empty string, never null.
        return dmUtil.getString(dmk, "");
    }

    /**
     * Renders a date field.
     *
     * @param dmk
     *            the data model key.
     *
     * @return the field value.
     *
     * @throws NullPointerException
     *             when the data model key is null.
     */
    public String renderDate(String dmk) {

        if (dmk == null) {
            throw new NullPointerException("Data model key cannot be null");
        }

        return renderDate(dmk, dateFormat);
    }

    /**
     * Renders a date field in its short form.
     *
     * @param dmk
     *            the data model key.
     *
     * @return the field value in short format.
     *
     * @throws NullPointerException
     *             when the data model key is null.
     */
    public String renderDateShort(String dmk) {

        if (dmk == null) {
            throw new NullPointerException("Data model key cannot be null");
        }

        return renderDate(dmk, shortDateFormat);
    }

    /**
     * Renders a date field.
     *
     * @param dmk
     *            the data model key.
     * @param fmt
     *            the date format.
     *
     * @return the field value.
     */
    private String renderDate(String dmk, DateFormat fmt) {

        assert dmk != null && fmt != null;
        return renderDate(dmk, fmt, "");
    }

    /**
     * Renders a date field.
     *
     * @param dmk
     *            the data model key.
     * @param fmt
     *            the date format.
     * @param defaultValue
     *            the default value when the date cannot be rendered.
     *
     * @return the field value.
     */
    private String renderDate(String dmk, DateFormat fmt, final String defaultValue) {

        assert dmk != null && fmt != null;

        Date date = dmUtil.getDate(dmk);

        // A missing date renders as the given default rather than failing.
        return date != null ? fmt.format(date) : defaultValue;
    }

    /**
     * Renders a year field.
     *
     * @param dmk
     *            the data model key.
     *
     * @return the field value, or an empty string if the field has a zero value.
     */
    public String renderYear(String dmk) {

        if (dmk == null) {
            throw new NullPointerException("Data model key cannot be null");
        }

        // Scale 0 rounds a decimal year half up, for example 2019.5 becomes 2020; a zero year
        // prints as an empty string.
        Number nbr = retrieveNumber(dmk, 0);

        if (isZero(nbr)) {
            return "";
        }

        return yearFormat.format(nbr);
    }

    /**
     * Renders a boolean value as the translated "yes" or "no" label.
     *
     * @param dmk
     *            the data model field.
     *
     * @return the rendered string.
     *
     * @throws NullPointerException
     *             when the data model key is null.
     */
    public String renderBoolean(@Nonnull String dmk) {

        if (dmk == null) {
            throw new NullPointerException("Data model key cannot be null.");
        }

        return renderBoolean(dmk, "label.ja", "label.nein");
    }

    /**
     * Renders a boolean value as one of two translated labels.
     *
     * @param dmk
     *            the data model field.
     * @param trueKey
     *            the key of the string to return when the data model field is true.
     * @param falseKey
     *            the key of the string to return when the data model field is false.
     *
     * @return the rendered string.
     *
     * @throws NullPointerException
     *             when the data model key or one of the label keys is null.
     */
    public String renderBoolean(@Nonnull String dmk, @Nonnull String trueKey, @Nonnull String falseKey) {

        if (dmk == null) {
            throw new NullPointerException("Data model key cannot be null.");
        }

        if (trueKey == null) {
            throw new NullPointerException("'True' label key cannot be null.");
        }

        if (falseKey == null) {
            throw new NullPointerException("'False' label key cannot be null.");
        }

        // The boolean picks the message key, and the label is then translated in the current
        // language.
        return Messages.translate(dmUtil.getBoolean(dmk) ? trueKey : falseKey);
    }

    /**
     * Renders a checkbox.
     *
     * @param dmk
     *            the data model key.
     *
     * @return the checkbox phrase.
     *
     * @throws NullPointerException
     *             when the data model key is null.
     */
    public Phrase renderCheckbox(String dmk) {

        if (dmk == null) {
            throw new NullPointerException("Data model key cannot be null");
        }

        return renderCheckbox(dmUtil.getBoolean(dmk));
    }

    /**
     * Renders a checkbox.
     *
     * @param checked
     *            indicates whether the checkbox must be filled or not.
     *
     * @return the checkbox phrase.
     */
    public Phrase renderCheckbox(boolean checked) {

        // The same Image instances are reused for every checkbox in the document.
        Chunk c = new Chunk(checked ? checkedBox : unCheckedBox, 0, 0);
        // The font only sizes the chunk's line height; the checkbox itself is the image.
        c.setFont(PDFConstants.getLibelle1Font());

        return new Phrase(c);
    }

    /**
     * Renders an integer field. If the integer field contains a zero value, an empty string is returned.
     *
     * @param dmk
     *            the data model key.
     *
     * @return the field value.
     *
     * @throws NullPointerException
     *             when the data model key is null.
     */
    public String renderInt(String dmk) {

        if (dmk == null) {
            throw new NullPointerException("Data model key cannot be null");
        }

        return renderInt(dmk, false);
    }

    /**
     * Renders an integer field.
     *
     * @param dmk
     *            the data model key.
     * @param printZero
     *            indicates wheter a zero value must be printed or not. If false, and the integer has a
     *            zero value, an empty string is returned.
     *
     * @return the field value.
     *
     * @throws NullPointerException
     *             when the data model key is null.
     */
    public String renderInt(String dmk, boolean printZero) {

        if (dmk == null) {
            throw new NullPointerException("Data model key cannot be null");
        }

        // The value is rounded half up to an integer before formatting, for example 12.5 becomes
        // 13; zero is tested after rounding, so 0.4 also prints empty.
        Number nbr = retrieveNumber(dmk, 0);

        if (!printZero && isZero(nbr)) {
            return "";
        }

        return intFormat.format(nbr);
    }

    /**
     * Renders an pseudo-integer that encodes a code.
     *
     * @param dmk
     *            the data model key.
     *
     * @return the field value.
     *
     * @throws NullPointerException
     *             when the data model key is null.
     */
    public String renderCode(String dmk) {
        if (dmk == null) {
            throw new NullPointerException("Data model key cannot be null");
        }

        // Codes are rounded to scale 0 and printed without grouping, for example 12345 prints as
        // 12345 and not with a thousands separator; zero means no code and prints empty.
        Number nbr = retrieveNumber(dmk, 0);

        if (isZero(nbr)) {
            return "";
        }

        return codeFormat.format(nbr);
    }

    /**
     * Renders a model field as a floating point number with 7 decimal places. If the field has a zero value, an empty
     * string is returned.
     *
     * @param dmk
     *            the data model key.
     *
     * @return the rendered string.
     *
     * @see #renderFloat7(String, boolean)
     */
    public String renderFloat7(String dmk) {
        return renderFloat7(dmk, false);
    }

    /**
     * Renders a model field as a floating point number with 7 decimal places.
     *
     * @param dmk
     *            the data model key.
     * @param printZero
     *            indicates whether a field with a zero value must be printed or not. If false, and the field has a
     *            zero value, an empty string is returned.
     *
     * @return the rendered string.
     */
    public String renderFloat7(String dmk, boolean printZero) {
        return renderFloatWithFormat(dmk, floatFormat7, printZero);
    }

    /**
     * Renders a model field as a floating point number with 1 decimal place. If the field has a zero value, an empty
     * string is returned.
     *
     * @param dmk
     *            the data model key.
     *
     * @return the rendered string.
     *
     * @see #renderFloat1(String, boolean)
     */
    public String renderFloat1(String dmk) {
        return renderFloat1(dmk, false);
    }

    /**
     * Renders a model field as a floating point number with 1 decimal place.
     *
     * @param dmk
     *            the data model key.
     * @param printZero
     *            indicates whether a field with a zero value must be printed or not. If false, and the field has a
     *            zero value, an empty string is returned.
     *
     * @return the rendered string.
     */
    public String renderFloat1(String dmk, boolean printZero) {
        return renderFloatWithFormat(dmk, floatFormat1, printZero);
    }

    /**
     * Renders a model field as a floating point number with 2 decimal places. If the field has a zero value, an empty
     * string is returned.
     *
     * @param dmk
     *            the data model key.
     *
     * @return the rendered string.
     *
     * @see #renderFloat2(String, boolean)
     */
    public String renderFloat2(String dmk) {
        return renderFloat2(dmk, false);
    }

    /**
     * Renders a model field as a floating point number with 2 decimal places.
     *
     * @param dmk
     *            the data model key.
     * @param printZero
     *            indicates whether a field with a zero value must be printed or not. If false, and the field has a
     *            zero value, an empty string is returned.
     *
     * @return the rendered string.
     */
    public String renderFloat2(String dmk, boolean printZero) {
        return renderFloatWithFormat(dmk, floatFormat2, printZero);
    }

    /**
     * Gets a copy of the 2-place floating point number format.
     *
     * @return a copy of the 2-place float format.
     */
    @Deprecated
    public DecimalFormat getFloatFormat2() {
        // The clone keeps callers from changing the shared format; the cast holds only while
        // NumberFormat.getInstance returns a DecimalFormat for this locale.
        return (DecimalFormat) floatFormat2.clone();
    }

    /**
     * Renders a model field as a floating point number with a specific format.
     *
     * @param dmk
     *            the data model key.
     * @param floatFormat
     *            the float format to use.
     * @param printZero
     *            indicates whether a field with a zero value must be printed or not. If false, and the field has a
     *            zero value, an empty string is returned.
     *
     * @return the rendered string.
     */
    private String renderFloatWithFormat(String dmk, NumberFormat floatFormat, boolean printZero) {

        // The number is rounded to the format's minimum fraction digits first, so a value that
        // rounds to zero, such as 0.04 with one place, is treated as zero and printed empty unless
        // printZero is set.
        Number nbr = retrieveNumber(dmk, floatFormat.getMinimumFractionDigits());

        if (!printZero && isZero(nbr)) {
            return "";
        }

        return floatFormat.format(nbr);
    }

    /**
     * Retrieves a number.
     *
     * @param dmk
     *            the model key of the number to retrieve.
     * @param scale
     *            the desired scale of the number.
     *
     * @return the number.
     */
    private Number retrieveNumber(String dmk, int scale) {

        Number nbr = dmUtil.getNumber(dmk);

        // BigInteger values pass through without rescaling; everything else becomes a BigDecimal
        // with the requested scale.
        if (!(nbr instanceof BigInteger)) {
            if (!(nbr instanceof BigDecimal)) {
                // Conversion goes through double, so a long above 2^53 can lose precision here.
                nbr = BigDecimal.valueOf(nbr.doubleValue());
            }

            // HALF_UP rounds 2.345 with scale 2 to 2.35, and the result keeps that scale for
            // formatting.
            nbr = ((BigDecimal) nbr).setScale(scale, RoundingMode.HALF_UP);
        }

        return nbr;
    }

    private Image readCheckboxImg(ImageSource imgSrc, final String path) {

        try {
            Image img = Image.getInstance(imgSrc.getImage(path));
            // A ratio of 1 keeps the checkbox image square.
            img.setXYRatio(1);
            return img;
        } catch (IOException | BadElementException e) {
            throw new IllegalStateException("Failed to load internal image resources", e);
        }
    }
}
