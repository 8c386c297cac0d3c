/*
 * Computes the deduction figures for a dependent described by an AutrePersonneAChargeDTO and
 * returns them in a DeducPersChargeDTO. The public method builds two factors. The ICC factor is
 * the product of a factor derived from revenue and fortune and a share factor derived from the
 * person's situation. The IFD factor is separate. Each private helper reads the DTO and one of
 * these factors to pick a bareme label or to scale or gate a fixed amount. The helpers keep no
 * state, so the only ordering need is that chargeICC exists before the ICC bareme and ICC amounts
 * use it.
 */
package ch.fendenix.tax.ge.pp.transfer.logic;

import ch.fendenix.tax.ge.pp.transfer.dto.AutrePersonneAChargeDTO;
import ch.fendenix.tax.ge.pp.transfer.dto.DeducPersChargeDTO;
import ch.fendenix.tax.ge.pp.transfer.utils.DeductionPersChargeUtils;
import ch.fendenix.tax.ge.pp.transfer.utils.PersonneAChargeEnums;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DeductionAutrePersonneAChargeUtils {

    /**
     * Diese Utils Klasse berechnet das Deduktion-DTO fuer die Personne A Charge
     *
     * @param autrePersChargeDTO autrePersChargeDTO
     * @return deducPersChargeDTO
     */

    public static DeducPersChargeDTO calculateDeductionForAutrePersACharge(AutrePersonneAChargeDTO autrePersChargeDTO) {
        String baremeIFD = determineBaremeIFD(autrePersChargeDTO);
        double chargeICC1 = DeductionPersChargeUtils
            .determineChargeICC1RevenuFortune(autrePersChargeDTO.getRevenu(), autrePersChargeDTO.getFortune());
        // The share factor is evaluated only when the revenue/fortune factor is positive.
        // Otherwise chargeICC2 is 0.0, so chargeICC is zero, the ICC bareme becomes "Sans
        // splitting" and the ICC amounts computed below are zero.
        double chargeICC2 = (chargeICC1 > 0.0 ? determineChargeICC(autrePersChargeDTO) : 0.0);
        double chargeICC = chargeICC1 * chargeICC2;
        String baremeICC = determineBaremeICC(autrePersChargeDTO, chargeICC);
        double chargeIFD = determineChargeIFD(autrePersChargeDTO);
        long ded6125CFICC = determineDed6125CFICC(autrePersChargeDTO, chargeICC);
        long ded5215ICC = compute5215ICC(chargeICC);
        long ded5150ICC = compute5150ICC(chargeICC);
        long ded6120IFD = compute6120IFD(chargeIFD);
        long ded5200IFD = compute5200IFD(chargeIFD);
        long reducPourBaremeParental = computeReducPourBaremeParentalIFD(autrePersChargeDTO, chargeIFD);
        long nombreDeductionEntiere = DeductionPersChargeUtils.calculalteDeductionEntiere(chargeICC);
        long nombreDemiDeduction = DeductionPersChargeUtils.calculalteDeductionDemi(chargeICC);

        return new DeducPersChargeDTO(baremeICC,
            baremeIFD,
            chargeICC,
            chargeIFD,
            ded6125CFICC,
            ded5215ICC,
            ded5150ICC,
            ded6120IFD,
            ded5200IFD,
            reducPourBaremeParental,
            nombreDeductionEntiere,
            nombreDemiDeduction);
    }

    @SuppressWarnings("PMD.AvoidDeeplyNestedIfStmts")
    private static String determineBaremeICC(AutrePersonneAChargeDTO autrePersChargeDTO, double chargeICC2) {

        // Rules are checked in order and the first match wins. "Splitting" is returned only when
        // no exclusion applies, isVisAvec holds and the factor passed in (the caller's chargeICC,
        // despite the parameter name) is positive.
        if (autrePersChargeDTO.isMineur() && !autrePersChargeDTO.isResponsabilite()) {
            return "Sans splitting";
        }

        if (autrePersChargeDTO.isMajeur()
            && autrePersChargeDTO.getStatut() == PersonneAChargeEnums.Statut.OTHER_STATUT) {
            return "Sans splitting";
        }
        if (autrePersChargeDTO.getDegreDeParente() == PersonneAChargeEnums.DegreeDeParente.OTHER_DEGREE_DE_PARENTE) {
            return "Sans splitting";
        }

        if (autrePersChargeDTO.isVisAvec()) {
            return chargeICC2 > 0.0 ? "Splitting" : "Sans splitting";
        } else {
            // !visAvec
            return "Sans splitting";
        }
    }

    /**
     * "Marié" is returned only when isVisAvec holds and the person is not a minor without
     * isResponsabilite. Every other case gives "Célibataire".
     */
    private static String determineBaremeIFD(AutrePersonneAChargeDTO autrePersChargeDTO) {
        if (autrePersChargeDTO.isMineur() && !autrePersChargeDTO.isResponsabilite()) {
            return "Célibataire";
        } else if (autrePersChargeDTO.isVisAvec()) {
            return "Marié";
        } else {
            // !visAvec
            return "Célibataire";
        }
    }

    /**
     * With n other supporters the share is 1/(1+n), rounded to two decimals: n=1 gives 0.5, and
     * n=2 gives 0.333… rounded to 0.33. With n of zero or less the full-charge value is used.
     */
    private static double determineChargeICC(AutrePersonneAChargeDTO autrePersChargeDTO) {
        if (autrePersChargeDTO.isMineur() && !autrePersChargeDTO.isResponsabilite()) {
            return PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
        }

        if (autrePersChargeDTO.getStatut() == PersonneAChargeEnums.Statut.OTHER_STATUT) {
            return PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
        }
        if (autrePersChargeDTO.getDegreDeParente() == PersonneAChargeEnums.DegreeDeParente.OTHER_DEGREE_DE_PARENTE) {
            return PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
        }
        // the charge is shared with the other persons who also support this person
        if (autrePersChargeDTO.getNbrAutrePersonnesEntretient() > 0) {
            double nbrChargeICC = (1.0 / (1 + autrePersChargeDTO.getNbrAutrePersonnesEntretient()));
            return roundToTwoDecimals(nbrChargeICC);

        } else {
            return PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue;
        }

    }

    @SuppressWarnings("PMD.AvoidDeeplyNestedIfStmts")
    private static long determineDed6125CFICC(AutrePersonneAChargeDTO autrePersChargeDTO,
        double nbrChargeICC) {
        // Example: a chargeICC of 0.5 gives round(6830.0) = 6830. When the person does not live
        // with the taxpayer, the result is capped at getPrestationVersee(), so a payment of 5000
        // yields 5000.
        if (autrePersChargeDTO.getDegreDeParente() == PersonneAChargeEnums.DegreeDeParente.OTHER_DEGREE_DE_PARENTE) {
            return 0;
        }
        if (autrePersChargeDTO.isVisAvec()) {
            return (Math.round(nbrChargeICC * 13660));
        } else if (!autrePersChargeDTO.isVisAvec()) {
            long deduc6125ICC = (Math.round(nbrChargeICC * 13660));
            return deduc6125ICC > autrePersChargeDTO.getPrestationVersee()
                ? autrePersChargeDTO.getPrestationVersee()
                : deduc6125ICC;
        }
        return 0;
    }

    /**
     * Unlike the ICC factor, this ignores revenue, fortune and other supporters. It is full charge
     * when the person lives with the taxpayer or when the payment reaches 6800; a payment of 6799
     * gives no charge.
     */
    private static double determineChargeIFD(AutrePersonneAChargeDTO autrePersChargeDTO) {
        if (autrePersChargeDTO.isMineur() && !autrePersChargeDTO.isResponsabilite()) {
            return PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
        }
        if (autrePersChargeDTO.isVisAvec()) {
            return PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue;
        }
        if (autrePersChargeDTO.getPrestationVersee() >= 6800) {
            return PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue;
        }
        return PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
    }

    private static double roundToTwoDecimals(double value) {
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Both ICC amounts are flat: the full 959 or 43816 whenever chargeICC is positive, however
     * small the share. A share of 0.33 still gives 959.
     */
    private static long compute5215ICC(double chargeICC) {
        final long deduc5215ICC = 959;
        return (chargeICC <= 0.0) ? 0 : deduc5215ICC;
    }

    private static long compute5150ICC(double chargeICC) {
        final long deduc5150ICC = 43816;
        return (chargeICC <= 0.0) ? 0 : deduc5150ICC;
    }

    /**
     * Both IFD amounts scale with the factor and round to whole units; a factor of 1.0 gives 6800
     * and 700.
     */
    private static long compute6120IFD(double chargeIFD) {
        return (Math.round(chargeIFD * 6800));
    }

    private static long compute5200IFD(double chargeIFD) {
        return (Math.round(chargeIFD * 700));
    }

    /**
     * The 263 reduction is all-or-nothing: it is granted only with a positive IFD factor and
     * isVisAvec.
     */
    private static long computeReducPourBaremeParentalIFD(AutrePersonneAChargeDTO autrePersChargeDTO,
        double chargeIFD) {
        final long deduc5200IFD_15 = 263;
        return chargeIFD > 0.0 && autrePersChargeDTO.isVisAvec() ? deduc5200IFD_15 : 0;
    }

}
