/*
 * Derives a sex code from the AHV number, then either fills it into the item or marks a differing
 * choice as an error. The check runs only when the CD/online flag is false; a missing, null or
 * true flag returns the item unchanged. A missing AHV number also skips the check.
 */
package ch.fendenix.tax.be.np.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

/**
 * Validiert und setzt das Geschlecht analog der Sozialversicherungsnummer
 * besitzt Komfort-Kriterium falls CD vorhanden
 */
public class GeschlechtValidator implements Validator {

    private Reference ahv_nummer;
    private Reference cd_oder_online;

    public GeschlechtValidator(Reference ahvNummer, Reference cdOnlineFlag){
        this.ahv_nummer = ahvNummer;
        this.cd_oder_online = cdOnlineFlag;
    }

    @Override
    public void initializeReferences(Map logicModel, LogicModelItem logicModelItem) throws InvalidModelException {
        ahv_nummer.registerListenerOnReference(logicModel, logicModelItem, false);
        cd_oder_online.registerListenerOnReference(logicModel, logicModelItem, false);
    }

    @Override
    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, String dataModelKey, ModelItemDTO modelItemDTO) {
    	final ModelItemDTO cdOderOnlineDTO = dataModel.get(EngineUtil.mergeModelKey(cd_oder_online.getName(), dataModelKey));
        // The cast expects a Boolean; null is tested first, so only a false flag goes on.
        if (cdOderOnlineDTO == null || cdOderOnlineDTO.getValue() == null || (Boolean) cdOderOnlineDTO.getValue())
			return modelItemDTO; //Komfortkriterium: erfüllt !

		final ModelItemDTO ahvDTO = dataModel.get(EngineUtil.mergeModelKey(ahv_nummer.getName(), dataModelKey));
		if(ahvDTO == null || ahvDTO.getValue() == null)
			return modelItemDTO;

        String geschlechtCalculated = calcGeschlecht(ahvDTO.getValue().toString());
        // A String value is compared with the derived code, and a mismatch sets STATE_ERROR with
        // the key message.error.geschlecht. Any other value, including null, is replaced by the
        // derived code, which itself may be null.
        if(modelItemDTO != null && modelItemDTO.getValue() instanceof String) {
			final String geschlechtSelected = modelItemDTO.getValue().toString();
			if (!geschlechtSelected.equals(geschlechtCalculated))
				return modelItemDTO.clone(ModelItemDTO.STATE_ERROR, "message.error.geschlecht", null, MessageItemDTO.TYPE_ERROR);
			else
				return modelItemDTO;
		} else if (modelItemDTO != null)
			return modelItemDTO.clone(geschlechtCalculated);
		else
			return  modelItemDTO;
	    }

		/**
		 * Dots are removed and the sixth digit decides: 1 to 4 give "1", 5 to 8 give "0", and 0 or
		 * 9 give null. Input shorter than six characters gives null. Example: 123.45.678 becomes
		 * 12345678, whose sixth digit 6 gives "0". A non-digit at that position throws
		 * NumberFormatException.
		 */
		private String calcGeschlecht(String stamm_nummer) {
			stamm_nummer = stamm_nummer.replaceAll("\\.", "");
			if (stamm_nummer.length() < 6)
				return null;

			int i = Integer.parseInt(stamm_nummer.substring(5, 6));
			if (i > 0 && i <= 4)
				return "1";
			else if (i > 4 && i <= 8)
				return "0";
			else
				return null;
		}
}
