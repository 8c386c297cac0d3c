/*
 * Fills this field with one attribute of a security, looked up by tax year and valor number, but
 * only while the command field holds "doSearch". validate reads the command, year and number from
 * the data model under the same dataModelKey. ApplicationConfig then picks the source:
 * evaluateWithICTax takes the first hit from ValorenSearchService, while evaluateWithoutICTax
 * reads a ValorDatabaseDTO from the DataResource. The field code decides which attribute is
 * copied. A null result leaves the item unchanged, and any exception during the lookup is logged
 * and swallowed.
 */
package ch.fendenix.tax.ju.engine.validators;

import ch.fendenix.tax.common.ejb.util.CDIHelper;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.ValorDatabaseDTO;
import ch.fendenix.tax.ju.integration.valoren.Aktie;
import ch.fendenix.tax.ju.integration.valoren.Derivate;
import ch.fendenix.tax.ju.integration.valoren.Obligation;
import ch.fendenix.tax.ju.integration.valoren.Valor;
import ch.fendenix.tax.ju.integration.valoren.ValorenSearchService;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvaluateFromValorNumber implements Validator {
	
	/**
	 * Compared with the share's sign after lowercasing it, so "KEP" and "Kep" match too; a match
	 * forces the CHF yield to 0.0.
	 */
	private static final String KEP = "kep";

	private static final Logger LOG = LoggerFactory.getLogger(EvaluateFromValorNumber.class);

	/**
	 * Matched case-insensitively against fixed attribute names such as "STEUERWERT" or
	 * "ERTRAG_CHF". A name that neither lookup knows yields null, so the item keeps its value.
	 */
	private final @NonNull String code;
	private final @NonNull DataResource dataResource;
	/**
	 * Keys the per-year valor table read without ICTax.
	 */
	private final @NonNull String resourceCodeValoren;
	/**
	 * Keys the currency options that map ISO codes to option values; read only on the ICTax path.
	 */
	private final @NonNull String resourceCodeWaehrungen;
	private final @NonNull Reference steuerjahrRef;
	private final @NonNull Reference valorNummerRef;
	private final @NonNull Reference commandItemRef;
	private final @NonNull String message;


	public EvaluateFromValorNumber(
			@NonNull String _code, @NonNull DataResource _dataResource,
			@NonNull String rcValoren, @NonNull String rcWaehrungen,
			@NonNull Reference _steuerjahr, @NonNull Reference _valorNummer,
			@NonNull Reference _commandItem,
			@NonNull String _message) {
		assert _code	!= null;	this.code = _code;
		assert _dataResource != null;	this.dataResource = _dataResource;
		assert rcValoren != null;	this.resourceCodeValoren = rcValoren;		assert rcWaehrungen != null;	this.resourceCodeWaehrungen = rcWaehrungen;
		assert _steuerjahr != null;	this.steuerjahrRef = _steuerjahr;
		assert _valorNummer != null; this.valorNummerRef = _valorNummer;
		assert _commandItem != null; this.commandItemRef = _commandItem;
		assert _commandItem != null; this.message = _message;
	}


	/**
	 * Registers this item on the year, number and command references, so a change to any of the
	 * three can re-run validate.
	 */
	@Override
	public void initializeReferences(@NonNull Map<String, LogicModelItem> logicModel, @NonNull LogicModelItem _logicModelItem)
			throws InvalidModelException {
		this.steuerjahrRef.registerListenerOnReference(logicModel, _logicModelItem, false);
		this.valorNummerRef.registerListenerOnReference(logicModel, _logicModelItem, false);
		this.commandItemRef.registerListenerOnReference(logicModel, _logicModelItem, false);
	}

	@NonNull
	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, @NonNull String dataModelKey, @NonNull ModelItemDTO modelItemDTO) {

		// Parse the command
		String command = "";
		// If the command item is missing or its value is null, the command stays empty and no
		// lookup happens.
		ModelItemDTO miCommandItem = dataModel.get(EngineUtil.mergeModelKey(this.commandItemRef.getName(), dataModelKey));
		if (miCommandItem != null) {
			if (miCommandItem.getValue() != null) {
				command = miCommandItem.getValue().toString();
			}
		}
		
		// Evaluate the fields
		if ("doSearch".equalsIgnoreCase(command)) {
			// The year must be a Number, and intValue truncates it, so 2023L gives 2023. A missing
			// item or a non-numeric value leaves sj null.
			Integer sj = null;
			ModelItemDTO miSteuerjahr = dataModel.get(EngineUtil.mergeModelKey(this.steuerjahrRef.getName(), dataModelKey));
			if (miSteuerjahr != null) {
				if (miSteuerjahr.getValue() instanceof Number) {
					sj = (((Number)miSteuerjahr.getValue()).intValue());
				}
			}
			
			// This exception leaves validate, because the try block only starts after the valor
			// number is read.
			if (sj == null) {
				throw new IllegalArgumentException("Steuerjahr darf nicht null sein");
			}
	
			// If the valor number is missing or not a Number, the lookup is skipped and the item
			// is returned unchanged.
			Long vn = null;
			ModelItemDTO miValorNummer = dataModel.get(EngineUtil.mergeModelKey(this.valorNummerRef.getName(), dataModelKey));
			if (miValorNummer != null) {
				if (miValorNummer.getValue() instanceof Number) {
					vn = ((Number)miValorNummer.getValue()).longValue();
				}
			}
			
			if (vn != null) {
			    try {
    				Object newValue = null;
    				// The source is read from the global config on every call, not fixed when the
    				// validator is built.
    				if (ApplicationConfig.getInstance().useICTax()) {
    					newValue = evaluateWithICTax(sj, vn);
    				} else {
    					newValue = evaluateWithoutICTax(sj, vn);
    				}
    				
    				// Only a non-null result replaces the value. With a message, the item also
    				// gets a warning state and is marked touched.
    				if (newValue  != null) {
    					if (this.message != null) {
    						modelItemDTO = modelItemDTO.clone(newValue, ModelItemDTO.STATE_WARNING, message, null, MessageItemDTO.TYPE_WARNING);
    						modelItemDTO.setTouched();
    					} else {
    						modelItemDTO = modelItemDTO.clone(newValue);
    					}
    				}
			    } catch (Exception e) {
			    	// Any failure in either lookup ends here, so the caller gets the item
			    	// unchanged instead of an exception.
			    	LOG.warn("could not evaluate valor number for: {}/n Cause: {}", new Object[] { this.valorNummerRef, e.getCause(), e });
			    	
			    	return modelItemDTO;
			    }
			} 
		}
		
		

		return modelItemDTO;
	}




	/**
	 * Loads the whole valor map for the year and then indexes it by valor number. Only entries of
	 * type 1 or 2 yield a value, and any other type gives null.
	 */
	private @Nullable Object evaluateWithoutICTax(int steuerjahr, Long valorNummer) {
		// Search in the datamodel for valoren
		ValorDatabaseDTO vDTO = (ValorDatabaseDTO) dataResource.get(resourceCodeValoren, steuerjahr, null).get(valorNummer);
		Object newValue = null;
		if (vDTO != null && 
			(vDTO.getType() == 1 || vDTO.getType() == 2)) {
			if ("WAEHRUNGSCODE".equalsIgnoreCase(this.code)) {
				try{
				// The stored currency code is a string that is parsed as Long. A non-numeric code
				// is logged and leaves null.
				newValue = Long.valueOf(vDTO.getWaehrungscode());
				}catch (NumberFormatException nfe) {
					LOG.warn("could not convert currency code for: {}", vDTO.getWaehrungscode(), nfe);
				}
			}
			if ("BEZEICHNUNG".equalsIgnoreCase(this.code)) {
				newValue = vDTO.getBezeichnung();
			}
			if ("TERMIN".equalsIgnoreCase(this.code)) {
				newValue = vDTO.getTermin();
			}
			if ("ERTRAG".equalsIgnoreCase(this.code)) {
				newValue = vDTO.getErtrag();
			}
			if ("STEUERWERT".equalsIgnoreCase(this.code)) {
				newValue = vDTO.getSteuerwert();
			}
			if ("SICAVB".equalsIgnoreCase(this.code)) {
				newValue = vDTO.getSicavb();
			}
			if ("VSTUNTERLIEGEND".equalsIgnoreCase(this.code)) {
				newValue = vDTO.getVstUnterliegend();
			}
			if ("EMISSION".equalsIgnoreCase(this.code)) {
				// Keeps the month and day of the repayment date and swaps in the emission year.
				// For example, repayment 15.06.2030 with emission year 2020 gives 15.06.2020. Both
				// parts are required.
				if (vDTO.getRueckzahlung() != null && vDTO.getEmissionsjahr() != null) {
					Calendar c = Calendar.getInstance();
					c.setTime(vDTO.getRueckzahlung());
					c.set(Calendar.YEAR, vDTO.getEmissionsjahr());
					newValue = c.getTime();
				}
			}
			if ("RUECKZAHLUNG".equalsIgnoreCase(this.code)) {
				newValue = vDTO.getRueckzahlung();
			}
			if ("ZINS".equalsIgnoreCase(this.code)) {
				newValue = vDTO.getZins();
			}
		}
		return newValue;
	}


	/**
	 * Keeps null as null, so a missing amount leaves the field unchanged instead of becoming 0.0.
	 */
	private static @Nullable Double toDouble(@Nullable BigDecimal bd) {
		if (bd == null) {
			return null;
		}
		return bd.doubleValue();
	}

	/**
	 * Gets the search service through CDIHelper on each call and uses only the first match. An
	 * empty result gives null.
	 */
	private @Nullable Object evaluateWithICTax(int steuerjahr, Long valorNummer) {
		// Search the valoren via the search service
		ValorenSearchService valorSearch = CDIHelper.get(ValorenSearchService.class);
		List<Valor> valoren = valorSearch.readValoren(steuerjahr, null, valorNummer);
		if (valoren.isEmpty()) {
			return null;
		}
		Valor vDTO = valoren.get(0);
		Object newValue = null;
		// A bond with Einmalverzinsung gets an empty designation instead of its name.
		if ("BEZEICHNUNG".equalsIgnoreCase(this.code)) {
			if(vDTO instanceof Obligation && ((Obligation)vDTO).isEinmalverzinsung()) {
				newValue = "";
			} else {
				newValue = vDTO.getBezeichnung();
			}
		}
		if ("WAEHRUNGSCODE".equalsIgnoreCase(this.code)) {
			try {
				String isoCode = vDTO.getWaehrungsCode();
				// Maps the service's ISO code to the option value of the currency table. If the
				// code is absent, dto is null and the exception is caught, so the value stays
				// null.
				Map<String, OptionItemDTO> isoCodes = dataResource.get(resourceCodeWaehrungen, null, null);
				OptionItemDTO dto = isoCodes.get(isoCode);
				newValue = dto.getValue();

			} catch (Exception nfe) {
				LOG.warn("could not convert currency code from icTax for:{}", vDTO.getWaehrungsCode());
			}
		}
		if ("VSTUNTERLIEGEND".equalsIgnoreCase(this.code)) {
			newValue = Boolean.valueOf(vDTO.isVstUnterliegend());
		}

		// Codes such as STEUERWERT mean different things per subtype. A code the subtype does not
		// handle, such as ZINS for a share, stays null.
		if (vDTO instanceof Aktie) {
			Aktie aktie = (Aktie) vDTO;
			if ("STEUERWERT".equalsIgnoreCase(this.code)) {
				newValue = toDouble(aktie.getSteuerwertProStk());
			}
			if ("TERMIN".equalsIgnoreCase(this.code)) {
				newValue = aktie.getDividendentermin();
			}
			if ("ERTRAG_CHF".equalsIgnoreCase(this.code)) {
				if(aktie.getSign() != null && aktie.getSign().toLowerCase().equals(KEP)) {
					newValue = 0.0;
				} else {
					newValue = toDouble(aktie.getDividendeProStkCHF());
				}
			}
			if ("ERTRAG_FW".equalsIgnoreCase(this.code)) {
				newValue = toDouble(aktie.getDividendeProStkFW());
			}
		} else if (vDTO instanceof Obligation) {
			Obligation obligation = (Obligation) vDTO;
			// Only bonds without Einmalverzinsung get rates, tax values and dates from the
			// service.
			if(!obligation.isEinmalverzinsung()) {
				if ("ZINS".equalsIgnoreCase(this.code)) {
					newValue = toDouble(obligation.getZinsInProzent());
				}
				if ("STEUERWERT".equalsIgnoreCase(this.code)) {
					newValue = toDouble(obligation.getSteuerwertInProzent());
				}
				if ("EMISSION".equalsIgnoreCase(this.code)) {
					// The same year-swap as the non-ICTax path, applied to the service's repayment
					// date.
					if (obligation.getDatumRueckzahlung() != null && obligation.getEmissionsJahr() != null) {
						Calendar c = Calendar.getInstance();
						c.setTime(obligation.getDatumRueckzahlung());
						c.set(Calendar.YEAR, obligation.getEmissionsJahr());
						newValue = c.getTime();
					}
				}
				if ("ISSUEDATE".equalsIgnoreCase(this.code)) {
					if (obligation.getIssueDate() != null) {
						// Routing the date through Calendar returns a new Date for the same
						// instant.
						Calendar c = Calendar.getInstance();
						c.setTime(obligation.getIssueDate());
						newValue = c.getTime();
					}
				}
				if ("RUECKZAHLUNG".equalsIgnoreCase(this.code)) {
					newValue = obligation.getDatumRueckzahlung();
				}
				if ("ZINSTERMIN".equalsIgnoreCase(this.code)) {
					if (obligation.getZinstermin() != null) {
						Calendar c = Calendar.getInstance();
						c.setTime(obligation.getZinstermin());
						newValue = c.getTime();
					}
				}
			}
			else {
				// For Einmalverzinsung bonds, rate and tax value become 0.0 and the dates null.
				// ISSUEDATE and ZINSTERMIN also stay null, while BEZEICHNUNG ("") and
				// VSTUNTERLIEGEND set above are kept.
				if ("ZINS".equalsIgnoreCase(this.code)) {
					newValue = 0.0;
				}
				if ("STEUERWERT".equalsIgnoreCase(this.code)) {
					newValue = 0.0;
				}
				if ("EMISSION".equalsIgnoreCase(this.code)) {
					newValue = null;
				}
				if ("RUECKZAHLUNG".equalsIgnoreCase(this.code)) {
					newValue = null;
				}
			}
		} else if (vDTO instanceof Derivate) {
			// Overwrites whatever the shared codes set above, so for a derivative even
			// BEZEICHNUNG, WAEHRUNGSCODE and VSTUNTERLIEGEND yield null and the item is left
			// unchanged.
			newValue = null;
		}
		
		return newValue;
	}

}
