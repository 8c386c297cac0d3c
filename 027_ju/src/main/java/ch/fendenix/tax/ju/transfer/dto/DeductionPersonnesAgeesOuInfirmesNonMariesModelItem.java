/*
 * Adds one deduction amount to the parent's min/max range, parsed with Long.valueOf, so a
 * non-integer string such as "1200.50" throws NumberFormatException.
 */
package ch.fendenix.tax.ju.transfer.dto;

public class DeductionPersonnesAgeesOuInfirmesNonMariesModelItem extends DeductionPersonnesAgeesModelItem{

    private final long montantDeduction;

    public DeductionPersonnesAgeesOuInfirmesNonMariesModelItem(String min, String max, String deduction) {
        super (min,max);
        this.montantDeduction = Long.valueOf(deduction);
    }

    public long getMontantDeduction() {
        return montantDeduction;
    }
}
