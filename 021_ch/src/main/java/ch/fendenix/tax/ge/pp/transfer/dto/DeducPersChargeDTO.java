/*
 * Immutable Lombok value object that carries the results of a dependants deduction: scale codes,
 * charge counts and several long deduction amounts for ICC and IFD, plus full and half deduction
 * counts.
 */
package ch.fendenix.tax.ge.pp.transfer.dto;

import lombok.Value;

@Value
public class DeducPersChargeDTO {
    private final String baremeICC;
    private final String baremeIFD;
    private final double chargeICC;
    private final double chargeIFD;
    private final long ded6125CFICC;
    private final long dedPlafondAssuranceVie5215ICC;
    private final long dedSocialeFortune5150ICC;
    private final long ded6120IFD;
    private final long dedPlafondAssuranceVie5200IFD;
    private final long reducPourBaremeParental;
    private final long nombreDeductionEntiere;
    private final long nombreDemiDeduction;

    /**
     * The parameters are positional, and seven consecutive long parameters share the same type, so
     * swapping two at a call site compiles silently. Capitalised parameter names map one-to-one
     * onto the lowerCamel fields.
     */
    public DeducPersChargeDTO(String BaremeICC,
                              String BaremeIFD,
                              Double ChargeICC,
                              Double ChargeIFD,
                              long Ded6125CFICC,
                              long DedPlafondAssuranceVie5215ICC,
                              long DedSocialeFortune5150ICC,
                              long Ded6120IFD,
                              long DedPlafondAssuranceVie5200IFD,
                              long ReducPourBaremeParental,
                              long NombreDeductionEntiere,
                              long NombreDemiDeduction) {
        this.baremeICC = BaremeICC;
        this.baremeIFD = BaremeIFD;
        // ChargeICC and ChargeIFD are boxed Double parameters stored into primitive double fields,
        // so passing null for either one throws NullPointerException on unboxing.
        this.chargeICC = ChargeICC;
        this.chargeIFD = ChargeIFD;
        this.ded6125CFICC = Ded6125CFICC;
        this.dedPlafondAssuranceVie5215ICC = DedPlafondAssuranceVie5215ICC;
        this.dedSocialeFortune5150ICC = DedSocialeFortune5150ICC;
        this.ded6120IFD = Ded6120IFD;
        this.dedPlafondAssuranceVie5200IFD = DedPlafondAssuranceVie5200IFD;
        this.reducPourBaremeParental = ReducPourBaremeParental;
        this.nombreDeductionEntiere = NombreDeductionEntiere;
        this.nombreDemiDeduction = NombreDemiDeduction;
    }
}
