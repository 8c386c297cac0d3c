/*
 * Fills the validated item with one attribute of a valor, chosen by the code string, when the
 * command item holds "doSearch". The valor is looked up by valor number and tax year, either
 * through ValorenICTaxUtil or in the "valor" table of the DataResource, depending on
 * ApplicationConfig. validate reads the command, year and number items under the validated item's
 * key. initializeReferences registers listeners on all three, so a change to any of them triggers
 * validation again. Lookup failures are logged and leave the item unchanged.
 */
package ch.fendenix.tax.be.common.engine.validators;

import ch.fendenix.stvbe.valoren.transfer.dto.Aktie;
import ch.fendenix.stvbe.valoren.transfer.dto.Derivate;
import ch.fendenix.stvbe.valoren.transfer.dto.Obligation;
import ch.fendenix.stvbe.valoren.transfer.dto.Valor;
import ch.fendenix.tax.be.common.integration.ValorenICTaxUtil;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.integration.util.failure.ICTaxNoResultsException;
import ch.fendenix.tax.common.integration.util.failure.ICTaxTechnicalException;
import ch.fendenix.tax.common.integration.util.failure.ICTaxTooManyResultsException;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.ValorDatabaseDTO;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvaluateFromValorNumber implements Validator {

	/**
	 * Compared with the lower-cased sign of an Aktie; a match forces the CHF dividend to 0.
	 */
	private static final String KEP = "kep";

	private static final Logger LOG = LoggerFactory.getLogger(EvaluateFromValorNumber.class);

	/**
	 * Chooses the attribute to return and is compared case-insensitively, for example
	 * "BEZEICHNUNG" or "ZINS". A code that no branch matches yields null, which leaves the item
	 * unchanged.
	 */
	private String code;
	private DataResource dataResource;
	private Reference steuerjahr;
	private Reference valorNummer;
	private Reference commandItem;
	/**
	 * When non-null, a found value is set with warning state and this text as the warning message,
	 * and the item is marked touched.
	 */
	private String message;

	public EvaluateFromValorNumber(String code, DataResource dataResource, Reference steuerjahr, Reference valorNummer, Reference commandItem) {
		this(code, dataResource, steuerjahr, valorNummer, commandItem, null);
	}

	public EvaluateFromValorNumber(String code, DataResource dataResource,
		Reference steuerjahr, Reference valorNummer, Reference commandItem, String message) {
		this.code = code;
		this.dataResource = dataResource;
		this.steuerjahr = steuerjahr;
		this.valorNummer = valorNummer;
		this.commandItem = commandItem;
		this.message = message;
	}

	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull LogicModelItem logicModelItem) throws InvalidModelException {
		steuerjahr.registerListenerOnReference(logicModel, logicModelItem, false);
		valorNummer.registerListenerOnReference(logicModel, logicModelItem, false);
		commandItem.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	public ModelItemDTO validate(@Nonnull LogicModelItem.ProtectedMap dataModel, @Nonnull String dataModelKey, @Nonnull ModelItemDTO modelItemDTO) {
		String command = "";
		// A missing or null command becomes "", so no search runs.
		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(commandItem.getName(), dataModelKey));
		if (miDTO != null && miDTO.getValue() != null) {
			command = miDTO.getValue().toString();
		}

		if ("doSearch".equalsIgnoreCase(command)) {

			Long sj = null;
			miDTO = dataModel.get(EngineUtil.mergeModelKey(steuerjahr.getName(), dataModelKey));
			// Year and number count only when they are Number instances; otherwise they stay null,
			// and a null number means no lookup at all.
			if (miDTO != null && miDTO.getValue() instanceof Number) {
				sj = ((Number) miDTO.getValue()).longValue();
			}

			Long vn = null;
			miDTO = dataModel.get(EngineUtil.mergeModelKey(valorNummer.getName(), dataModelKey));
			if (miDTO != null && miDTO.getValue() instanceof Number) {
				vn = ((Number) miDTO.getValue()).longValue();
			}

			if (vn != null) {
				try {

					Object newValue;
					if (ApplicationConfig.getInstance().useICTax()) {
						newValue = evaluateWithICTax(sj, vn);
					} else {
						newValue = evaluateWithoutICTax(sj, vn);
					}

					// A null result keeps the original item, so a lookup that yields nothing never
					// clears an existing value.
					if (newValue != null) {
						if (message != null) {
							modelItemDTO = modelItemDTO.clone(newValue, ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
							modelItemDTO.setTouched();
						} else {
							modelItemDTO = modelItemDTO.clone(newValue);
						}
					}

				} catch (Exception e) { // NOSONAR: Arbitrary exceptions are caught to be logged only as Warning
					// Any exception, including the ICTax no-result, too-many-result and technical
					// failures, leaves the item as it was; only a warning is logged.
					LOG.warn("could not evaluate valor number for: " + valorNummer + "/n Cause: " + e.getCause());
					return modelItemDTO;
				}
			}
		}
		return modelItemDTO;
	}

	private Object evaluateWithoutICTax(Long steuerjahr, Long valorNummer) {
		// Gets the year's "valor" map and looks up the number in it. Only entries of type 1 or 2
		// produce a value.
		ValorDatabaseDTO vDTO = (ValorDatabaseDTO) dataResource.get("valor", steuerjahr, null).get(valorNummer);
		Object newValue = null;
		if (vDTO != null && (vDTO.getType() == 1 || vDTO.getType() == 2)) {
			// The code checks run one after another without else. Each matching block assigns
			// newValue, and each code string is distinct, so at most one applies. A currency code
			// that is not numeric is logged and gives null.
			if ("WAEHRUNGSCODE".equalsIgnoreCase(code)) {
				try {
					newValue = Long.valueOf(vDTO.getWaehrungscode());
				} catch (NumberFormatException nfe) { // NOSONAR
					LOG.warn("could not convert currency code for: " + vDTO.getWaehrungscode());
				}
			}
			if ("BEZEICHNUNG".equalsIgnoreCase(code)) {
				newValue = vDTO.getBezeichnung();
			}
			if ("TERMIN".equalsIgnoreCase(code)) {
				newValue = vDTO.getTermin();
			}
			if ("ERTRAG_CHF".equalsIgnoreCase(code) || "ERTRAG_FW".equalsIgnoreCase(code)) {
				newValue = vDTO.getErtrag();
			}
			if ("STEUERWERT".equalsIgnoreCase(code)) {
				newValue = vDTO.getSteuerwert();
			}
			if ("SICAVB".equalsIgnoreCase(code)) {
				newValue = vDTO.getSicavb();
			}
			if ("VSTUNTERLIEGEND".equalsIgnoreCase(code)) {
				newValue = vDTO.getVstUnterliegend();
			}
			// EMISSION and ISSUEDATE both keep the month and day of the repayment date and replace
			// its year with the emission year, using the default Calendar. If either date or year
			// is missing, they give null.
			if ("EMISSION".equalsIgnoreCase(code) && vDTO.getRueckzahlung() != null && vDTO.getEmissionsjahr() != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(vDTO.getRueckzahlung());
				c.set(Calendar.YEAR, vDTO.getEmissionsjahr().intValue());
				newValue = c.getTime();
			}
			if ("RUECKZAHLUNG".equalsIgnoreCase(code)) {
				newValue = vDTO.getRueckzahlung();
			}
			if ("ZINS".equalsIgnoreCase(code)) {
				newValue = vDTO.getZins();
			}
			if ("ISSUEDATE".equalsIgnoreCase(code) && vDTO.getRueckzahlung() != null && vDTO.getEmissionsjahr() != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(vDTO.getRueckzahlung());
				c.set(Calendar.YEAR, vDTO.getEmissionsjahr().intValue());
				newValue = c.getTime();
			}
		}

		return newValue;
	}

	/**
	 * Keeps null as null, so a missing amount stays empty instead of failing.
	 */
	private static Double toDouble(BigDecimal bd) {
		if (bd == null) {
			return null;
		}
		return bd.doubleValue();
	}

	private Object evaluateWithICTax(Long steuerjahr, Long valorNummer) throws ICTaxTooManyResultsException, ICTaxNoResultsException, ICTaxTechnicalException {
		ValorenICTaxUtil util = new ValorenICTaxUtil();

		// Narrows year and number to int. Exceptions from readValor go up to the catch in
		// validate.
		Valor vDTO = util.readValor(steuerjahr.intValue(), valorNummer.intValue());
		Object newValue = null;
		if ("BEZEICHNUNG".equalsIgnoreCase(code)) {
			// An Obligation whose isEinmalverzinsung is true gets an empty description instead of
			// its Bezeichnung.
			if (vDTO instanceof Obligation && ((Obligation)vDTO).isEinmalverzinsung()) {
				newValue = "";
			} else {
				newValue = vDTO.getBezeichnung();
			}
		}
		if ("WAEHRUNGSCODE".equalsIgnoreCase(code)) {
			try {
				String isoCode = vDTO.getWaehrungsCode();
				// The ISO code from ICTax is mapped to the stored value through the
				// "waehrungenIsoCodes" option map. A missing entry throws inside the try, is
				// logged, and leaves the value null.
				Map<String, OptionItemDTO> isoCodes = dataResource.get("waehrungenIsoCodes", null, null);
				OptionItemDTO dto = isoCodes.get(isoCode);
				newValue = dto.getValue();
			} catch (Exception nfe) {
				LOG.warn("could not convert currency code from icTax for:" + vDTO.getWaehrungsCode());
			}
		}
		if ("VSTUNTERLIEGEND".equalsIgnoreCase(code)) {
			newValue = vDTO.isVstUnterliegend();
		}

		// Type-specific codes follow. A valor that is neither an Aktie nor an Obligation can only
		// produce BEZEICHNUNG, WAEHRUNGSCODE or VSTUNTERLIEGEND.
		if (vDTO instanceof Aktie) {
			Aktie aktie = (Aktie) vDTO;
			if ("STEUERWERT".equalsIgnoreCase(code)) {
				newValue = toDouble(aktie.getSteuerwertProStk());
			}
			if ("TERMIN".equalsIgnoreCase(code)) {
				newValue = aktie.getDividendentermin();
			}
			if ("ERTRAG_CHF".equalsIgnoreCase(code)) {
				// Dividenden von Aktien mit Kennzeichen "kep" sind immer 0
				if (aktie.getSign() != null && aktie.getSign().toLowerCase().equals(KEP)) {
					newValue = 0d;
				} else {
					newValue = toDouble(aktie.getDividendeProStkCHF());
				}
			}
			if ("ERTRAG_FW".equalsIgnoreCase(code)) {
				newValue = toDouble(aktie.getDividendeProStkFW());
			}

		} else if (vDTO instanceof Obligation) {
			Obligation obligation = (Obligation) vDTO;

			// For these obligations a Derivate sets newValue to null whatever the code, which
			// discards even the description, currency and VST values set above. Otherwise ZINS and
			// STEUERWERT become 0 and EMISSION and RUECKZAHLUNG become null.
			if (vDTO instanceof Obligation && ((Obligation) vDTO).isEinmalverzinsung()) {
				if (vDTO instanceof Derivate) {
					newValue = null;
				} else {
					if ("ZINS".equalsIgnoreCase(code)) {
						newValue = 0d;
					}
					if ("STEUERWERT".equalsIgnoreCase(code)) {
						newValue = 0d;
					}
					if ("EMISSION".equalsIgnoreCase(code)) {
						newValue = null;
					}
					if ("RUECKZAHLUNG".equalsIgnoreCase(code)) {
						newValue = null;
					}
				}
			} else {
				if ("ZINS".equalsIgnoreCase(code)) {
					newValue = toDouble(obligation.getZinsInProzent());
				}
				if ("STEUERWERT".equalsIgnoreCase(code)) {
					newValue = toDouble(obligation.getSteuerwertInProzent());
				}
				// Same year replacement as in the database path: the month and day of the
				// repayment date with the emission year.
				if ("EMISSION".equalsIgnoreCase(code) && obligation.getDatumRueckzahlung() != null && obligation.getEmissionsJahr() != null) {
					Calendar c = Calendar.getInstance();
					c.setTime(obligation.getDatumRueckzahlung());
					c.set(Calendar.YEAR, obligation.getEmissionsJahr().intValue());
					newValue = c.getTime();
				}
				// ISSUEDATE and ZINSTERMIN pass through a Calendar, which returns a new Date
				// holding the same instant as the source.
				if ("ISSUEDATE".equalsIgnoreCase(code) && obligation.getIssueDate() != null && obligation.getIssueDate() != null) {
					Calendar c = Calendar.getInstance();
					c.setTime(obligation.getIssueDate());
					newValue = c.getTime();
				}
				if ("RUECKZAHLUNG".equalsIgnoreCase(code)) {
					newValue = obligation.getDatumRueckzahlung();
				}
				if ("ZINSTERMIN".equalsIgnoreCase(code) && obligation.getZinstermin() != null) {
					Calendar c = Calendar.getInstance();
					c.setTime(obligation.getZinstermin());
					newValue = c.getTime();
				}
			}
		}

		return newValue;
	}
}
