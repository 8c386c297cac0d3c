/*
 * Marks a field as an error when the closing date read from another field lies after a cutoff in
 * the configured tax year, but only while the configured version number is below 1.10. The cutoff
 * depends on the currency field: "CHF" gets the later cutoff and its own message key, while any
 * other or missing currency gets the earlier one. Both referenced fields are registered as
 * listeners, so the check reruns when either changes.
 */
package ch.fendenix.tax.ge.pm.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class CheckVersionNr implements Validator {
	private final Reference dateFinRef;
	private final Reference monneyUsedRef;
	/**
	 * Held per instance, so all validate calls on one validator share this parser; it only ever
	 * parses the cutoff strings built in validate.
	 */
	private final SimpleDateFormat SDF = new SimpleDateFormat("dd.MM.yyyy");


	public CheckVersionNr(Reference dateFinRef, Reference monneyUsedRef) {
		this.dateFinRef = dateFinRef;
		this.monneyUsedRef = monneyUsedRef;
	}

	@Override
	public void initializeReferences(Map<String, LogicModelItem> logicModel, LogicModelItem logicModelItem)
		throws InvalidModelException {
		// Each reference is checked before it is registered, so a null one aborts model setup with
		// InvalidModelException.
		if (dateFinRef == null) {
			throw new InvalidModelException(getClass().getName() + ": reference must not be null");
		}
		dateFinRef.registerListenerOnReference(logicModel, logicModelItem, false);
		if (monneyUsedRef == null) {
			throw new InvalidModelException(getClass().getName() + ": reference must not be null");
		}
		monneyUsedRef.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
		String taxYear = String.valueOf(ApplicationConfig.getInstance().getString("steuerjahr"));
		Date dateFin = getDateFin(dataModel, dataModelKey);
		// All three conditions must hold; otherwise the incoming DTO is returned as it was passed
		// in.
		if (taxYear != null && versionNrIsLessThanVersion110() && dateFin != null){
			if (isMonneySwiss(dataModel, dataModelKey)) {
				if (date1IsAfterDate2(dateFin, "30.12." + taxYear)) {
					// The day-month prefix joined with the tax year forms a full "dd.MM.yyyy"
					// string for date1IsAfterDate2.
					modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, "error.decl.date.ch", null,
						MessageItemDTO.TYPE_ERROR);
				}
			} else {
				if (date1IsAfterDate2(dateFin, "30.09." + taxYear)) {
					modelItemDTO = modelItemDTO.clone(ModelItemDTO.STATE_ERROR, "error.decl.date", null,
						MessageItemDTO.TYPE_ERROR);
				}
			}
		}
		return modelItemDTO;
	}

	/**
	 * Determines if the currency used is CHF
	 * @param dataModel the data model
	 * @param dataModelKey the data model key
	 * @return true if CHF
	 */
	private boolean isMonneySwiss(LogicModelItem.ProtectedMap dataModel, String dataModelKey) {
		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(monneyUsedRef.getName(), dataModelKey));
		// Only a value exactly equal to "CHF" counts; an absent value falls to the non-CHF cutoff.
		// The cast assumes the stored value is a String.
		if (miDTO != null && miDTO.getValue() != null) {
			String monney = (String) miDTO.getValue();
			return monney.equals("CHF");
		}
		return false;
	}

	/**
	 *
	 * @return true if old version
	 */
	private boolean versionNrIsLessThanVersion110() {
		String versionNr = "";
		ApplicationConfig instance = ApplicationConfig.getInstance();
		if (instance != null) {
			versionNr = String.valueOf(ApplicationConfig.getInstance().getString("versionNr"));
		}
		// Splits on literal dots; both leading parts must parse as int, or NumberFormatException
		// escapes from validate.
		String[] versionNrSplit = (versionNr != null) ? versionNr.split("\\.") : new String[] {};
		if (versionNrSplit.length > 1) {
			int major = Integer.parseInt(versionNrSplit[0]);
			int minor = Integer.parseInt(versionNrSplit[1]);
			// "1.9" gives major 1, minor 9, so it returns true (old); "1.10" and "2.0" return
			// false. A version with fewer than two parts also counts as old.
			return !(major >= 1 && minor >= 10 || major > 1);
		} else {
			return true;
		}
	}

	private boolean date1IsAfterDate2(Date date1, String date2Str) {
		try {
			Date date2 = SDF.parse(date2Str);
			// Strictly later: the cutoff parses to the start of its day, so a dateFin equal to
			// that instant passes, while any later time on that day fails.
			return date1.compareTo(date2) > 0;
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	@Nullable
	private Date getDateFin(LogicModelItem.ProtectedMap dataModel, String dataModelKey) {
		ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(dateFinRef.getName(), dataModelKey));
		if (miDTO != null && miDTO.getValue() != null) {
			// The cast assumes the referenced field stores a Date.
			return (Date) miDTO.getValue();
		}
		return null;
	}
}
