/*
 * Adapts the ICTax adapter web service to ValorenSearchService. The constructor prepares one SOAP
 * port. Each query fills a service request, calls the port and turns the returned transfer objects
 * into this module's Valor types. Both queries pass their results through toValoren, which
 * converts each one with toValor, drops those that come back null, and keeps only those of the
 * requested type. Any failure of the call itself is wrapped in IllegalStateException.
 */
package ch.fendenix.tax.ju.integration.valoren;

import ch.fendenix.stvbe.valoren.transfer.dto.GetValoren;
import ch.fendenix.stvbe.valoren.transfer.dto.SucheValoren;
import ch.fendenix.stvbe.valoren.transfer.dto.SucheValorenResponse;
import ch.fendenix.stvbe.valoren.transfer.dto.ValorTyp;
import ch.fendenix.stvbe.valoren.webservice.ICTaxAdapterPort;
import ch.fendenix.stvbe.valoren.webservice.ICTaxAdapterService;
import ch.fendenix.tax.common.ejb.facade.TooManyResultsException;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.BindingProvider;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Valor search on the ICTax adapter service (client of 010_valoren), at the address of the
 * application configuration (ictax.service.uri). Used by the valor validators when use.ictax is
 * set; found through the ServiceLoader registration of the application.
 */
public class ICTaxValorenSearchService implements ValorenSearchService {

	/**
	 * One port per instance, shared by both queries; its endpoint is fixed once in the
	 * constructor.
	 */
	private final ICTaxAdapterPort port;

	public ICTaxValorenSearchService() {
		port = new ICTaxAdapterService().getICTaxAdapterService();
		String url = ApplicationConfig.getInstance().getICTaxUrl();
		// without an address the port keeps the one of the service description
		if (url != null) {
			((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
		}
	}

	/**
	 * Reads valors by number for the tax year; with a null or empty array the request carries only
	 * the year. The type is not sent to the service: toValoren filters the answer afterwards.
	 */
	@Override
	public @NonNull List<Valor> readValoren(int jahr, @Nullable ValorType type, @Nullable long... valornummer) {
		GetValoren request = new GetValoren();
		request.setSteuerjahr(jahr);
		if (valornummer != null) {
			for (long nummer : valornummer) {
				// The request takes the numbers as int, so each long is narrowed here.
				request.getValorenNummer().add((int) nummer);
			}
		}
		List<ch.fendenix.stvbe.valoren.transfer.dto.Valor> valoren;
		try {
			valoren = port.getValoren(request).getValoren();
		} catch (Exception e) {
			throw new IllegalStateException("ICTax: valors " + request.getValorenNummer() + " of " + jahr + " not read", e);
		}
		return toValoren(valoren, type);
	}

	/**
	 * Searches by designation. Unlike readValoren, the type is also sent to the service, and
	 * toValoren filters the answer again by the caller's type.
	 */
	@Override
	public @NonNull List<Valor> findValorenByName(int jahrNS, @Nullable ValorType type, @NonNull String searchString)
		throws TooManyResultsException {
		SucheValoren request = new SucheValoren();
		request.setSteuerjahr(jahrNS);
		request.setBezeichnung(searchString);
		request.setTyp(toValorTyp(type));
		// The service is asked for at most DEFAULT_MAX_RESULT_SIZE records and flags whether more
		// exist.
		request.setMaxAnzahlRecords((int) DEFAULT_MAX_RESULT_SIZE);
		SucheValorenResponse response;
		try {
			response = port.sucheValoren(request);
		} catch (Exception e) {
			throw new IllegalStateException("ICTax: search " + searchString + " of " + jahrNS + " failed", e);
		}
		// A truncated answer is never returned in part: the caller gets TooManyResultsException
		// and has to narrow the search.
		if (response.isHasMoreResults()) {
			throw new TooManyResultsException(DEFAULT_MAX_RESULT_SIZE);
		}
		// A response without a result block yields an empty list, not null.
		return toValoren(response.getValorenSucheResultat() != null ? response.getValorenSucheResultat().getValoren() : null, type);
	}

	private static @Nullable ValorTyp toValorTyp(@Nullable ValorType type) {
		if (type == ValorType.AKTIE) {
			return ValorTyp.AKTIE;
		}
		if (type == ValorType.OBLIGATION) {
			return ValorTyp.OBLIGATION;
		}
		if (type == ValorType.DERIVAT) {
			return ValorTyp.DERIVATE;
		}
		// funds and qualified holdings are not a type of the service: all types
		return null;
	}

	private static @NonNull List<Valor> toValoren(@Nullable List<ch.fendenix.stvbe.valoren.transfer.dto.Valor> valoren, @Nullable ValorType type) {
		List<Valor> result = new ArrayList<>();
		if (valoren != null) {
			for (ch.fendenix.stvbe.valoren.transfer.dto.Valor v : valoren) {
				Valor valor = toValor(v);
				// A null type keeps every converted valor; with OBLIGATION, for example, only
				// valors whose typeOf is OBLIGATION are kept.
				if (valor != null && (type == null || type == typeOf(valor))) {
					result.add(valor);
				}
			}
		}
		return result;
	}

	private static @Nullable ValorType typeOf(@NonNull Valor valor) {
		if (valor instanceof Aktie) {
			return ValorType.AKTIE;
		}
		if (valor instanceof Obligation) {
			return ValorType.OBLIGATION;
		}
		// Anything that is neither Aktie nor Obligation counts as a derivative.
		return ValorType.DERIVAT;
	}

	private static @Nullable Valor toValor(ch.fendenix.stvbe.valoren.transfer.dto.Valor v) {
		Valor valor;
		// a derivative of the service is a kind of bond, so it is recognized first
		if (v instanceof ch.fendenix.stvbe.valoren.transfer.dto.Derivate) {
			ch.fendenix.stvbe.valoren.transfer.dto.Derivate d = (ch.fendenix.stvbe.valoren.transfer.dto.Derivate) v;
			Derivate derivate = new Derivate();
			derivate.setSteuerwertInProzent(d.getSteuerwertInProzent());
			derivate.setZinsInProzent(d.getZinsInProzent());
			// The emission year is narrowed to short; a missing year stays null.
			derivate.setEmissionsJahr(d.getEmissionsJahr() != null ? d.getEmissionsJahr().shortValue() : null);
			derivate.setDatumRueckzahlung(d.getDatumRueckzahlung());
			derivate.setZinstermin(d.getZinstermin());
			derivate.setEinmalverzinsung(d.isEinmalverzinsung());
			valor = derivate;
		} else if (v instanceof ch.fendenix.stvbe.valoren.transfer.dto.Obligation) {
			ch.fendenix.stvbe.valoren.transfer.dto.Obligation o = (ch.fendenix.stvbe.valoren.transfer.dto.Obligation) v;
			Obligation obligation = new Obligation();
			obligation.setSteuerwertInProzent(o.getSteuerwertInProzent());
			obligation.setZinsInProzent(o.getZinsInProzent());
			obligation.setEmissionsJahr(o.getEmissionsJahr() != null ? o.getEmissionsJahr().shortValue() : null);
			obligation.setIssueDate(o.getIssueDate());
			obligation.setDatumRueckzahlung(o.getDatumRueckzahlung());
			obligation.setZinstermin(o.getZinstermin());
			obligation.setEinmalverzinsung(o.isEinmalverzinsung());
			valor = obligation;
		} else if (v instanceof ch.fendenix.stvbe.valoren.transfer.dto.Aktie) {
			ch.fendenix.stvbe.valoren.transfer.dto.Aktie a = (ch.fendenix.stvbe.valoren.transfer.dto.Aktie) v;
			Aktie aktie = new Aktie();
			aktie.setSteuerwertProStk(a.getSteuerwertProStk());
			aktie.setDividendentermin(a.getDividendentermin());
			aktie.setDividendeProStkCHF(a.getDividendeProStkCHF());
			aktie.setDividendeProStkFW(a.getDividendeProStkFW());
			aktie.setSign(a.getSign());
			valor = aktie;
		} else {
			// A transfer object of none of the three kinds gives null, which toValoren skips.
			return null;
		}
		// The fields common to every kind are copied after the kind-specific ones, onto whichever
		// object was built.
		valor.setSteuerjahr(v.getSteuerjahr());
		valor.setValorennummer(v.getValorennummer());
		valor.setBezeichnung(v.getBezeichnung());
		valor.setWaehrungsCode(v.getWaehrungsCode());
		valor.setVstUnterliegend(v.isVstUnterliegend());
		// Validity passes between the two enums by its string value; a missing validity stays
		// null.
		valor.setValiditaet(v.getValiditaet() != null ? Validity.fromValue(v.getValiditaet().value()) : null);
		valor.setCountry(v.getCountry());
		return valor;
	}
}
