/*
 * Warns when a security's tax value does not exceed its income, and skips the check when the
 * security was dissolved in the tax year. validate reads the dissolution date, the income and the
 * tax year from the same data-model row through getModelItemValue and its typed getters. It
 * compares them with the value of the validated item. initializeReferences registers all three
 * references, so a change to any of them runs the check again.
 */
package ch.fendenix.tax.be.common.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Im Formular für den Steuerwert der Wertschriften wird gewarnt, wenn der Betrag der Spalte Steuerwert nicht grösser
 * ist als der Betrag der Spalte Ertrag. Wurde die Wertschrift im Steuerjahr aufgelöst, darf der Ertrag den Steuerwert
 * übersteigen; dann wird die Prüfung nicht ausgeführt.
 */
public class SteuerwertWertschriftenValidator implements Validator {

	private Reference datumAufloesungRef;
	private Reference ertragRef;
	private Reference steuerjahrRef;
	/**
	 * Message key for the warning; the income value is passed along as its argument.
	 */
	private String message = "warning.ws.maxertrag";

	/**
	 * The second argument becomes the income reference.
	 */
	public SteuerwertWertschriftenValidator(Reference datumAufloesung, Reference steuerwert, Reference steuerjahr) {
		this.datumAufloesungRef = datumAufloesung;
		this.ertragRef = steuerwert;
		this.steuerjahrRef = steuerjahr;
	}

	@Override
	public void initializeReferences(@Nonnull Map<String, LogicModelItem> logicModel, @Nonnull LogicModelItem logicModelItem)
		throws InvalidModelException {
		datumAufloesungRef.registerListenerOnReference(logicModel, logicModelItem, false);
		ertragRef.registerListenerOnReference(logicModel, logicModelItem, false);
		steuerjahrRef.registerListenerOnReference(logicModel, logicModelItem, false);
	}

	@Override
	public ModelItemDTO validate(@Nonnull LogicModelItem.ProtectedMap dataModel, @Nonnull String dataModelKey, @Nonnull ModelItemDTO modelItemDTO) {

		Date datumAufloesung = getDatumAufloesung(dataModel, dataModelKey);
		if (datumAufloesung != null) {
			// The year comes from the JVM's default calendar and time zone.
			Calendar cal = Calendar.getInstance();
			cal.setTime(datumAufloesung);
			int jahrAufloesung = cal.get(Calendar.YEAR);
			// A missing tax year yields 0, so any real dissolution year differs from it and the
			// check runs.
			int steuerjahr = getSteuerjahr(dataModel, dataModelKey);
			if (jahrAufloesung == steuerjahr) {
				// kontrolle nicht ausführen
				return modelItemDTO;
			}
		}

		Long ertrag = getErtrag(dataModel, dataModelKey);
		Long steuerwert = null;
		if (modelItemDTO != null) {
			steuerwert = (Long) modelItemDTO.getValue();
		}
		if (ertrag != null && steuerwert != null) {
			long ertragAsLong = ertrag;
			long steuerwertAsLong = steuerwert.longValue();
			if (steuerwertAsLong == 0L && ertragAsLong == 0L) {
				// keine Warnung, wenn beide 0 sind
				return modelItemDTO;
			}
			// Equal values also warn: a tax value of 500 with an income of 500 warns, while 501
			// with an income of 500 does not.
			if (steuerwertAsLong <= ertragAsLong) {
				// Status 2: Warnung
				return modelItemDTO.clone(ModelItemDTO.STATE_WARNING, message, ertrag, MessageItemDTO.TYPE_WARNING);
			}
		}

		return modelItemDTO;
	}

	/**
	 * Returns null both when the row has no such item and when the item's value is null, so
	 * callers cannot tell the two apart.
	 */
	private Object getModelItemValue(Reference ref, LogicModelItem.ProtectedMap dataModel, String dataModelKey) {
		ModelItemDTO mi = dataModel.get(EngineUtil.mergeModelKey(
			ref.getName(),
			dataModelKey));

		if (mi != null) {
			return mi.getValue();
		}

		return null;
	}

	/**
	 * These getters cast to Date or Long, so an item holding a value of another type throws
	 * ClassCastException.
	 */
	private Date getDatumAufloesung(LogicModelItem.ProtectedMap dataModel, String dataModelKey) {
		return (Date) getModelItemValue(datumAufloesungRef, dataModel, dataModelKey);
	}

	private Long getErtrag(LogicModelItem.ProtectedMap dataModel, String dataModelKey) {
		return (Long) getModelItemValue(ertragRef, dataModel, dataModelKey);
	}

	private int getSteuerjahr(LogicModelItem.ProtectedMap dataModel, String dataModelKey) {
		Number value = (Number) getModelItemValue(steuerjahrRef, dataModel, dataModelKey);
		if (value == null) {
			return 0;
		}
		return value.intValue();
	}
}
