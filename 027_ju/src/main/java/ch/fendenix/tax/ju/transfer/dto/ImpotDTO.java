/*
 * Holds three string values, all set by the constructor and replaceable through setters; no
 * parsing, validation or null handling is applied, so the figures stay in whatever text form the
 * caller supplied.
 */
package ch.fendenix.tax.ju.transfer.dto;

public class ImpotDTO {

    private String montantDeterminant;
    private String impotAnnuel;
    private String par100CHFSupp;

    public ImpotDTO(String montantDeterminant, String impotAnnuel, String par100CHFSupp) {
        this.montantDeterminant = montantDeterminant;
        this.impotAnnuel = impotAnnuel;
        this.par100CHFSupp = par100CHFSupp;
    }

    public String getMontantDeterminant() {
        return montantDeterminant;
    }

    public void setMontantDeterminant(String montantDeterminant) {
        this.montantDeterminant = montantDeterminant;
    }

    public String getImpotAnnuel() {
        return impotAnnuel;
    }

    public void setImpotAnnuel(String impotAnnuel) {
        this.impotAnnuel = impotAnnuel;
    }

    public String getPar100CHFSupp() {
        return par100CHFSupp;
    }

    /**
     * The field is assigned by its bare name because the parameter has a different spelling and
     * does not shadow it.
     */
    public void setPar100CHFSupp(String par100chfSupp) {
        par100CHFSupp = par100chfSupp;
    }

}
