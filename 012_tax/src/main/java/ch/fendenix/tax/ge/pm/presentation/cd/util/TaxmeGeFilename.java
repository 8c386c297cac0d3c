/*
 * Supplies a tax-file configuration whose version check accepts a data model only when its tax
 * year equals 2007. checkVersion looks the year up under four keys in fixed priority: the
 * declaration, the declaration_af variant, then the two provision forms. Only the first key that
 * has an item is read, and a later key is never consulted even if that item's value is null or
 * cannot be converted. The value is taken as a Long directly or parsed from its string form.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.util.DefaultTaxFileConfig;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import org.apache.log4j.Logger;

public class TaxmeGeFilename extends DefaultTaxFileConfig  {

    private int countTaxfilename = 1;

    private static final Logger log = Logger.getLogger(TaxmeGeFilename.class);

    /** tax year reference */
    private static final String TAX_YEAR_KEY = "Declaration.PeriodeTaxation";
    /**
     * Fallback keys, each read only when every key listed before it is absent from the data model.
     */
    private static final String TAX_YEAR_KEY_AF = "Declaration_af.PeriodeTaxation";
    private static final String TAX_YEAR_KEY_PROVISON_SA = "ProvisionSA.PeriodeTaxation";
    private static final String TAX_YEAR_KEY_PROVISON_AF = "ProvisionAF.PeriodeTaxation";
  
    
    /** expected value for tax year reference */
    private static final Long TAX_YEAR_EXPECTED = new Long(2007);

    
    /*
     * Checks whether the first tax year item found in the data model
     * holds the expected tax year.
     */
    public boolean checkVersion(Map dataModel) {

        Long taxYear = null;
        ModelItemDTO taxYearItem = (ModelItemDTO)dataModel.get(TAX_YEAR_KEY);
        ModelItemDTO taxYearItem_af = (ModelItemDTO)dataModel.get(TAX_YEAR_KEY_AF);
        ModelItemDTO taxYearItem_provision_sa = (ModelItemDTO)dataModel.get(TAX_YEAR_KEY_PROVISON_SA);
        ModelItemDTO taxYearItem_provision_af = (ModelItemDTO)dataModel.get(TAX_YEAR_KEY_PROVISON_AF);
  
        // A present item with a null value leaves taxYear null, so the result is false without
        // trying the next key.
        if (taxYearItem != null) {
            Object value = taxYearItem.getValue();
            if (value != null) {
                if (value instanceof Long) {
                    taxYear = (Long)value;
                }
                else {
                    // try to convert if not of type Long
                    try {
                        // Parsing text such as "2007" yields 2007, while "2007.0" or "" throws
                        // NumberFormatException, which is logged and treated as no year.
                        taxYear = Long.valueOf(value.toString());
                    }
                    catch (Exception e) {
                        log.warn("tax year conversion failed", e);
                        taxYear = null;
                    }
                }
            }
        } else if (taxYearItem_af != null){
            Object value = taxYearItem_af.getValue();
            if (value != null) {
                if (value instanceof Long) {
                    taxYear = (Long)value;
                }
                else {
                    // try to convert if not of type Long
                    try {
                        taxYear = Long.valueOf(value.toString());
                    }
                    catch (Exception e) {
                        log.warn("tax year conversion failed", e);
                        taxYear = null;
                    }
                }
            }
        }  else if (taxYearItem_provision_sa != null){
            Object value = taxYearItem_provision_sa.getValue();
            if (value != null) {
                if (value instanceof Long) {
                    taxYear = (Long)value;
                }
                else {
                    // try to convert if not of type Long
                    try {
                        taxYear = Long.valueOf(value.toString());
                    }
                    catch (Exception e) {
                        log.warn("tax year conversion failed", e);
                        taxYear = null;
                    }
                }
            }
        }  else if (taxYearItem_provision_af != null){
            Object value = taxYearItem_provision_af.getValue();
            if (value != null) {
                if (value instanceof Long) {
                    taxYear = (Long)value;
                }
                else {
                    // try to convert if not of type Long
                    try {
                        taxYear = Long.valueOf(value.toString());
                    }
                    catch (Exception e) {
                        log.warn("tax year conversion failed", e);
                        taxYear = null;
                    }
                }
            }
        }  
        
        if (taxYear == null)
            return false;
        
        // A Long of 2007 from the first present key gives true; any other number gives false.
        return TAX_YEAR_EXPECTED.equals(taxYear);
    }    
}
