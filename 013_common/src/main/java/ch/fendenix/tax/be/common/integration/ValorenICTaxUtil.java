/*
 * Queries the ICTax securities service over SOAP, either by text search or by a single valor
 * number, and turns each response into Valor objects or an exception. Each thread lazily gets its
 * own port from PORT_THREAD_LOCAL, pointed at the URL from ApplicationConfig. Results from both
 * queries pass through handleUnterjaehrige, which clears the dividend and tax values of
 * provisional entries in place unless the tax year is the current calendar year. A failed call
 * becomes ICTaxTechnicalException, and too many or no results raise their own exceptions.
 */
package ch.fendenix.tax.be.common.integration;

import ch.fendenix.stvbe.valoren.transfer.dto.Aktie;
import ch.fendenix.stvbe.valoren.transfer.dto.GetValoren;
import ch.fendenix.stvbe.valoren.transfer.dto.GetValorenResponse;
import ch.fendenix.stvbe.valoren.transfer.dto.Obligation;
import ch.fendenix.stvbe.valoren.transfer.dto.SucheValoren;
import ch.fendenix.stvbe.valoren.transfer.dto.SucheValorenResponse;
import ch.fendenix.stvbe.valoren.transfer.dto.Validity;
import ch.fendenix.stvbe.valoren.transfer.dto.Valor;
import ch.fendenix.stvbe.valoren.transfer.dto.ValorTyp;
import ch.fendenix.stvbe.valoren.transfer.dto.ValorenSucheResultat;
import ch.fendenix.stvbe.valoren.webservice.ICTaxAdapterPort;
import ch.fendenix.stvbe.valoren.webservice.ICTaxAdapterService;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.integration.util.failure.ICTaxNoResultsException;
import ch.fendenix.tax.common.integration.util.failure.ICTaxTechnicalException;
import ch.fendenix.tax.common.integration.util.failure.ICTaxTooManyResultsException;

import java.util.Calendar;
import java.util.List;

import javax.xml.ws.BindingProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValorenICTaxUtil {

	/**
	 * These are the type codes readValoren accepts. Only 1 and 2 map to a ValorTyp, so 3, 4 or any
	 * other code searches without a type filter.
	 */
	public static final Integer VALOR_TYPE_AKTIE = 1;
	public static final Integer VALOR_TYPE_OBLIGATION = 2;
	public static final Integer VALOR_TYPE_OBLIGATION_EINMALVERZINSUNG = 3;
	public static final Integer VALOR_TYPE_DERIVATE = 4;

    private static final Logger LOG = LoggerFactory.getLogger(ValorenICTaxUtil.class);

    /**
     * A port is created on a thread's first get and is then reused only by that thread.
     */
    private static final ThreadLocal<ICTaxAdapterPort> PORT_THREAD_LOCAL = new ThreadLocal<ICTaxAdapterPort>() {
        @Override
        protected ICTaxAdapterPort initialValue() {
            return createPort();
        }
    };

    private static ICTaxAdapterPort createPort() {

        String appconfigUrl = ApplicationConfig.getInstance().getICTaxUrl();

        ICTaxAdapterService icTaxAdapterService = new ICTaxAdapterService();
        ICTaxAdapterPort ictaxPort = icTaxAdapterService.getICTaxAdapterService();

		BindingProvider bp = (BindingProvider) ictaxPort;

		// Overrides the service's default endpoint address, so calls go to the configured ICTax
		// URL.
		bp.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, appconfigUrl);

		return ictaxPort;
    }

	public List<Valor> readValoren(int steuerjahr, Integer valorType, final String searchText, int maxResults) throws ICTaxTooManyResultsException, ICTaxNoResultsException, ICTaxTechnicalException {
		SucheValoren sucheValoren = new SucheValoren();
		sucheValoren.setSteuerjahr(steuerjahr);
		sucheValoren.setMaxAnzahlRecords(maxResults);

        // Text longer than one character is wrapped as *text*, while a single character or empty
        // text is used only as a prefix. For example, "ne" becomes "*ne*" and "n" becomes "n*". A
        // null searchText fails here.
        if (searchText.length() > 1) {
            sucheValoren.setBezeichnung("*" + searchText + "*");
        } else {
            sucheValoren.setBezeichnung(searchText + "*");
        }
		if (valorType != null) {
			if (VALOR_TYPE_AKTIE.equals(valorType)) {
				sucheValoren.setTyp(ValorTyp.AKTIE);
			} else if (VALOR_TYPE_OBLIGATION.equals(valorType)) {
				sucheValoren.setTyp(ValorTyp.OBLIGATION);
			}
		}

		// Anfrage an ICTax
        SucheValorenResponse sucheResponse;
		// Any exception from the call, including a runtime one, is wrapped as a technical failure.
		try {
			sucheResponse = PORT_THREAD_LOCAL.get().sucheValoren(sucheValoren);
		} catch (Exception e) {
			throw new ICTaxTechnicalException(e);
		}

		// Behandeln anhand ergebnis
        if (sucheResponse.isHasMoreResults()) {
			LOG.info("too many results found for searchtext"+searchText);
			throw new ICTaxTooManyResultsException();
		}
		// Zero total results raise ICTaxNoResultsException instead of returning an empty list.
		if (sucheResponse.getTotalResults() == 0) {
			LOG.info("no results found for searchtext"+searchText);
			throw new ICTaxNoResultsException();
		}

		ValorenSucheResultat sucheResultat = sucheResponse.getValorenSucheResultat();
		// If the result container is missing despite a nonzero total, the error is logged and null
		// is returned, so callers must handle null.
		if (sucheResultat != null) {
			return handleUnterjaehrige(steuerjahr, sucheResultat.getValoren());
		}
		LOG.error("unknown error for searchtext "+searchText);

		return null;
	}

	/**
	 * Fetches one valor by number. More than one hit raises ICTaxTooManyResultsException, and a
	 * null response or an empty list raises ICTaxNoResultsException.
	 */
	public Valor readValor(int steuerjahr, int valorennummer) throws ICTaxTooManyResultsException, ICTaxNoResultsException, ICTaxTechnicalException {
		GetValoren getValoren = new GetValoren();
		getValoren.setSteuerjahr(steuerjahr);
		getValoren.getValorenNummer().add(valorennummer);

        GetValorenResponse response;
		try {
			response = PORT_THREAD_LOCAL.get().getValoren(getValoren);
		} catch (Exception e) {
			throw new ICTaxTechnicalException(e);
		}

		// Behandeln anhand ergebnis
		if (response != null) {
			if (response.getValoren().size() > 0) {
				if (response.getValoren().size() > 1) {
					throw new ICTaxTooManyResultsException();
				}
				List<Valor> result = handleUnterjaehrige(steuerjahr, response.getValoren());
				return result.get(0);
			}
		}
		throw new ICTaxNoResultsException();
	}

	private List<Valor> handleUnterjaehrige(int steuerjahr, List<Valor> valoren) {
        // Ausser im laufenden Steuerjahr provisorische Beträge und Steuerwerte entfernen.
        if (!istUnterjaehrig(steuerjahr)) {
            valoren = getValorenWithoutAmounts(valoren);
        }
		return valoren;
	}

	private boolean istUnterjaehrig(int steuerjahr) {
        // The current year is read in ApplicationConfig.TIMEZONE, so around New Year the outcome
        // depends on that zone rather than the server's default.
        final Calendar cal = Calendar.getInstance(ApplicationConfig.TIMEZONE);
        return cal.get(Calendar.YEAR) == steuerjahr;
    }

	// wenn die Dividende bzw Steuerwert provisorisch sind, setzen wir die Werte auf Null.
	private List<Valor> getValorenWithoutAmounts(List<Valor> valoren) {
		for (Valor valor : valoren) {
			// Only PROVISIONAL entries change, and they are modified in place. The returned list
			// is the same one passed in, with Aktie or Obligation amounts set to null. Other Valor
			// subtypes stay as they are.
			if (Validity.PROVISIONAL.equals(valor.getValiditaet())) {
				if (valor instanceof Aktie) {
					Aktie aktie = (Aktie) valor;
					aktie.setDividendeProStkCHF(null);
					aktie.setDividendeProStkFW(null);
					aktie.setSteuerwertProStk(null);
				} else if (valor instanceof Obligation) {
					Obligation obligation = (Obligation) valor;
					obligation.setSteuerwertInProzent(null);
					obligation.setZinsInProzent(null);
				}
			}
		}
		return valoren;
	}

}
