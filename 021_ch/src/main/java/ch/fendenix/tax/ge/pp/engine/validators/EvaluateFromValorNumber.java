/*
 * Fills the validated item with data from a valor directory entry found by valor number. This
 * happens only when the command item holds "doSearch" (any case) and, if a flag reference is set,
 * that flag equals doSetValue. The code string selects the output: description, revenue per share,
 * taxable wealth per share or withholding-tax flag. The entry's applicability sets a warning that
 * is attached to the result. When no search runs, the number is missing or no entry is found, the
 * DTO passes through unchanged.
 */
package ch.fendenix.tax.ge.pp.engine.validators;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.transfer.dto.GeValorDTO;
import ch.fendenix.tax.ge.pp.utils.DataModelUtil;

import java.util.Map;

/**
 * Ermittelt zusätzliche Daten zu einem Wert anhand der Valor Nummer.
 * <p>
 * Z.B. Bezeichnung oder Fortune Imposable per action.
 */
public class EvaluateFromValorNumber implements Validator {
	private final DataResource dataResource;

	private final Reference steuerjahr;
	private final Reference valorNummer;

	private final String code;

	private final Reference commandItem;
	public static final String DO_VALOR_SEARCH_CMD = "doSearch";

	/**
	 * Not final: each successful lookup overwrites it, so the constructor value is replaced after
	 * the first lookup.
	 */
	private String message;

	private final boolean doSetValue;
	private final Reference doSetValueRef;

	public EvaluateFromValorNumber(
		String code,
		DataResource dataResource,
		Reference steuerjahr,
		Reference valorNummer,
		Reference commandItem,
		String message
	) {
		// With no flag reference, the doSetValue gate in validate never applies.
		this(code, dataResource, steuerjahr, valorNummer, commandItem, message, true, null);
	}

	public EvaluateFromValorNumber(
		String code,
		DataResource dataResource,
		Reference steuerjahr,
		Reference valorNummer,
		Reference commandItem,
		String message,
		boolean doSetValue,
		Reference doSetValueRef
	) {
		this.code = code;
		this.dataResource = dataResource;
		this.steuerjahr = steuerjahr;
		this.valorNummer = valorNummer;
		this.commandItem = commandItem;
		this.message = message;
		this.doSetValue = doSetValue;
		this.doSetValueRef = doSetValueRef;
	}

	@Override
	public void initializeReferences(
		Map<String, LogicModelItem> logicModel,
		LogicModelItem logicModelItem
	) throws InvalidModelException {
		steuerjahr.registerListenerOnReference(logicModel, logicModelItem, false);
		valorNummer.registerListenerOnReference(logicModel, logicModelItem, false);
		commandItem.registerListenerOnReference(logicModel, logicModelItem, false);

		if (doSetValueRef != null) {
			doSetValueRef.registerListenerOnReference(logicModel, logicModelItem, false);
		}
	}

	@Override
	public ModelItemDTO validate(
		LogicModelItem.ProtectedMap dataModel,
		String dataModelKey,
		ModelItemDTO modelItemDTO
	) {
		DataModelUtil dataModelUtil = new DataModelUtil(dataModel);

		// Proceeds only when the flag item's boolean matches doSetValue; otherwise the DTO is
		// returned untouched.
		if (doSetValueRef != null && dataModelUtil.getBoolean(EngineUtil.mergeModelKey(doSetValueRef.getName(), dataModelKey)) != doSetValue) {
			return modelItemDTO;
		}

		Object newValue;
		String command = dataModelUtil.getString(EngineUtil.mergeModelKey(commandItem.getName(), dataModelKey));

		if (DO_VALOR_SEARCH_CMD.equalsIgnoreCase(command)) {
			Long vn = dataModelUtil.getLongObject(EngineUtil.mergeModelKey(valorNummer.getName(), dataModelKey));
			if (vn != null) {
				// The "valor" resource is read with two null arguments, and its result is looked
				// up by the Long valor number.
				GeValorDTO vDTO = (GeValorDTO) dataResource.get("valor", null, null).get(vn);
				if (vDTO != null) {
					// If code matches none of the four names, the item's value is cleared to null.
					newValue = null;

					// Warnung, wenn für diesen Valor keine Berechnung anwendbar ist
					if (!vDTO.isAnwendbar()) {
						message = "warning.titres.titres.no.computation";
					} else {
						message = null;
					}

					if ("Designation".equalsIgnoreCase(code)) {
						newValue = vDTO.getBezeichnung();
					}

					if ("RevenusParAction".equalsIgnoreCase(code)) {
						newValue = getRevenuParAction(vDTO);
					}

					if ("FortuneImposableParAction".equalsIgnoreCase(code)) {
						newValue = getFortuneImposableParAction(vDTO);
					}

					if ("IASoumisOuiNon".equalsIgnoreCase(code)) {
						newValue = vDTO.isVstUnterliegend();
					}

					// A warning result keeps state OK, carries the message as a warning and is
					// marked touched; otherwise only the value is replaced.
					if (message != null) {
						modelItemDTO = modelItemDTO.clone(newValue, ModelItemDTO.STATE_OK, message, null, MessageItemDTO.TYPE_WARNING);
						modelItemDTO.setTouched();
					} else {
						modelItemDTO = modelItemDTO.clone(newValue);
					}
				}
			}
		}

		return modelItemDTO;
	}

	/**
	 * Returns null for a zero tax value. A percent quotation is scaled down, e.g. 98.5 becomes
	 * 0.985; a piece quotation is returned as is.
	 */
	private Double getFortuneImposableParAction(GeValorDTO vDTO) {
		double steuerwert = vDTO.getSteuerwert();
		if (steuerwert == 0) {
			return null;
		} else {
			if (vDTO.getQuotationType() == GeValorDTO.QuotationType.PERCENT) {
				// steuerwert = prozent
				return vDTO.getSteuerwert() / 100;
			} else {
				return vDTO.getSteuerwert();
			}
		}
	}

	private Double getRevenuParAction(GeValorDTO vDTO) {
		double ertrag = vDTO.getErtrag();
		// A zero ertrag gives null even for obligations. Obligations then use zins / 100, e.g. 2.5
		// becomes 0.025, and a zero zins gives null.
		if (ertrag == 0) {
			return null;
		} else {
			if (vDTO.getType() == GeValorDTO.Type.OBLIGATION) {
				double zins = vDTO.getZins();
				return zins != 0 ? Double.valueOf(zins / 100) : null;
			} else {
				return ertrag;
			}
		}
	}
}
