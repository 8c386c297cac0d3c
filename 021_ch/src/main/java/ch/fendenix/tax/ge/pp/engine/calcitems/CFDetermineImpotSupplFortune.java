/*
 * Selects the supplementary wealth-tax table; the stack order, lookup and rounding are inherited
 * from CFDetermineImpotFortune.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

public class CFDetermineImpotSupplFortune extends  CFDetermineImpotFortune {
	  
	 public CFDetermineImpotSupplFortune(DataResource dataResource) {
	        super(dataResource);
	    }

	    @Override
	    protected String getDataSourceType() {
	        return ResourceEnum.IMPOT_SUPPL_FORTUNE.code();
	    }
}
