/*
 * Copies one attribute of a security (its name, currency, tax value, income, dates or interest)
 * into the current model item. It looks the security up by valor number and tax year, and only
 * does so when the command item holds doSearch. validate reads the command, year and number from
 * the data model under the same key as this item. It then fetches the record either through
 * ValorenICTaxUtil or from the valor data resource, depending on ApplicationConfig.useICTax(). The
 * code field chooses which attribute is returned, and a non-null result replaces the item's value,
 * with an optional warning.
 */
package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.stvbe.valoren.transfer.dto.Aktie;
import ch.fendenix.stvbe.valoren.transfer.dto.Derivate;
import ch.fendenix.stvbe.valoren.transfer.dto.Obligation;
import ch.fendenix.stvbe.valoren.transfer.dto.Valor;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.be.common.integration.ValorenICTaxUtil;
import ch.fendenix.tax.common.integration.util.failure.ICTaxNoResultsException;
import ch.fendenix.tax.common.integration.util.failure.ICTaxTechnicalException;
import ch.fendenix.tax.common.integration.util.failure.ICTaxTooManyResultsException;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.ValorDTO;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holt Daten für ein Valor aus den Valorendaten und setzt diese ins Modell
 * 
 */
public class EvaluateFromValorNumber implements Validator {

	/**
	 * Compared with the lower-cased sign of an Aktie; a match makes ERTRAG_CHF zero instead of the
	 * dividend.
	 */
	private static final String KEP = "kep";
	private static final Logger LOG = LoggerFactory.getLogger(EvaluateFromValorNumber.class);
	/**
	 * Chooses the attribute to copy and is matched case-insensitively; a code that no branch
	 * handles yields null, which leaves the item unchanged.
	 */
	private String code;
	private DataResource dataResource;
	/**
	 * Tax year item; its Number value is narrowed to long before the lookup.
	 */
	private Reference steuerjahr;
	private Reference valorNummer;
	private Reference commandItem;
	/**
	 * When non-null, each value found is set together with this warning text and the item is
	 * marked touched; when null, only the value is replaced.
	 */
	private String message;

	public EvaluateFromValorNumber(String code,  DataResource dataResource, Reference steuerjahr, Reference valorNummer,
								   Reference commandItem) {
		this(code,dataResource,steuerjahr,valorNummer,commandItem,null);
	}

	public EvaluateFromValorNumber(String code, DataResource dataResource, Reference steuerjahr, Reference valorNummer,
								   Reference commandItem, String message) {
		this.code = code;
		this.dataResource = dataResource;
		this.steuerjahr = steuerjahr;
		this.valorNummer = valorNummer;
		this.commandItem = commandItem;
		this.message = message;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
		// All three items are read in validate, so each one gets a listener on this item.
		steuerjahr.registerListenerOnReference(logicModel, logicModelItem, false);
		valorNummer.registerListenerOnReference(logicModel, logicModelItem, false);
		commandItem.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		// Any other command, including a missing command item or a null value, skips the lookup
		// and returns the item as received.
		String command = "";
		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(commandItem.getName(), dataModelKey));
		if (miDTO != null && miDTO.getValue() != null) {
			command = miDTO.getValue().toString();
		}
		if ("doSearch".equalsIgnoreCase(command)) {
			Long sj = null;
			miDTO = dataModel.get(EngineUtil.mergeModelKey(steuerjahr.getName(), dataModelKey));
			// Values that are not Numbers leave sj or vn null, and longValue drops any fraction.
			if (miDTO != null && miDTO.getValue() instanceof Number) {
				sj = ((Number) miDTO.getValue()).longValue();
			}
			Long vn = null;
			miDTO = dataModel.get(EngineUtil.mergeModelKey(valorNummer.getName(), dataModelKey));
			if (miDTO != null && miDTO.getValue() instanceof Number) {
				vn = ((Number) miDTO.getValue()).longValue();
			}
			if (vn != null) {
				// Exceptions from either lookup path are logged and swallowed, so the item keeps
				// its previous value.
				try {
					Object newValue = null;
					if(ApplicationConfig.getInstance().useICTax()) {
						newValue = evaluateWithICTax(sj, vn);
					} else {
						newValue = evaluateWithoutICTax(sj, vn);
					}
					// A null result, from an unhandled code or a record without that attribute,
					// does not clear the item.
					if(newValue != null){
						if(message != null){
							modelItemDTO = modelItemDTO.clone(newValue, ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
							modelItemDTO.setTouched();
						}
						else{
							modelItemDTO = modelItemDTO.clone(newValue);
						}
					}
				} catch (Exception e) {
					LOG.warn("could not evaluate valor number for: " + valorNummer + "/n Cause: " + e.getCause());
				}
			}
		}
		return modelItemDTO;
	}

	//valores aus DVB Database
	private Object evaluateWithoutICTax(Long sj, Long vn) {
		// Takes the tax year's valor map from the data resource and uses the record only if its
		// type is 1 or 2; otherwise null is returned. The code branches are checked one after
		// another, and both ERTRAG codes read the same getErtrag value.
		ValorDTO vDTO = (ValorDTO) dataResource.get("valor", sj, null).get(vn);
		Object newValue = null;
		if (vDTO != null && (vDTO.getType().intValue() == 1 || vDTO.getType().intValue() == 2)) {
			if ("WAEHRUNGSCODE".equalsIgnoreCase(code)) {
				try {
					// The stored currency code is text; text that is not numeric is logged and
					// leaves null.
					newValue = Long.valueOf(vDTO.getWaehrungscode());
				} catch (NumberFormatException nfe) {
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
			// Builds an issue date from the repayment date's day, month and time, with the year
			// replaced by the issue year; if either field is missing there is no value.
			if ("EMISSION".equalsIgnoreCase(code) && vDTO.getRueckzahlung() != null && vDTO.getEmissionsjahr() != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(vDTO.getRueckzahlung());
				c.set(Calendar.YEAR, vDTO.getEmissionsjahr());
				newValue = c.getTime();
			}
			if ("RUECKZAHLUNG".equalsIgnoreCase(code)) {
				newValue = vDTO.getRueckzahlung();
			}
			if ("ZINS".equalsIgnoreCase(code)) {
				newValue = vDTO.getZins();
			}
		}
		return newValue;
	}

	/**
	 * Model values are Doubles; null passes through, and precision beyond double is lost.
	 */
	private static Double toDouble(BigDecimal bd) {
		if (bd == null) {
			return null;
		}
		return bd.doubleValue();
	}

	// Valoren aus ICTax
	private Object evaluateWithICTax(Long sj, Long vn) throws ICTaxTooManyResultsException, ICTaxNoResultsException,
			ICTaxTechnicalException {
		// Year and number are narrowed to int for the ICTax lookup, and ICTax failures propagate
		// to validate. Name, currency and VST flag are handled for every type, and the remaining
		// codes only for Aktie or Obligation.
		ValorenICTaxUtil util = new ValorenICTaxUtil();
		Valor vDTO = util.readValor(sj.intValue(), vn.intValue());
		Object newValue = null;
		if ("BEZEICHNUNG".equalsIgnoreCase(code)) {
			// Single-interest bonds get an empty name instead of the ICTax description.
			if (vDTO instanceof Obligation && ((Obligation) vDTO).isEinmalverzinsung()){
				newValue =	"";
			} else {
				newValue = vDTO.getBezeichnung();
			}
		}
		if ("WAEHRUNGSCODE".equalsIgnoreCase(code)) {
			// The ICTax ISO code is translated to the model's option value through the
			// waehrungenIsoCodes resource; an unmapped code fails on the null dto and is logged,
			// leaving no value.
			try {
				String isoCode = vDTO.getWaehrungsCode();
				Map<String, OptionItemDTO> isoCodes = dataResource.get("waehrungenIsoCodes", null,
						null);
				OptionItemDTO dto = isoCodes.get(isoCode);
				newValue = dto.getValue();
			} catch (Exception nfe) {
				LOG.warn("could not convert currency code from icTax for:" + vDTO.getWaehrungsCode());
			}
		}
		if ("VSTUNTERLIEGEND".equalsIgnoreCase(code)) {
			newValue = vDTO.isVstUnterliegend();
		}
		if (vDTO instanceof Aktie) {
			Aktie aktie = (Aktie) vDTO;
			if ("STEUERWERT".equalsIgnoreCase(code)) {

				newValue = toDouble(aktie.getSteuerwertProStk());
			}
			if ("TERMIN".equalsIgnoreCase(code)) {
				newValue = aktie.getDividendentermin();
			}
			if ("ERTRAG_CHF".equalsIgnoreCase(code)) {
				// For example, a sign of KEP in any case gives 0.0 here, while any other or
				// missing sign gives the CHF dividend per share.
				if (aktie.getSign() != null && aktie.getSign().toLowerCase().equals(KEP)){
					newValue = 0d;
				}
				else {
					newValue = toDouble(aktie.getDividendeProStkCHF());
				}
			}
			if ("ERTRAG_FW".equalsIgnoreCase(code)) {
				newValue = toDouble(aktie.getDividendeProStkFW());
			}
		} else if (vDTO instanceof Obligation) {
			Obligation obligation = (Obligation) vDTO;
			// For single-interest derivatives, newValue is reset to null, which also discards a
			// name, currency or VST value set above, so the item stays unchanged. Other
			// single-interest bonds get 0.0 for interest and tax value, and no dates.
			if (vDTO instanceof Obligation && ((Obligation) vDTO).isEinmalverzinsung()){
				if(vDTO instanceof Derivate){
					newValue = null;    //Einmalverzinsliche Derivate werden noch nicht unterstützt.
				}
				else {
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
			}
			else {
				if ("ZINS".equalsIgnoreCase(code)) {
					// Interest and tax value come from the percent fields of the bond.
					newValue = toDouble(obligation.getZinsInProzent());
				}
				if ("STEUERWERT".equalsIgnoreCase(code)) {
					newValue = toDouble(obligation.getSteuerwertInProzent());
				}
				if ("EMISSION".equalsIgnoreCase(code) && obligation.getDatumRueckzahlung() != null
						&& obligation.getEmissionsJahr() != null) {
					Calendar c = Calendar.getInstance();
					c.setTime(obligation.getDatumRueckzahlung());
					c.set(Calendar.YEAR, obligation.getEmissionsJahr());
					newValue = c.getTime();
				}
				if ("RUECKZAHLUNG".equalsIgnoreCase(code)) {
					newValue = obligation.getDatumRueckzahlung();
				}
			}
		}
		return newValue;
	}
}
