package ch.fendenix.tax.ju;

import ch.fendenix.tax.common.ejb.util.CDIHelper;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DDataDTO;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.presentation.common.print.PrintRequest;
import ch.fendenix.tax.common.presentation.common.print.PrintUtil;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ju.engine.expertdisplay.JuBarcodeGenerator;
import ch.fendenix.tax.ju.upload.UploadConfiguration;

import java.math.MathContext;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * This is a collection of utility classes and methods needed by the ju tax clients.
 */
public final class JuUtil {

    /**
     * Each profile carries the integer written into the barcode, so reordering constants is
     * harmless but changing a value changes the barcode content.
     */
    public enum Profile {
        CD(1),
        ONLINE(2);

        private final int barcodeValue;

        Profile(int barcodeValue) {
            this.barcodeValue = barcodeValue;
        }

        public int getBarcodeValue() {
            return barcodeValue;
        }
    }

    private JuUtil() {
    }

    /**
     * Twenty significant digits with ties rounded towards zero, used by the calc items for
     * divisions such as the monthly income average.
     */
    public static final MathContext MC = new MathContext(20, RoundingMode.HALF_DOWN);

    public static final Locale APPLICATION_LOCALE = new Locale("fr", "ch");

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public static final String PRINT_BARCODE_PROPERTY_KEY = "barcode";

    /**
     * Print configuration property key for the address printed on the justificatifs print page.
     */
    public static final String PRINT_JUSTIFICATIFS_ADDR_KEY = "justificatifs.adresse";

    /**
     * Turns the checked MalformedURLException into an unchecked IllegalArgumentException, so
     * callers need no try block.
     */
    @Nonnull
    public static URL parseURL(String urlText) {
        try {
            return new URL(urlText);
        } catch (MalformedURLException ignored) {
            throw new IllegalArgumentException("Cannot parse URL: " + urlText);
        }
    }

    /**
     * Creates a form renderer configuration pre-loaded with the
     * application version property.
     *
     * @return the new configuration, could be modified
     */
    public static @NonNull FormRendererConfiguration newPrintConfiguration() {
        return new FormRendererConfiguration()
            .withProperty("version.print", ApplicationConfig.getInstance().getApplicationVersion());
    }

    /**
     *
     * @param session provides access to the logic model.
     * @return <code>true</code> if the justificatif state item exists
     *      and its state is not 12, <code>false</code> otherwise
     */
    public static boolean hasJustificatifs(@NonNull DvbTaxSession session)
    {
        // Explicit check so a null session fails here with a clear message instead of inside
        // getModelItem.
        if (session == null) {
            throw new NullPointerException("User session cannot be null.");
        }

        ModelItemDTO stateItem = session.getModelItem("Televersement.JustificatifState");
        // A missing state item counts as having no justificatifs; any state other than 12 counts
        // as having them.
        return (stateItem != null) && (stateItem.getState() != ModelItemDTO.STATE_DISABLED);
    }

    /**
     * Prepares a print request for the final print, including the barcode
     * and justificatifs expert forms.
     * <p>
     * The print request returned is modifiable and you can
     * further customize it before you issue the final print operation.
     *
     * @param request the print request to initialize
     * @param session provides access to the logic model.
     * @param validationAlreadyPerformed if set, the print gets the "already uploaded" watermark.
     * @param sysInfo system information passed to the barcode generator
     * @return the modifiable print request to customize it according to your needs.
     */
    public static @NonNull PrintRequest initializeFinalPrintRequest(@NonNull PrintRequest request,
        @NonNull DvbTaxSession session, boolean validationAlreadyPerformed, SystemInfo sysInfo)
    {
        if (session == null) {
            throw new NullPointerException("User session cannot be null.");
        }

        // The list is modified below by inserting at positions 0 and 1, so getPrintAllKeys must
        // return a mutable list.
        List<FormKey> formKeys = PrintUtil.getPrintAllKeys(session);

        // The barcode expert form goes first.
        formKeys.add(0, new FormKey("Barcode", Mode.EXPERT));

        // The justificatifs expert form follows (JU specific print page).
        formKeys.add(1, new FormKey("Justificatifs", Mode.EXPERT));

        request.withFormKeys(formKeys);

        // The tax payer number is required; a missing item or a null value both end in
        // IllegalStateException before any barcode is generated.
        String taxPayerNumber = null;
        ModelItemDTO taxPayerNumberItem = session.getModelItem("Stammdaten.Declaration.NoContribuable");
        if (taxPayerNumberItem != null) {
            Object numeroContribuableItemObj = taxPayerNumberItem.getValue();
            if (numeroContribuableItemObj != null) {
                taxPayerNumber = numeroContribuableItemObj.toString();
            }
        }
        if (taxPayerNumber == null) {
            throw new IllegalStateException("Failed to fetch tax payer number from data model");
        }

        // One timestamp is shared by the barcode and the renderer configuration so both show the
        // same moment.
        Instant timestamp = Instant.now();
        // Create a print barcode.
        JuBarcodeGenerator generator = new JuBarcodeGenerator(true, timestamp, UploadConfiguration.UploadType.PRINT, sysInfo);
        Barcode2DDataDTO barcode = session.generateBarcode(generator);

        // Prepare the configuration for printing Justificatifs.
        LocalizationHelper locHelper = request.getConverterContext().getLocalizationHelper();
        FormRendererConfiguration configuration = newPrintConfiguration()
            .withTimestamp(timestamp.toEpochMilli())
            .withProperty(PRINT_BARCODE_PROPERTY_KEY, barcode)
            .withProperty(
                PRINT_JUSTIFICATIFS_ADDR_KEY,
                locHelper.translate("label.justificatifs.impression.info"));
        // The watermark is only added when validation already happened; a translation failure for
        // this fixed key is treated as a programming error.
        if (validationAlreadyPerformed) {
            try {
                configuration.withWatermark(
                    locHelper.translate("label.print.watermark.dejateleverse"));
            } catch (LocalizationHelper.LocalizationHelperException e) {
                // Not expected for this fixed key.
                throw new AssertionError(e);
            }
        }
        return request.withConfiguration(configuration);
    }

    /**
     * Uses 24 hours format with seconds, in the upload time zone.
     */
    public static final DateTimeFormatter DATE_TIME_FORMATTER_PDF =
        DateTimeFormatter.ofPattern("dd/MM/yyyy à HH:mm:ss").withZone(UploadConfiguration.TIMEZONE);

    /**
     * All three timestamp properties receive the same formatted instant, for example "05/03/2024 à
     * 14:07:09" in the upload time zone.
     */
    public static void prepareSummaryPagePrint(FormRendererConfiguration configuration, String codeDI, Instant timestamp) {
        // Set the code DI and the timestamps on the PDF configuration.
        configuration.withProperty("code.di", codeDI)
            .withProperty("upload.timestamp", DATE_TIME_FORMATTER_PDF.format(timestamp))
            .withProperty("summary.timestamp", DATE_TIME_FORMATTER_PDF.format(timestamp))
            .withProperty("pdf.timestamp", DATE_TIME_FORMATTER_PDF.format(timestamp));

    }

    /**
     * Configures the existing configuration first, then limits the print to the summary and the
     * first "impot" page.
     */
    public static void prepareSummaryPagePrint(PrintRequest printRequest, String codeDI, Instant timestamp) {
        prepareSummaryPagePrint(printRequest.getConfiguration(), codeDI, timestamp);

        // We only need the first page of the "impot" print to get the summary page.
        printRequest.withExpertKeys(new String[]{"Synthese", "impot_page1"});
    }

    /**
     * Gets the translation for the given resource key.
     * <p>
     * The resource is found based on the locale defined by the
     * {@link #APPLICATION_LOCALE} constant.
     *
     * @param key
     *            must not be <code>null</code> and must represent
     *            a valid resource key
     * @param args
     *            0 or more arguments to be inserted into the resource's placeholders
     * @return the translation
     * @throws NullPointerException
     *             if the supplied <code>key</code> is <code>null</code>
     */
    public static String translate(@NonNull String key, @Nullable Object... args) {
        if (key == null) {
            throw new NullPointerException("Resource key cannot be null.");
        }
        return CDIHelper.getResourceBundleManager().translate(key, APPLICATION_LOCALE, args);
    }

    /**
     * Simplifies the creation of a touched model item.
     *
     * @param value may be <code>null</code>
     * @return a new, touched model item
     */
    public static @NonNull ModelItemDTO createTouchedItem(@Nullable Object value) {
        ModelItemDTO item = new ModelItemDTO(value);
        item.setTouched();
        return item;
    }

    /**
     * Gets the application profile from the application configuration.
     *
     * @return
     *  the current profile, never <code>null</code>
     * @throws InternalFailureException
     *  if there is no profile defined or a profile with an invalid name is defined
     */
    public static @NonNull Profile getApplicationProfile() {
        // The name is matched case-insensitively against Profile, so "online" selects ONLINE; null
        // or unknown names end in InternalFailureException.
        String profile = ApplicationConfig.getInstance().getString("application.profile");
        if (profile == null) {
            throw new InternalFailureException("No application profile defined in configuration.");
        }

        try {
            // toUpperCase uses the default locale, which can alter letters such as "i" under some
            // locales.
            return Profile.valueOf(profile.toUpperCase());
        } catch (IllegalArgumentException ignored) {
            throw new InternalFailureException("Invalid application profile in configuration: " + profile);
        }
    }

    /**
     * Creates touched values for the summary print.
     * The returned map refers only to these changes and can be directly submitted to the data model.
     * <ul>
     *  <li>ImpressionVariables.CodeDI
     *  <li>ImpressionVariables.PrintDate
     * </ul>
     * @param timestamp
     *  the moment to be used as print date.
     * @param codeDI
     *  the code DI, may be <code>null</code>
     * @see #DATE_TIME_FORMATTER_PDF
     */
    public static Map<String, ModelItemDTO> createSummaryPrintValues(Instant timestamp, @Nullable String codeDI) {
        Map<String, ModelItemDTO> newValues = new HashMap<>();

        // The code DI is stored even when null, as a touched item holding null.
        newValues.put("ImpressionVariables.CodeDI", createTouchedItem(codeDI));

        DateTimeFormatter df = JuUtil.DATE_TIME_FORMATTER_PDF;
        newValues.put("ImpressionVariables.PrintDate",
            createTouchedItem(df.format(timestamp)));

        return newValues;
    }

    /**
     * Creates touched values for the justificatifs address print.
     * The returned map refers only to these changes and can be directly submitted to the data model.
     * <ul>
     *  <li>Impression.AdresseJustificatifs
     * </ul>
     * @param address
     *  the address needed to send the tax declaration justificatifs.
     */
    public static Map<String, ModelItemDTO> createAddrJustPrintValues(String address) {
        Map<String, ModelItemDTO> newValues = new HashMap<>();

        newValues.put("Impression.AdresseJustificatifs", createTouchedItem(address));

        return newValues;
    }

    /**
     * Returns null when the item or its value is missing, otherwise the set entries as strings in
     * ascending lexical order, so "10" sorts before "2"; any non-Set value throws
     * IllegalStateException.
     */
    public static List<String> getTableIndexesFromModel(LogicModelItem.ProtectedMap dataModel, String tableDmk) {
        ModelItemDTO item = dataModel.get(tableDmk);

        if (item == null) {
            return null;
        }

        Object value = item.getValue();
        if (value == null) {
            return null;
        }

        if (value instanceof Set) {
            Set<?> indexes = (Set<?>) value;

            List<String> result = new ArrayList<>(indexes.size());
            result.addAll(
                indexes.stream().map(Object::toString).collect(Collectors.toList())
            );
            Collections.sort(result);

            return result;
        }

        throw new IllegalStateException("Unexpected data type for table indexes: '" + value.getClass().getName()
            + "' (expected: '" + Set.class.getName() + "')");
    }

}
