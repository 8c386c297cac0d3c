package ch.fendenix.tax.vd.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.presentation.cd.VdDvbTaxCdSession;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.RandomStringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

/**
 * Generic utility method for the frontend.
 *
 */
public final class VdUtil {
    /* Relative bar width for 1D barcodes. */
    public static final float BARCODE_1D_REL_BAR_WIDTH = 1.5f;
    
    /* Minimum bar width for 1D barcodes. */
    public static final float BARCODE_1D_MIN_BAR_WIDTH = 0.99f;
    
    /* Maximum number of tries to create the temporary directory with a unique name */
    private static final int TMP_DIR_MAX_TRY = 50;
    
    /** Font which is used in status line. */
    public static final String STATUS_LINE_FONT = "statusLine";
    
    /**
     * Returned by getTaxpayerNumber when no session exists.
     */
    public static final String DUMMY_TAXPAYER_NUMBER = "1000000";

    /**
     * Registry of the fonts used in the application.
     */
    private static FontRegistry fontRegistry;
    
    /** Color which is used in status line. */
    public static final String STATUS_LINE_COLOR = "statusLine";
    
    /**
     * Registry of the colors used in the application.
     */
    private static ColorRegistry colorRegistry;
    
    /**
     * EAN-13 weights: counted from the digit next to the checksum, positions alternate 3, 1, 3 and
     * so on.
     */
    private static final int EAN_CHECK_EVEN_WEIGHT = 3;
    private static final int EAN_CHECK_ODD_WEIGHT = 1;
    
    private VdUtil() { }
    
    /**
     * Determines whether the task was cancelled by the user.
     * @param monitor Monitor associated with the task; if null, nothing is checked.
     * @throws InterruptedException If the task was aborted by the user.
     */
    public static void checkCancel(final IProgressMonitor monitor) throws InterruptedException {
        // A null monitor is treated as never cancelled.
        if (monitor != null && monitor.isCanceled()) {
            throw new InterruptedException("Task aborted.");
        }
    }
    
    /**
     * Creates a temporary directory with the given prefix and the system specific tmp directory as parent.
     * @param prefix Prefix.
     * @param suffix Suffix.
     * @return The created temporary directory.
     * @throws IOException If the directory cannot be created.
     */
    public static File createTempDir(final String prefix, final String suffix) throws IOException {
        return createTempDir(new File(System.getProperty("java.io.tmpdir")), prefix, suffix);
    }

    /**
     * Creates a temporary directory with the given prefix and suffix in the given parent directory.
     * @param parent Parent.
     * @param prefix Prefix.
     * @param suffix Suffix.
     * @return The created temporary directory.
     * @throws IOException If the directory cannot be created.
     */
    public static File createTempDir(final File parent, final String prefix, final String suffix) throws IOException {
        if (parent == null) {
            throw new NullPointerException("Invalid null argument: parent");
        }

        if (prefix == null) {
            throw new NullPointerException("Invalid null argument: prefix");
        }
        
        if (suffix == null) {
            throw new NullPointerException("Invalid null argument: suffix");
        }

        /* Try to create random folder */
        File candidate;
        // Up to TMP_DIR_MAX_TRY + 1 attempts (51) are made, because the limit is checked with >
        // before each try.
        for (int crtTry = 0; ; crtTry++) {
            if (crtTry > TMP_DIR_MAX_TRY) {
                throw new IOException("Cannot create temporary directory: max number of tries reached.");
            }

            // 16 random letters make a name clash unlikely; mkdirs returns false if the directory
            // already exists or cannot be created, and that triggers a new name.
            final String name = prefix + RandomStringUtils.randomAlphabetic(16) + suffix;
            candidate = new File(parent, name);

            if (candidate.mkdirs()) {
                break;
            }
        }

        return candidate;
    }

    /**
     * Helper method for extracting model item values. The returned value might be an instance of the class defined as
     * parameter or NULL.
     * @param <T> Type requested by the caller.
     * @param dataModel Data model to be used.
     * @param cls Class of the expected return .
     * @param dmk Data model key matching the value in the model.
     * @return The model value in the expected type, or NULL.
     * @throws IllegalArgumentException If the item does not have the expected class.
     * @throws NullPointerException If any parameter is null.
     */
    @Nullable
    public static <T> T getModelValue(@Nonnull final Map<String, ModelItemDTO> dataModel, @Nonnull final Class<T> cls, @Nonnull final String dmk) {
        if (dataModel == null) {
            throw new NullPointerException("Data model cannot be null.");
        }
        if (cls == null) {
            throw new NullPointerException("Target class cannot be null.");
        }
        if (dmk == null) {
            throw new NullPointerException("Data model key cannot be null.");
        }
        
        final ModelItemDTO item = dataModel.get(dmk);
        // A missing key and a null value both give null and are not told apart.
        final Object value = item != null ? item.getValue() : null;
        if (value == null) {
            return null;
        }
        
        // isAssignableFrom allows subclasses, e.g. cls Number accepts a stored Long.
        if (!cls.isAssignableFrom(value.getClass())) {
            throw new IllegalArgumentException(String.format("Incompatible type for required item value: %s, expected: %s, got: %s ([%s])", dmk, cls, value.getClass(), value));
        }

        return cls.cast(value);
    }

    /**
     * Helper method for extracting model item values. The returned value is guaranteed to be an instance of the class defined as parameter.
     * @param <T> Type requested by the caller.
     * @param dataModel Data model to be used.
     * @param cls Class of the expected return .
     * @param dmk Data model key matching the value in the model.
     * @return The model value in the expected type.
     * @throws IllegalArgumentException If the key is not available or the item does not have the expected class (or NULL).
     * @throws NullPointerException If any parameter is null.
     */
    @Nonnull
    public static <T> T getRequiredModelValue(@Nonnull final Map<String, ModelItemDTO> dataModel, @Nonnull final Class<T> cls, @Nonnull final String dmk) {
        if (dataModel == null) {
            throw new NullPointerException("Data model cannot be null.");
        }
        if (cls == null) {
            throw new NullPointerException("Target class cannot be null.");
        }
        if (dmk == null) {
            throw new NullPointerException("Data model key cannot be null.");
        }

        // null here covers both a missing key and a null value, and both raise
        // IllegalArgumentException.
        final T value = getModelValue(dataModel, cls, dmk);
        if (value == null) {
            throw new IllegalArgumentException("Missing required model item: " + dmk);
        }
        
        return value;
    }

    /**
     * Extracts the digits contained in a string.
     * @param sAvs String containing the number (may or may not include separation symbols).
     * @return The numbers contained in the string.
     */
    private static List<Integer> parseNumbers(final String sAvs) {
        // Every character other than a digit is skipped, so "7 601-00" gives [7,6,0,1,0,0].
        final List<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < sAvs.length(); i++) {
        	final char c = sAvs.charAt(i);
            if (Character.isDigit(c)) {
                // Character.isDigit also accepts non-ASCII digits; getNumericValue maps those to 0
                // to 9 as well.
                final int v = Character.getNumericValue(sAvs.charAt(i));
                assert(v >= 0);
                result.add(Integer.valueOf(v));
            }
        }
        return result;    	
    }

    /**
     * Validates the initial part of an EAN-13 code, proper digit length and the final checksum digit.
     * @param str String to be validated; it is allowed to contain separation symbols.
     * @return <code>true</code> if the string is valid; otherwise false.
     * @throws IllegalArgumentException If the string does not contain exactly 13 digits.
     * @throws NullPointerException If the string is null.
     */
    public static boolean checkEAN13Checksum(final String str) {
        if (str == null) {
            throw new NullPointerException("Input string cannot be null.");
        }
        
        final List<Integer> input = parseNumbers(str);
        if (input.size() != 13) {
            throw new IllegalArgumentException("Invalid digit count in input string: " + input.size());
        }
        
        /* Extract the expected checksum digit, then parse the current digits following the EAN algorithm */
        final int expectedChecksum = input.get(input.size() - 1);
        final List<Integer> payload = input.subList(0, input.size() - 1);
        // The iterator walks from the end so weighting starts at the rightmost payload digit.
        final ListIterator<Integer> itr = payload.listIterator(payload.size());
        int total = 0;
        for (boolean even = true; itr.hasPrevious(); even = !even) {
            if (even) {
            	total += itr.previous() * EAN_CHECK_EVEN_WEIGHT;
            } else {
            	total += itr.previous() * EAN_CHECK_ODD_WEIGHT;                
            }
        }

        final int modulus = total % 10;
        // The check digit brings the weighted sum to a multiple of 10, e.g. total 89 gives modulus
        // 9 and check digit 1; total 90 gives 0.
        final int actualChecksum = modulus == 0 ? 0 : 10 - modulus;
        return actualChecksum == expectedChecksum;
    }
    
    /**
     * Compares a number with 0.
     * @param number Number to compare. Must not be null.
     * @return -1 if the number is lower than 0; 0 if the number is equals to 0; 1 otherwise.
     */
    public static int compareToZero(Number number) {
        if (number == null) {
            throw new NullPointerException("Number cannot be null");
        }
        int cmp;
        // BigInteger is compared exactly; other types, apart from BigDecimal, go through double,
        // so a Long above 2^53 may lose precision, though its sign stays the same.
        if (number instanceof BigInteger) {
            cmp = ((BigInteger) number).compareTo(BigInteger.ZERO);
        } else {
            if (!(number instanceof BigDecimal)) {
                number = BigDecimal.valueOf(number.doubleValue());
            }
            cmp = ((BigDecimal) number).compareTo(BigDecimal.ZERO);
    	}
    	return cmp;
    }
    
    /**
     * Returns the font registry.
     * @return Font registry. Never returns null.
     */
    @Nonnull
    public static FontRegistry getFontRegistry() {
        // Lazily created and not synchronized, so it is meant to be called from the UI thread
        // only.
        if (fontRegistry == null) {
            /* Create registry */
            fontRegistry = new FontRegistry();
            
            /* Add each defined font */
            fontRegistry.put(STATUS_LINE_FONT, new FontData[] { new FontData("Arial", 8, SWT.BOLD) });
        }
        return fontRegistry;
    }
    
    /**
     * Returns the color registry.
     * @return Color registry. Never returns null.
     */
    @Nonnull
    public static ColorRegistry getColorRegistry() {
        // Lazily created like the font registry; the status line color is pure red.
        if (colorRegistry == null) {
            /* Create registry */
            colorRegistry = new ColorRegistry();
            
            /* Add each defined color */
            colorRegistry.put(STATUS_LINE_COLOR, new RGB(255, 0, 0));
        }
        return colorRegistry;
    }

    public static String getTaxpayerNumber() {
        TaxmeController controller = TaxmeController.getInstance();
        VdDvbTaxCdSession session = (VdDvbTaxCdSession) controller.getTmoCdSession();
        // Without a session the dummy number is returned; if the key is missing from the model a
        // NullPointerException results.
        if (session == null) {
            return DUMMY_TAXPAYER_NUMBER;
        }
        Map<String, ModelItemDTO> model = session.getDataModel();
        return (String) model.get(VdModelConstants.TAX_PAYER_NUMBER_DMK).getValue();
    }

    public static String getCurrentTaxYear() {
        TaxmeController controller = TaxmeController.getInstance();
        // Unlike getTaxpayerNumber, there is no null session check here; the stored year must be a
        // Long, and a null value gives "null".
        VdDvbTaxCdSession session = (VdDvbTaxCdSession) controller.getTmoCdSession();
        Map<String, ModelItemDTO> model = session.getDataModel();
        Long taxYear = (Long) model.get(VdModelConstants.TAX_YEAR_DMK).getValue();
        return String.valueOf(taxYear);
    }
}
