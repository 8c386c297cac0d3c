/*
 * Keeps one commune's multiplier and three percentages as primitives, which the constructor parses
 * from strings and passes through the public setters. The fields are public as well, so other code
 * may write them directly without going through the setters.
 */
package ch.fendenix.tax.ju.transfer.dto;

public class ImpotsCommunauxModelItem {

    public long idCommune = 0;

    public double quotite = 0.0;

    public double pourcentImpotCatholique = 0.0;

    public double pourcentImpotReforme = 0.0;

    public double pourcentTaxeImmobiliere = 0.0;

    /**
     * Double.valueOf ignores the locale, so "1.85" parses to 1.85 but "1,85" throws
     * NumberFormatException, and a null string throws too. A null idCommune fails with
     * NullPointerException when it is unboxed for setIdCommune.
     */
    public ImpotsCommunauxModelItem(
        Long idCommune,
        String quotite,
        String pourcentImpotCatholique,
        String pourcentImpotReforme,
        String pourcentTaxeImmobiliere
    ) {
        this.setIdCommune(idCommune);
        this.setQuotite(Double.valueOf(quotite));
        this.setPourcentImpotCatholique(Double.valueOf(pourcentImpotCatholique));
        this.setPourcentImpotReforme(Double.valueOf(pourcentImpotReforme));
        this.setTaxeImmobiliere(Double.valueOf(pourcentTaxeImmobiliere));
    }

    public long getIdCommune() {
        return idCommune;
    }

    public void setIdCommune(long idCommune) {
        this.idCommune = idCommune;
    }

    public double getPourcentImpotCatholique() {
        return pourcentImpotCatholique;
    }

    public void setPourcentImpotCatholique(double pourcentImpotCatholique) {
        this.pourcentImpotCatholique = pourcentImpotCatholique;
    }

    public double getPourcentImpotReforme() {
        return pourcentImpotReforme;
    }

    public void setPourcentImpotReforme(double pourcentImpotReforme) {
        this.pourcentImpotReforme = pourcentImpotReforme;
    }

    public double getQuotite() {
        return quotite;
    }

    public void setQuotite(double quotite) {
        this.quotite = quotite;
    }

    /**
     * Reads pourcentTaxeImmobiliere; this getter and its setter drop the "pourcent" prefix from
     * the field name.
     */
    public double getTaxeImmobiliere() {
        return pourcentTaxeImmobiliere;
    }

    public void setTaxeImmobiliere(double pourcentTaxeImmobiliereCommune) {
        this.pourcentTaxeImmobiliere = pourcentTaxeImmobiliereCommune;
    }
}
