/*
 * Checks a taxpayer number against marital status: an empty number is an error, and a number whose
 * final group starts with 5, 7 or 8 must belong to a married person, while any other must not. The
 * check runs only when the referenced marital field holds a Boolean. A dummy number, or one
 * NoContribuable cannot parse, always passes.
 */
package ch.fendenix.tax.ju.engine.validators;

import ch.fendenix.tax.common.engine.InvalidModelException;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.Reference;
import ch.fendenix.tax.common.engine.Validator;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ju.transfer.dto.NoContribuable;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;

public class VerifyNoContribuableCelibataire implements Validator {

    private final Reference marie;
    private final String message;
	private final String emptyMessage;

    public VerifyNoContribuableCelibataire(Reference marie, String message, String emptyMessage) {
    	this.message = message;
    	this.emptyMessage = emptyMessage;
        this.marie = marie;
    }

    @Override
    public void initializeReferences(@NonNull Map<String, LogicModelItem> logicModel, @NonNull LogicModelItem logicModelItem) throws InvalidModelException {
        marie.registerListenerOnReference(logicModel, logicModelItem, false);
    }

    @NonNull
    @Override
    public ModelItemDTO validate(LogicModelItem.ProtectedMap dataModel, @NonNull String dataModelKey, @NonNull ModelItemDTO modelItemDTO) {
    	// The empty case is checked first, so it is reported with emptyMessage even when marital
    	// status is unknown.
    	Object value = modelItemDTO.getValue();
    	if(value == null){
    		return modelItemDTO.clone(ModelItemDTO.STATE_ERROR, emptyMessage, null, MessageItemDTO.TYPE_ERROR);
    	}
    	ModelItemDTO miDTO = dataModel.get(EngineUtil.mergeModelKey(marie.getName(), dataModelKey));
    	if(miDTO != null && miDTO.getValue() != null){
    		// A missing or non-Boolean marital value skips the check and accepts the number.
    		if((miDTO.getValue() instanceof Boolean)){
    			boolean isMarie = (Boolean)miDTO.getValue();
    			// Assumes the value is a String; a number NoContribuable cannot parse is accepted.
    			if(!numeroContribuableIsCorrect((String)value, isMarie)) {
    				return modelItemDTO.clone(ModelItemDTO.STATE_ERROR, message, null, MessageItemDTO.TYPE_ERROR);
    			}
    		}
    	}
    	return modelItemDTO;
    }

    private boolean numeroContribuableIsCorrect(String noContribuable, boolean isMarie) {
    	try {
    		if(NoContribuable.parse(noContribuable).isDummy()) {
    			return true;
    		}
    	} catch(IllegalArgumentException e){
    		// Wollen wir diesen Fall als illegal einstufen?
    		return true;
    	}
    	// Read from the parsed number's dotted form (200.123.456.78), however it was written.
    	String endOfNoContribuable = NoContribuable.parse(noContribuable).toString().substring(12);
    	boolean isEndOfNoContribuableForMarie = isEndOfNoContribuableForMarie(endOfNoContribuable);
    	// A married person with a non-married ending fails, and so does the reverse; a matching
    	// pair passes.
    	if(isMarie && !isEndOfNoContribuableForMarie) {
    		return false;
    	}
    	if(!isMarie && isEndOfNoContribuableForMarie) {
    		return false;
    	}
    	return true;
    }

    private boolean isEndOfNoContribuableForMarie(String endOfNoContribuable) {
		// Only the first digit of the final group matters, so "78" and "50" are married endings
		// and "12" is not.
		return endOfNoContribuable.startsWith("5") || endOfNoContribuable.startsWith("7") || endOfNoContribuable.startsWith("8");
	}
}
