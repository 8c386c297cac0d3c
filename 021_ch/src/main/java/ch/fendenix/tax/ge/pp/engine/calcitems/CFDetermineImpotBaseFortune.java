/*
 * Selects the base wealth-tax table; the lookup, arithmetic and rounding are all inherited from
 * CFDetermineImpotFortune.
 */
package ch.fendenix.tax.ge.pp.engine.calcitems;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

public class CFDetermineImpotBaseFortune extends  CFDetermineImpotFortune {
	  
	 public CFDetermineImpotBaseFortune(DataResource dataResource) {
	        super(dataResource);
	    }

	    @Override
	    protected String getDataSourceType() {
	        return ResourceEnum.IMPOT_BASE_FORTUNE.code();
	    }
}
