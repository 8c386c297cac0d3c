/*
 * Pushes a Boolean telling whether the tax calculation is correct, as reported by the
 * GemeindeSteuerModel singleton. One operand is popped and converted to age, but the pushed value
 * depends only on the singleton.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.ge.pp.calculimpot.GemeindeSteuerModel;

public class CFIsCalculImpotCorrect implements CalcItem {
    
    public void evaluate(LogicModelItem.ProtectedMap model, FastStack stack, String dataModelKey) {

        Object ageObj = stack.pop();
        long tauxToReturn = 0;
        long age = 0;

        if (ageObj != null && ageObj instanceof Number) {
            
            age = ((Number)ageObj).longValue();
        }
        
        boolean iscorrect = GemeindeSteuerModel.singleton().isSteuerBerechnungCorrect(); 

        stack.push(new Boolean(iscorrect));        
    } 
}
