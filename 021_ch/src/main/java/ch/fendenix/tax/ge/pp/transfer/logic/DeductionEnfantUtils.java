/*
 * Computes the deduction figures for a child described by an EnfantDTO and returns them in a
 * DeducPersChargeDTO. calculateDeductionForEnfant builds an ICC share factor (chargeICC2) and
 * multiplies it by a factor derived from the child's revenue and fortune to get chargeICC. It
 * separately derives an IFD factor from age, pension, custody and income rules. Bareme labels and
 * amounts come from these factors. The 6125 amount and the ICC bareme use the product chargeICC,
 * while the 5215 and 5150 amounts use chargeICC2 alone. Each helper is an ordered chain of tests
 * where the first matching condition decides the result.
 */
package ch.fendenix.tax.ge.pp.transfer.logic;

import ch.fendenix.tax.ge.pp.transfer.dto.DeducPersChargeDTO;
import ch.fendenix.tax.ge.pp.transfer.dto.EnfantDTO;
import ch.fendenix.tax.ge.pp.transfer.utils.DeductionPersChargeUtils;
import ch.fendenix.tax.ge.pp.transfer.utils.PersonneAChargeEnums;

public class DeductionEnfantUtils {

    /**
     * Diese Utils Klasse berechnet das Deduktion-DTO fuer die Kinder
     *
     * @param enfantDTO enfantDTO
     * @return deducPersChargeDTO
     */

    public static DeducPersChargeDTO calculateDeductionForEnfant(EnfantDTO enfantDTO) {
        double chargeICC1 = DeductionPersChargeUtils
            .determineChargeICC1RevenuFortune(enfantDTO.getRevenu(), enfantDTO.getFortune());
        // When the revenue/fortune factor is not positive, chargeICC2 is forced to 0.0. This also
        // zeroes the 5215 and 5150 amounts, even though they read chargeICC2 rather than
        // chargeICC.
        double chargeICC2 = (chargeICC1 > 0.0 ? computeChargeICC2(enfantDTO) : 0.0);
        double chargeICC = chargeICC1 * chargeICC2;

        double chargeIFD = computeChargeIFD(enfantDTO);
        String baremeICC = computeBaremeICC(enfantDTO, chargeICC);
        String baremeIFD = computeBaremeIFD(enfantDTO);
        long ded6125ICC = compute6125ICC(enfantDTO, chargeICC);
        // These two amounts are scaled by chargeICC2 alone, so a positive revenue/fortune factor
        // below one does not reduce them.
        long ded5215ICC = compute5215ICC(chargeICC2);
        long ded5150ICC = compute5150ICC(enfantDTO, chargeICC2);
        long ded6120IFD = compute6120IFD(chargeIFD);
        long ded5200IFD = compute5200IFD(chargeIFD);
        long reducPourBaremeParental = computeReducPourBaremeParentalIFD(enfantDTO, chargeIFD);
        long nombreDeductionEntiere = DeductionPersChargeUtils.calculalteDeductionEntiere(chargeICC);
        long nombreDemiDeduction = DeductionPersChargeUtils.calculalteDeductionDemi(chargeICC);

        return new DeducPersChargeDTO(baremeICC,
            baremeIFD,
            chargeICC,
            chargeIFD,
            ded6125ICC,
            ded5215ICC,
            ded5150ICC,
            ded6120IFD,
            ded5200IFD,
            reducPourBaremeParental,
            nombreDeductionEntiere,
            nombreDemiDeduction);
    }

    /**
     * A zero chargeICC or isNotVisAvec always yields "Sans splitting" before any family rule is
     * consulted. "Splitting partiel" is reached only when the child is not the couple's, no
     * pension is paid or received, no money goes abroad, isNotGardeAlternee is false and
     * isPriseLegalCharge holds.
     */
    private static String computeBaremeICC(EnfantDTO enfantDTO, double chargeICC) {

        if (chargeICC <= 0.0) {
            return "Sans splitting";
        } else if (enfantDTO.isNotVisAvec()) {
            return "Sans splitting";
        } else if (enfantDTO.getEnfantDe() == PersonneAChargeEnums.EnfantDe.COUPLE) {
            return "Splitting";
        } else if (enfantDTO.getPensionAlimentaireRecueVerse() == PersonneAChargeEnums.PensionAlimentaire.PENSION_VERSE) {
            return "Sans splitting";
        } else if (enfantDTO.getPensionAlimentaireRecueVerse() == PersonneAChargeEnums.PensionAlimentaire.PENSION_RECUE) {
            return "Splitting";
        } else if (enfantDTO.isEnvoiArgentEtranger()) {
            return "Sans splitting";
        } else if (enfantDTO.isNotGardeAlternee()) {
            return "Splitting";
        } else if (enfantDTO.isPriseLegalCharge()) {
            return "Splitting partiel";
        } else if (enfantDTO.isGardeAlternee() || enfantDTO.isParentViventEnsemble()) {
            return enfantDTO.isRevenuNetSuppAutreParent() ? "Splitting" : "Sans splitting";
        } else {
            if (enfantDTO.isRevenuBrutInfAmount()) {
                return enfantDTO.isRevenuNetSuppAutreParent() ? "Splitting" : "Sans splitting";
            } else {
                return enfantDTO.isRevenuBrutInfAmountAutreParent() ? "Splitting" : "Sans splitting";
            }
        }
    }

    @SuppressWarnings({"PMD.AvoidDeeplyNestedIfStmts", "PMD.CollapsibleIfStatements"})
    private static String computeBaremeIFD(EnfantDTO enfantDTO) {
        if (enfantDTO.isMajeur() && (enfantDTO.getProfession() == PersonneAChargeEnums.Activite.ETUDIANT_STOP
            || enfantDTO.getProfession() == PersonneAChargeEnums.Activite.EMPLOYE
            || enfantDTO.getProfession() == PersonneAChargeEnums.Activite.AUCUNE)) {
            return "Célibataire";
        }
        if (!enfantDTO.isVisAvec()) {
            return "Célibataire";
        }
        if (enfantDTO.getEnfantDe() == PersonneAChargeEnums.EnfantDe.COUPLE) {
            return "Marié";
        }
        if (enfantDTO.getPensionAlimentaireRecueVerse() == PersonneAChargeEnums.PensionAlimentaire.PENSION_VERSE) {
            return "Célibataire";
        }
        if (enfantDTO.getPensionAlimentaireRecueVerse() == PersonneAChargeEnums.PensionAlimentaire.PENSION_RECUE) {
            return "Marié";
        }
        if (enfantDTO.isEnvoiArgentEtranger()) {
            return "Célibataire";
        }
        if (enfantDTO.isNotGardeAlternee()) {
            return "Marié";
        }
        if (enfantDTO.isPriseLegalCharge()) {
            return !enfantDTO.isRevenuNetSuppAutreParent() ? "Marié" : "Célibataire";

        }
        if (enfantDTO.isGardeAlternee() || enfantDTO.isParentViventEnsemble()) {
            return enfantDTO.isRevenuNetSuppAutreParent() ? "Marié" : "Célibataire";
        } else {
            if (enfantDTO.isRevenuBrutInfAmount()) {

                return enfantDTO.isRevenuNetSuppAutreParent() ? "Marié" : "Célibataire";
            } else {

                return enfantDTO.isRevenuBrutInfAmountAutreParent() ? "Marié" : "Célibataire";
            }
        }
    }

    @SuppressWarnings("PMD.AvoidDeeplyNestedIfStmts")
    private static double computeChargeICC2(EnfantDTO enfantDTO) {
        // Age is checked before everything else: a child over 24 who is EMPLOYE or AUCUNE gets no
        // share, even as a child of the couple. At exactly 24 this rule does not apply.
        if (enfantDTO.getAge() > 24 && (enfantDTO.getProfession() == PersonneAChargeEnums.Activite.EMPLOYE
            || enfantDTO.getProfession() == PersonneAChargeEnums.Activite.AUCUNE)) {
            return PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
        }

        if (enfantDTO.getEnfantDe() == PersonneAChargeEnums.EnfantDe.COUPLE) {
            return PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue;
        }

        // When the pension is paid, a minor gets no share. An adult of exactly 18 gets a half
        // share only if getMontantPension18 is positive, and older adults always get a half share.
        if (enfantDTO.getPensionAlimentaireRecueVerse() == PersonneAChargeEnums.PensionAlimentaire.PENSION_VERSE) {
            if (enfantDTO.isMineur()) {
                return PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
            } else {
                if (enfantDTO.getAge() == 18) {
                    return enfantDTO.getMontantPension18() > 0 ? PersonneAChargeEnums.ChargeICC.DEMI_CHARGE.doubleValue : PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
                }
                return PersonneAChargeEnums.ChargeICC.DEMI_CHARGE.doubleValue;
            }
        } else if (enfantDTO.getPensionAlimentaireRecueVerse() == PersonneAChargeEnums.PensionAlimentaire.PENSION_RECUE) {
            if (enfantDTO.isMineur()) {
                return PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue;
            } else {
                return PersonneAChargeEnums.ChargeICC.DEMI_CHARGE.doubleValue;
            }
        }
        if (enfantDTO.isEnvoiArgentEtranger()) {
            return PersonneAChargeEnums.ChargeICC.DEMI_CHARGE.doubleValue;
        }
        // This is reached only when no pension is paid or received and no money is sent abroad; a
        // child not living with the taxpayer then gets nothing.
        if (enfantDTO.getPensionAlimentaireRecueVerse() == PersonneAChargeEnums.PensionAlimentaire.AUCUNE_PENSION && enfantDTO.isNotVisAvec()) {
            return PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
        }
        if (enfantDTO.isNotGardeAlternee()) {
            return PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue;
        }

        if (enfantDTO.isPriseLegalCharge()) {
            return PersonneAChargeEnums.ChargeICC.DEMI_CHARGE.doubleValue;

        }

        // isRevenuBrutInfAmount is tested before the custody flags. When it holds, the share
        // depends only on isRevenuNetSuppAutreParent (half or none), and the custody branch is
        // never reached.
        if (enfantDTO.isRevenuBrutInfAmount()) {
            return enfantDTO.isRevenuNetSuppAutreParent() ? PersonneAChargeEnums.ChargeICC.DEMI_CHARGE.doubleValue : PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
        } else if (enfantDTO.isRevenuBrutInfAmountAutreParent()) {
            return PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue;
        }

        else if (enfantDTO.isGardeAlternee() || enfantDTO.isParentViventEnsemble()) {
            return PersonneAChargeEnums.ChargeICC.DEMI_CHARGE.doubleValue;

        }

        return PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;

    }

    @SuppressWarnings({"PMD.AvoidDeeplyNestedIfStmts", "PMD.CollapsibleIfStatements"})
    private static double computeChargeIFD(EnfantDTO enfantDTO) {

        // Adult children who are ETUDIANT_STOP, EMPLOYE or AUCUNE get no IFD charge at any age.
        // The ICC rule instead requires an age over 24 and does not cover ETUDIANT_STOP.
        if (enfantDTO.isMajeur() && (enfantDTO.getProfession() == PersonneAChargeEnums.Activite.ETUDIANT_STOP
            || enfantDTO.getProfession() == PersonneAChargeEnums.Activite.EMPLOYE
            || enfantDTO.getProfession() == PersonneAChargeEnums.Activite.AUCUNE)) {
            return PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
        }

        if (enfantDTO.getEnfantDe() == PersonneAChargeEnums.EnfantDe.COUPLE) {
            return PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue;
        }

        // For a paid pension, an adult is held against a 6800 threshold: getMontantPension18 at
        // age 18, getMontantPension otherwise. An amount of 6800 gives full charge; 6799 gives
        // none.
        if (enfantDTO.getPensionAlimentaireRecueVerse() == PersonneAChargeEnums.PensionAlimentaire.PENSION_VERSE) {
            if (enfantDTO.isMineur()) {
                return PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
            } else {
                if (enfantDTO.getAge() == 18) {
                    return enfantDTO.getMontantPension18() >= 6800
                        ? PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue
                        : PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
                }
                return enfantDTO.getMontantPension() >= 6800
                    ? PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue
                    : PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;

            }
        } else if (enfantDTO.getPensionAlimentaireRecueVerse() == PersonneAChargeEnums.PensionAlimentaire.PENSION_RECUE) {
            return PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue;

        }

        // When money is sent abroad, a minor gets a half charge. An adult gets full charge only
        // when getMontantEtranger reaches 6800, and nothing otherwise.
        if (enfantDTO.isEnvoiArgentEtranger()) {
            if (enfantDTO.isMineur()) {
                return PersonneAChargeEnums.ChargeICC.DEMI_CHARGE.doubleValue;
            } else {
                return enfantDTO.getMontantEtranger() >= 6800 ? PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue : PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
            }
        }
        if (enfantDTO.getPensionAlimentaireRecueVerse() == PersonneAChargeEnums.PensionAlimentaire.AUCUNE_PENSION && enfantDTO.isNotVisAvec()) {
            return PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
        }
        if (enfantDTO.isNotGardeAlternee()) {
            return PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue;
        }

        if (enfantDTO.isPriseLegalCharge()) {
            return enfantDTO.isMineur() ? PersonneAChargeEnums.ChargeICC.DEMI_CHARGE.doubleValue : PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue;
        }

        // In the isPriseLegalCharge, income and custody branches, a minor receives a half charge
        // and an adult a full charge. As in the ICC chain, isRevenuBrutInfAmount takes precedence
        // over the custody flags.
        if (enfantDTO.isRevenuBrutInfAmount()) {
            if (enfantDTO.isRevenuNetSuppAutreParent()) {

                return enfantDTO.isMajeur() ? PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue
                    : PersonneAChargeEnums.ChargeICC.DEMI_CHARGE.doubleValue;
            } else {

                return PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue;
            }
        } else if (enfantDTO.isRevenuBrutInfAmountAutreParent()) {

            return (PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue);
        }

        else if (enfantDTO.isGardeAlternee() || enfantDTO.isParentViventEnsemble()) {
            return (enfantDTO.isMineur() ? PersonneAChargeEnums.ChargeICC.DEMI_CHARGE.doubleValue
                : PersonneAChargeEnums.ChargeICC.CHARGE_ENTIERE.doubleValue);
        }

        // sinon
        return (PersonneAChargeEnums.ChargeICC.PAS_DE_CHAGE.doubleValue);

    }

    /**
     * A positive getFraisDeGarde switches the base from 13660 to 10508. With a chargeICC of 0.5
     * the result is 5254 instead of 6830.
     */
    private static long compute6125ICC(EnfantDTO enfantDTO, double chargeICC) {
        long deduction = enfantDTO.getFraisDeGarde() > 0
            ? 10508L
            : 13660L;
        return Math.round(chargeICC * deduction);
    }

    private static long compute5215ICC(double chargeICC2) {
        return (Math.round(959.0 * chargeICC2));
    }

    /**
     * The amount is (43816 - fortune) scaled by chargeICC2. A fortune of 10000 and a factor of 0.5
     * give round(21908 - 5000) = 16908. A fortune above 43816 returns 0 early, and exactly 43816
     * also gives 0 through the formula.
     */
    private static long compute5150ICC(EnfantDTO enfantDTO, double chargeICC2) {
        if ((chargeICC2 <= 0.0) || (enfantDTO.getFortune() > 43816)) {
            return 0;
        }

        return Math.round(43816.0 * chargeICC2 - enfantDTO.getFortune() * chargeICC2);
    }

    /**
     * Both IFD amounts scale with the factor and round to whole units; a factor of 0.5 gives 3400
     * and 350.
     */
    private static long compute6120IFD(double chargeIFD) {
        return (Math.round(chargeIFD * 6800.0));
    }

    private static long compute5200IFD(double chargeIFD) {
        return (Math.round(chargeIFD * 700.0));
    }

    /**
     * The 263 reduction needs a positive IFD factor and isVisAvec. Without isParentViventEnsemble
     * and isGardeAlternee it is granted outright. Otherwise, with isRevenuNetSuppAutreParent, it
     * needs cohabiting parents or isGardeAlternee without isPriseLegalCharge. Without that income
     * flag, it needs isGardeAlternee together with isPriseLegalCharge.
     */
    private static long computeReducPourBaremeParentalIFD(EnfantDTO enfantDTO, double chargeIFD) {
        final long deduc5200IFD = 263;

        if (chargeIFD > 0.0 && enfantDTO.isVisAvec()) {
            if (!enfantDTO.isParentViventEnsemble() && !enfantDTO.isGardeAlternee()) {
                return deduc5200IFD;
            } else {
                if (enfantDTO.isRevenuNetSuppAutreParent()) {
                    if (enfantDTO.isParentViventEnsemble() || (enfantDTO.isGardeAlternee() && !enfantDTO
                        .isPriseLegalCharge())) {
                        return deduc5200IFD;
                    }
                } else if (enfantDTO.isGardeAlternee() && enfantDTO.isPriseLegalCharge()) {
                    return deduc5200IFD;
                }
            }
        }
        return 0;
    }
}
