package ch.fendenix.tax.ge.pp.ictax;

import java.math.BigDecimal;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This base class defines an abstraction which interface which makes all other library code independent from the specific
 * persistence mechanisms which is actually used to store the data.
 * Specific implementation do only need to focus on storage related concerns, without having to bother with
 * JAXB, XML transformations, etc.
 */
public abstract class ICTAXDataBase {

    /**
     * ICTAX XSD namespace.
     */
    public static final String NAMESPACE = "http://xmlns.estv.admin.ch/ictax/1.2.0/kursliste";

    /**
     * Keyed by year; the shown code never reads or writes this map, instances come from providers.
     */
    private static final ConcurrentMap<Integer, ICTAXDataBase> DATABASES = new ConcurrentHashMap<>();

    /**
     * The year this database is related to.
     * This info is needed for looking up year end exchange rates.
     */
    private final int year;

    /**
     * The year is fixed for the instance and used for year-end exchange rates.
     */
    protected ICTAXDataBase(int year) {
        this.year = year;
    }

    /**
     * Tries to load an ICTAXDataBase implementation of specified year from the classpath and, if present, returns
     * the instance supplied by its provider.
     *
     * @param year The year to lookup the database for
     * @return ICTAXDataBase instance
     * @throws ICTAXDatabaseUnavailableException Either no provider could be found on classpath or no provider
     *                                           supports specified year
     */
    @Nonnull
    @SuppressWarnings("ReturnOfNull")
    public static ICTAXDataBase getInstance(int year) {
        // A new ServiceLoader is created on every call, so providers are discovered afresh each
        // time and nothing is cached here.
        ServiceLoader<ICTAXDataBaseProvider> providers = ServiceLoader.load(ICTAXDataBaseProvider.class);
        for (ICTAXDataBaseProvider provider : providers) {
            // Providers are asked in discovery order and the first non-null database wins, so with
            // several providers for one year the classpath order decides.
            ICTAXDataBase db = provider.getICTAXDataBase(year);
            if (db != null) {
                return db;
            }
        }
        // Thrown both when no provider exists and when every provider returns null for the year.
        throw new ICTAXDatabaseUnavailableException("No provider found for year: " + year);
    }

    /**
     * Looks up all instruments whose name has a word starting with the specified text.
     * @param type The instrument type. NOTE: This is used for convenience only. If you are sure about the Instrument's
     *             type this will facilitate lookup and cast operations without the need for external type detection.
     * @param text The text looked up in the instrument names
     * @return List with instruments or empty list if none have been found
     */
    public abstract List<DvbTaxInstrument> lookup(@Nonnull DvbTaxInstrumentType type, @Nonnull String text);

    /**
     * This method is sort of a more convenient lookup method than lookup() which returns a list.
     * @param type The instrument type. See note on lookup().
     * @param number The valor or ISIN number
     * @return The instrument, if it exists or null if not
     */
    @SuppressWarnings("ReturnOfNull")
    public abstract DvbTaxInstrument lookupNumber(@Nonnull DvbTaxInstrumentType type, @Nonnull String number);

    /**
     * Tries to get the year end exchange rate for this database's year for the specified currency.
     * @param currency The currency to get the year end exchange rate for.
     * @return The year end exchange rate or null if not available.
     */
    @Nullable
    public abstract BigDecimal getExchangeRateYearEnd(@Nonnull String currency);

    public int getYear() {
        return year;
    }

}
