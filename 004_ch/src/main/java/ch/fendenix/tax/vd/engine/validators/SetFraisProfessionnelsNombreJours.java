package ch.fendenix.tax.vd.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.vd.presentation.cd.util.VdModelConstants;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * Fills in a default day count of 240 when the period spans the whole tax period, and
 * clears a 240 left over once the period no longer does.
 */
public class SetFraisProfessionnelsNombreJours implements Validator {

	private Reference du = null;
	private Reference au = null;

	public SetFraisProfessionnelsNombreJours(Reference du, Reference au) {
		this.du = du;
		this.au = au;
	}

	@Override
	public void initializeReferences(
		Map logicModel,
		LogicModelItem logicModelItem) throws InvalidModelException {


		du.registerListenerOnReference(logicModel, logicModelItem, false);
		au.registerListenerOnReference(logicModel, logicModelItem, false);


	}

	@Override
	public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {

		// Skips during recalculation so a value the user typed is not overwritten while the model
		// is rebuilt.
		if (dataModel.isRecalculating()){
			return modelItemDTO;
		}

		ModelItemDTO nombreJoursDTO = modelItemDTO;

		ModelItemDTO duDTO = dataModel.get(EngineUtil.mergeModelKey(du.getName(),dataModelKey));
		ModelItemDTO auDTO = dataModel.get(EngineUtil.mergeModelKey(au.getName(),dataModelKey));

		Object duObj = (duDTO == null) ? null : duDTO.getValue();
		Object auObj = (auDTO == null) ? null : auDTO.getValue();

		// the tax period of the declaration (VdCdApplicationConfig gives no year of its own)
		int steuerjahr = ((Number) dataModel.get(VdModelConstants.TAX_YEAR_DMK).getValue()).intValue();
		// Both bounds are midnight in the default time zone of the tax period.
		java.util.Date begin = new GregorianCalendar(steuerjahr, Calendar.JANUARY, 1).getTime();
		java.util.Date end = new GregorianCalendar(steuerjahr, Calendar.DECEMBER, 31).getTime();

		Date duDate = null;
		Date auDate = null;
		if (duObj != null && duObj instanceof java.util.Date){
			duDate = (java.util.Date)duObj;
		}
		if (auObj != null && auObj instanceof java.util.Date){
			auDate = (java.util.Date)auObj;
		}


		// Without both dates nothing is derived and the current value stays as is.
		if(duDate == null || auDate == null){
			return modelItemDTO;
		}

		// period covers the whole tax year: default to 240 days
		if(duDate.toString().equals(begin.toString()) && auDate.toString().equals(end.toString())){
			// A value already entered is kept, even if it differs from 240.
			if (nombreJoursDTO.getValue() != null) {
				return nombreJoursDTO;
			}
			nombreJoursDTO = nombreJoursDTO.clone(ModelItemDTO.STATE_OK);
			return nombreJoursDTO.clone((long) 240);

		}
		// A value of exactly 240 is taken as the old default and cleared; any other value is kept.
		if(nombreJoursDTO.getValue() != null && nombreJoursDTO.getValue().equals((long) 240)){
			return nombreJoursDTO.clone(null);
		}

		return modelItemDTO;
	}
}
