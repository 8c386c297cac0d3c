/*
 * Pops a configuration key and pushes the matching application config value, trimmed. A null key,
 * a missing entry and a blank entry all push null.
 */
package ch.fendenix.tax.vd.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

/**
 * Return the config value from Application config file with the given key
 */
public class CFApplicationConfig implements CalcItem {

    public CFApplicationConfig() {
    }

    @Override
    public void evaluate(LogicModelItem.ProtectedMap aDataModel, FastStack aStack, String aDataModelKey) {
        String key = StackUtil.getString(aStack);
        if (key == null) {
            aStack.push(null);
        } else {
            String entry = ApplicationConfig.getInstance().getString(key);
            if (entry != null) {
                entry = entry.trim();
                // Whitespace-only values become null, so callers see one single absent value.
                if (entry.length() == 0) {
                    entry = null;
                }
            }
            aStack.push(entry);
        }
    }
}
