/*
 * Holds a minimum and a maximum amount parsed from decimal strings. Construction throws
 * NumberFormatException on unparsable text and IllegalArgumentException when min exceeds max;
 * equal bounds are allowed.
 */
package ch.fendenix.tax.ju.transfer.dto;

public abstract class DeductionPersonnesAgeesModelItem {

    private final long montantMin;

    private final long montantMax;

    public DeductionPersonnesAgeesModelItem(String min, String max) {
        this.montantMin = Long.valueOf(min);
        this.montantMax = Long.valueOf(max);
        if (montantMin > montantMax)
            throw new IllegalArgumentException("Min amount > Max amount.");
    }

    public long getMontantMax() {
        return montantMax;
    }

    public long getMontantMin() {
        return montantMin;
    }
    
}
