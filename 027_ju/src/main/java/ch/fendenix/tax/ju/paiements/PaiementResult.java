/*
 * Holds the result of a payments lookup as four nullable values: an account number, a coding line,
 * a reference number and a total amount. The empty constructor and the setters let JAXB, via
 * @XmlRootElement, fill an instance field by field. The four-argument constructor sets all values
 * at once. Every field starts as null until it is assigned.
 */
package ch.fendenix.tax.ju.paiements;

import javax.xml.bind.annotation.XmlRootElement;

import java.math.BigDecimal;

import org.checkerframework.checker.nullness.qual.Nullable;

@XmlRootElement
public class PaiementResult {
    private @Nullable String noCompte = null;
    private @Nullable String ligneCodage = null;
    private @Nullable String noReference = null;
    /**
     * Kept as BigDecimal so the amount keeps its exact decimal scale instead of passing through
     * floating point.
     */
    private @Nullable BigDecimal montantTotal = null;

    public PaiementResult() {
    }

    public PaiementResult(
            @Nullable String noCompte,
            @Nullable String ligneCodage,
            @Nullable String noReference,
            @Nullable BigDecimal montantTotal) {
        super();
        this.noCompte = noCompte;
        this.ligneCodage = ligneCodage;
        this.noReference = noReference;
        this.montantTotal = montantTotal;
    }

    @Override
    public String toString() {
        // Every value, the amount included, is wrapped in single quotes, so a missing field shows
        // as 'null'.
        return "PaiementResult{"
                + "noCompte='" + noCompte + '\''
                + ", ligneCodage='" + ligneCodage + '\''
                + ", noReference='" + noReference + '\''
                + ", montantTotal='" + montantTotal + '\''
                + '}';
    }

    public @Nullable String getNoCompte() {
        return noCompte;
    }

    public void setNoCompte(@Nullable String noCompte) {
        this.noCompte = noCompte;
    }

    public @Nullable String getLigneCodage() {
        return ligneCodage;
    }

    public void setLigneCodage(@Nullable String ligneCodage) {
        this.ligneCodage = ligneCodage;
    }

    public @Nullable String getNoReference() {
        return noReference;
    }

    public void setNoReference(@Nullable String noReference) {
        this.noReference = noReference;
    }

    public @Nullable BigDecimal getMontantTotal() {
        return montantTotal;
    }

    public void setMontantTotal(@Nullable BigDecimal montantTotal) {
        this.montantTotal = montantTotal;
    }
}
