/*
 * Fills one securities row, identified by a data model key, from the ICTAX database for the fiscal
 * year taken from the application config. searchValorNumber reads the row's valor number and asset
 * type, looks the instrument up, gets its year-end exchange rate and passes both to
 * displayInstrument. displayInstrument clears the previously filled fields, writes the new values
 * into the session and calls done(). searchInstruments serves name searches for the same asset
 * type. Failures and empty results go through displayErrorMessage, which subclasses supply along
 * with done().
 */
package ch.fendenix.tax.ge.pp.ictax;

import ch.fendenix.tax.common.engine.util.DataModelUtil;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.utils.GeConstants;
import ch.fendenix.tax.ge.pp.utils.InternalFailureException;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ValorSearchHelper {

    private static final Logger LOG = LoggerFactory.getLogger(ValorSearchHelper.class);

    /**
     * Read once when the class loads, so every lookup from every instance uses the same year's
     * database.
     */
    private static final int FISCAL_YEAR = ApplicationConfig.getInstance().getJahr();

    private static final String CHF_CURRENCY = "CHF";

    private final DvbTaxSession session;

    /**
     * A null session is rejected up front, since every method reads or writes through it.
     */
    public ValorSearchHelper(@Nonnull DvbTaxSession session) {
        if (session == null) {
            throw new NullPointerException("Session cannot be null.");
        }
        this.session = session;
    }

    public void displayInstrument(String dataModelKey, DvbTaxInstrument instrument, BigDecimal exchangeRateYearEnd) {

        // clear the fields filled from an instrument before applying the new one
        for (String lmk : new String[] { "Titres.Divers.DiversTable.Titres.Designation",
            "Titres.Divers.DiversTable.Titres.RevenusAvecIAInput",
            "Titres.Divers.DiversTable.Titres.RevenusSansIAInput",
            "Titres.Divers.DiversTable.Titres.FortuneImposableInput",
            "Titres.Divers.DiversTable.Titres.InteretsEchusInput" }) {
            // Each logic model key is merged with the row's data model key, and the field is set
            // to a touched empty value so nothing from a previous instrument survives.
            String dmk = EngineUtil.mergeModelKey(lmk, dataModelKey);
            session.update(Collections.singletonMap(dmk, SharedUtils.createTouchedItem(null)), true);
        }

        String valorDTOXML;
        try {
            // The instrument is stored as XML in the ValorDTO field. A marshalling failure is
            // rethrown unchecked before any new value is written, so only the cleared fields
            // change.
            StringWriter sw = new StringWriter();
            ICTAXUtils.marshall(instrument, sw);
            valorDTOXML = sw.toString();
        } catch (JAXBException e) {
            throw new InternalFailureException("Failed to marshall instrument.", e);
        }

        String cotationDmk = EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.Cotation", dataModelKey);
        String valorNumberDmk = EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.NoValeur", dataModelKey);
        String valorDTODmk = EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.ValorDTO", dataModelKey);
        String exchangeRateDmk = EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.ExchangeRate", dataModelKey);

        // The four values go in as separate touched updates after the clearing pass. The valor
        // number is written back as text.
        session.update(Collections.singletonMap(cotationDmk, SharedUtils.createTouchedItem(Boolean.TRUE)), true);
        session.update(
            Collections.singletonMap(valorNumberDmk, SharedUtils.createTouchedItem(String.valueOf(instrument.getValorNumber()))),
            true);
        session.update(Collections.singletonMap(valorDTODmk, SharedUtils.createTouchedItem(valorDTOXML)), true);
        session.update(Collections.singletonMap(exchangeRateDmk, SharedUtils.createTouchedItem(exchangeRateYearEnd)), true);

        // Reached only when every update above has run; a marshalling failure skips it.
        done();
    }

    public void searchValorNumber(String dataModelKey) {

        Map<String, ModelItemDTO> dataModel = session.getDataModel();

        String valorNumberDmk = EngineUtil.mergeModelKey("Titres.Divers.DiversTable.Titres.NoValeur", dataModelKey);
        String valorNumber = DataModelUtil.getValue(dataModel, String.class, valorNumberDmk);
        DvbTaxInstrumentType type = getInstrumentType(dataModelKey);

        // A missing valor number or asset type ends the search silently, with no error message.
        if (valorNumber == null || type == null) {
            return;
        }

        LOG.info("Searching valor number {} of type {} in ICTAX database.",
            valorNumber,
            type);

        DvbTaxInstrument instrument;

        try {
            // Looks up by exact number. An outage is logged at debug level and shown as an error,
            // and no field changes.
            instrument = ICTAXDataBase.getInstance(FISCAL_YEAR).lookupNumber(type, valorNumber);
        } catch (ICTAXDatabaseUnavailableException e) {
            LOG.debug("EWS unavailable.", e);
            displayErrorMessage("error.valor.number.database.unavailable");
            return;
        }

        if (instrument == null) {
            displayErrorMessage("error.valor.number.not.found");
            return;
        }

        // A null rate means getExchangeRateEndOfYear has already shown the outage message, so the
        // row is left untouched.
        BigDecimal exchangeRateYearEnd = getExchangeRateEndOfYear(instrument.getCurrency());
        if (exchangeRateYearEnd == null) {
            return;
        }

        displayInstrument(dataModelKey, instrument, exchangeRateYearEnd);
    }

    /**
     * Returns BigDecimal.ONE for "CHF" without any lookup, while for example "EUR" queries the
     * database. Returns null only after reporting the database as unavailable.
     */
    @Nullable
    public BigDecimal getExchangeRateEndOfYear(@Nonnull String currency) {

        if (currency == null) {
            throw new NullPointerException("Currency cannot be null.");
        }

        try {
            BigDecimal exchangeRateYearEnd;
            if (!CHF_CURRENCY.equals(currency)) {
                exchangeRateYearEnd = ICTAXDataBase.getInstance(FISCAL_YEAR).getExchangeRateYearEnd(currency);
            } else {
                exchangeRateYearEnd = BigDecimal.ONE;
            }

            return exchangeRateYearEnd;

        } catch (ICTAXDatabaseUnavailableException e) {
            LOG.debug("EWS unavailable.", e);
            displayErrorMessage("error.valor.number.database.unavailable");
            return null;
        }
    }

    /**
     * Resolves the asset type from the row first; a row without a type yields an empty list and no
     * message.
     */
    public List<DvbTaxInstrument> searchInstruments(String dataModelKey, String name) {

        DvbTaxInstrumentType type = getInstrumentType(dataModelKey);

        if (type == null) {
            return Collections.emptyList();
        }

        return searchInstruments(type, name);
    }

    /**
     * Unlike the row-based overload, a null type is a caller error here and throws. An empty
     * result is still returned after the no-result message is shown.
     */
    public List<DvbTaxInstrument> searchInstruments(DvbTaxInstrumentType type, String name) {

        if (type == null) {
            throw new NullPointerException("Instrument type cannot be null.");
        }

        List<DvbTaxInstrument> instruments;

        try {
            instruments = ICTAXDataBase.getInstance(FISCAL_YEAR).lookup(type, name);
        } catch (ICTAXDatabaseUnavailableException e) {
            LOG.debug("EWS unavailable.", e);
            displayErrorMessage("error.valor.number.database.unavailable");
            return Collections.emptyList();
        }

        if (instruments.isEmpty()) {
            displayErrorMessage("error.valor.no.result.found");
        }

        return instruments;
    }

    /**
     * Maps the row's TypeDeFortune text to an enum constant and then to its instrument type. Null
     * text gives null, and text naming no constant makes valueOf throw IllegalArgumentException.
     */
    @Nullable
    public DvbTaxInstrumentType getInstrumentType(String dataModelKey) {

        String typeTitreDmk = EngineUtil.mergeModelKey("Titres.Divers.DiversTable.TypeDeFortune", dataModelKey);
        String typeStr = DataModelUtil.getValue(session.getDataModel(), String.class, typeTitreDmk);

        DvbTaxInstrumentType instrumentType = null;

        if (typeStr != null) {
            GeConstants.TypeDeFortune typeFortune = GeConstants.TypeDeFortune.valueOf(typeStr);
            instrumentType = typeFortune.getInstrumentType();
        }

        return instrumentType;
    }

    /**
     * Hook invoked as the last step of displayInstrument.
     */
    protected abstract void done();

    /**
     * Receives the error strings used above, such as error.valor.number.not.found.
     */
    protected abstract void displayErrorMessage(String message);
}
