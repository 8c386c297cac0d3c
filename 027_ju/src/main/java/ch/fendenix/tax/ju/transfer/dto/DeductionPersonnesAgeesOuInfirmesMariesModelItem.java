/*
 * Adds a single and a double deduction amount to the parent's min/max range. The parent's range
 * check runs first, so a bad range fails before these strings are parsed, and nothing checks how
 * the two deductions relate to each other.
 */
package ch.fendenix.tax.ju.transfer.dto;

public class DeductionPersonnesAgeesOuInfirmesMariesModelItem extends DeductionPersonnesAgeesModelItem{

    private final long montantDeductionUnique;

    private final long montantDeductionDouble;

    public DeductionPersonnesAgeesOuInfirmesMariesModelItem(String min, String max, String deductionUnique, String deductionDouble) {
        super(min,max);
        this.montantDeductionUnique = Long.valueOf(deductionUnique);
        this.montantDeductionDouble = Long.valueOf(deductionDouble);
    }

    public long getMontantDeductionUnique() {
        return montantDeductionUnique;
    }

    public long getMontantDeductionDouble() {
        return montantDeductionDouble;
    }
}
