/*
 * Works out, for one child, the deduction level and whether the child counts for the parental
 * tariff, from nine values read off the engine stack, and pushes the answer as a three-entry map.
 * evaluate reads the inputs in a fixed order and hands them to determineCharge. determineCharge
 * walks a decision tree: it branches first on the age designation, then on the household code
 * menageAutreParent, and then on parental authority and pensions. The chosen DeductionEnfantDTO is
 * turned into a map by dump. The three Get* items each read back one entry of such a map, matched
 * through the shared key constants.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CFDeductionEnfant implements CalcItem {
    /**
     * Codes compared against the autoriteParentale value read from the stack. In the MINEUR
     * branch, any other code ends in a failed assert or RIEN_ADMIS.
     */
    public static final int AUTORITE_PARENTALE_OUI = 1;
    public static final int AUTORITE_PARENTALE_NON = 2;
    public static final int AUTORITE_PARENTALE_PARTAGEE = 3;

    /**
     * Codes for menageAutreParent. For a minor, an unknown code falls to the default branch. For
     * an adult, any code other than MENAGE_MARITAL or MENAGE_CONCUBIN is handled like MENAGE_SEUL.
     */
    public static final int MENAGE_MARITAL = 1;
    public static final int MENAGE_CONCUBIN = 2;
    public static final int MENAGE_SEUL = 3;

    /**
     * Values stored in the charge and instructionAuDehors fields of the result map.
     */
    public static final int DEDUCTION_ENTIERE = 1;
    public static final int DEMIE_DEDUCTION = 2;
    public static final int AUCUNE_DEDUCTION = 3;

    /**
     * Income limit for admetCharge, inclusive: 11800 still admits the charge, 11801 does not.
     */
    public static final long REVENU_DETERMINANT_MAX = 11_800L;

    /**
     * Immutable triple of charge code, tariff flag and instructionAuDehors code. It is carried
     * between items as a Map through dump and load.
     */
    public static class DeductionEnfantDTO implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Map keys written by dump and read both by load and by the Get* items, so renaming one
         * breaks the others.
         */
        static final String CHARGE = "charge";

        static final String BAREME_PARENTAL = "baremeParental";

        static final String INSTRUCTION_AU_DEHORS = "instructionAuDehors";

        final int charge;

        final boolean baremeParental;

        final int instructionAuDehors;


        /**
         * All-zero default used by load for a null map; zero matches none of the deduction codes.
         */
        DeductionEnfantDTO() {
            this(0, false, 0);
        }

        public DeductionEnfantDTO(int charge, boolean baremeParental, int instructionAuDehors) {
            this.charge = charge;
            this.baremeParental = baremeParental;
            this.instructionAuDehors = instructionAuDehors;
        }

        /**
         * With admetCharge true this gives (DEDUCTION_ENTIERE, true, DEDUCTION_ENTIERE); with
         * false it gives (AUCUNE_DEDUCTION, false, DEDUCTION_ENTIERE). instructionAuDehors is full
         * in both cases.
         */
        static DeductionEnfantDTO deductionEntiere(boolean admetCharge) {
            return new DeductionEnfantDTO(admetCharge ? DEDUCTION_ENTIERE : AUCUNE_DEDUCTION, admetCharge, DEDUCTION_ENTIERE);
        }

        /**
         * Values are boxed as Integer and Boolean; these are the objects the Get* items push.
         */
        Map<String, Object> dump() {
            Map<String, Object> dto = new HashMap<>(3);
            dto.put(CHARGE, charge);
            dto.put(BAREME_PARENTAL, baremeParental);
            dto.put(INSTRUCTION_AU_DEHORS, instructionAuDehors);
            return dto;
        }

        /**
         * A missing key becomes 0 or false. A value of another boxed type, such as a Long under
         * CHARGE, makes the cast throw ClassCastException.
         */
        static DeductionEnfantDTO load(Map<String, Object> data) {
            if (data == null) {
                return new DeductionEnfantDTO();
            }
            Object charge = data.get(CHARGE);
            Object baremeParental = data.get(BAREME_PARENTAL);
            Object instructionAuDehors = data.get(INSTRUCTION_AU_DEHORS);

            return new DeductionEnfantDTO(
                    charge != null ? (int) charge : 0,
                    baremeParental != null ? (boolean) baremeParental : false,
                    instructionAuDehors != null ? (int) instructionAuDehors : 0);
        }
    }

    /**
     * Takes a Map from the stack through StackUtil.get with a null default and pushes its CHARGE
     * entry, or null when there is no map. GetBaremeParental and GetInstructionAuDehors below do
     * the same for their own keys.
     */
    public static class GetDeductionEnfant implements CalcItem {
        @Override
        public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
            Map dto = StackUtil.get(stack, Map.class, null);
            stack.push(dto != null ? dto.get(DeductionEnfantDTO.CHARGE) : null);
        }
    }

    public static class GetBaremeParental implements CalcItem {
        @Override
        public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
            Map dto = StackUtil.get(stack, Map.class, null);
            stack.push(dto != null ? dto.get(DeductionEnfantDTO.BAREME_PARENTAL) : null);
        }
    }

    public static class GetInstructionAuDehors implements CalcItem {
        @Override
        public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
            Map dto = StackUtil.get(stack, Map.class, null);
            stack.push(dto != null ? dto.get(DeductionEnfantDTO.INSTRUCTION_AU_DEHORS) : null);
        }
    }

    /**
     * One shared "nothing granted" result; its fields are final, so returning the same instance
     * from many branches cannot alter it.
     */
    private static final DeductionEnfantDTO RIEN_ADMIS = new DeductionEnfantDTO(AUCUNE_DEDUCTION, false, AUCUNE_DEDUCTION);


    @Override
    public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
        // Values are read in this order, so the formula feeding this item must supply them so that
        // revenuDeterminantTotal comes first and revenuInfAutreParent last.
        long revenuDeterminantTotal = StackUtil.getLong(stack);
        boolean gardeAlternee = StackUtil.getBoolean(stack);
        boolean menageCommunEnfant = StackUtil.getBoolean(stack);
        int menageAutreParent = StackUtil.getInteger(stack);
        int autoriteParentale = StackUtil.getInteger(stack);
        // A null or unknown age code gives a null Designation, which determineCharge turns into
        // RIEN_ADMIS.
        CFDesignationAge.Designation age = CFDesignationAge.Designation.forCode(StackUtil.getInteger(stack));
        long pensionAlimRecue = StackUtil.getLong(stack);
        long pensionAlimVersee = StackUtil.getLong(stack);
        boolean revenuInfAutreParent = StackUtil.getBoolean(stack);

        stack.push(determineCharge(revenuDeterminantTotal, gardeAlternee, menageCommunEnfant,
                menageAutreParent, autoriteParentale, age, pensionAlimRecue, pensionAlimVersee, revenuInfAutreParent).dump());
    }

    private DeductionEnfantDTO determineCharge(long revenuDeterminantTotal, boolean gardeAlternee, boolean menageCommunEnfant, int menageAutreParent,
                                               int autoriteParentale, CFDesignationAge.Designation age, long pensionAlimRecue, long pensionAlimVersee,
                                               boolean revenuInfAutreParent) {
        if (age == null) {
            return RIEN_ADMIS;
        }
        // Many branches below use admetCharge only to pick between a full charge and
        // AUCUNE_DEDUCTION.
        boolean admetCharge = revenuDeterminantTotal <= REVENU_DETERMINANT_MAX;
        switch (age) {
            case MINEUR:
                switch (menageAutreParent) {
                    case MENAGE_MARITAL:
                        // Marital household: full deduction, whatever the authority and pensions.
                        return DeductionEnfantDTO.deductionEntiere(admetCharge);
                    case MENAGE_CONCUBIN:
                        // Concubinage: paying a pension excludes the deduction before authority is
                        // looked at.
                        if (pensionAlimVersee > 0) {
                            return RIEN_ADMIS;
                        }
                        // Example: PARTAGEE with no pension received gives (DEMIE_DEDUCTION,
                        // revenuInfAutreParent, DEMIE_DEDUCTION). Any positive pension received,
                        // whatever the authority, reaches the last branch and gives
                        // (DEDUCTION_ENTIERE, true, DEMIE_DEDUCTION). Neither of these two results
                        // reads admetCharge.
                        if (autoriteParentale == AUTORITE_PARENTALE_OUI && pensionAlimRecue <= 0) {
                            return DeductionEnfantDTO.deductionEntiere(admetCharge);
                        } else if (autoriteParentale == AUTORITE_PARENTALE_NON && pensionAlimRecue <= 0) {
                            return RIEN_ADMIS;
                        } else if (autoriteParentale == AUTORITE_PARENTALE_PARTAGEE && pensionAlimRecue <= 0) {
                            return new DeductionEnfantDTO(DEMIE_DEDUCTION, revenuInfAutreParent, DEMIE_DEDUCTION);
                        } else {
                            return new DeductionEnfantDTO(DEDUCTION_ENTIERE, true, DEMIE_DEDUCTION);
                        }
                    case MENAGE_SEUL:
                        // Living alone with sole or no authority: the only test is whether the
                        // child shares the household.
                        switch (autoriteParentale) {
                            case AUTORITE_PARENTALE_OUI, AUTORITE_PARENTALE_NON: {
                                return menageCommunEnfant
                                        ? DeductionEnfantDTO.deductionEntiere(admetCharge) : RIEN_ADMIS;
                            }
                            case AUTORITE_PARENTALE_PARTAGEE: {
                                if (menageCommunEnfant) {
                                    if (pensionAlimVersee > 0) {
                                        return RIEN_ADMIS;
                                    }
                                    // Example: admetCharge true, gardeAlternee true,
                                    // revenuInfAutreParent false and no pension received give
                                    // false, so the half deduction on the return below carries no
                                    // tariff flag.
                                    boolean admetEnfantAuBareme = admetCharge && (!gardeAlternee || revenuInfAutreParent || pensionAlimRecue > 0);
                                    // With a pension received, alternating custody keeps charge at
                                    // DEDUCTION_ENTIERE even when admetCharge is false. Without
                                    // alternating custody, charge falls to AUCUNE_DEDUCTION in
                                    // that case.
                                    if (pensionAlimRecue > 0) {
                                        return gardeAlternee
                                                ? new DeductionEnfantDTO(DEDUCTION_ENTIERE, admetEnfantAuBareme, DEDUCTION_ENTIERE)
                                                : DeductionEnfantDTO.deductionEntiere(admetCharge);
                                    }
                                    return new DeductionEnfantDTO(DEMIE_DEDUCTION, admetEnfantAuBareme, DEMIE_DEDUCTION);
                                }
                                // Child outside the household: any of the flag or a pension, paid
                                // or received, rules out the deduction; otherwise a half deduction
                                // without the tariff flag.
                                return revenuInfAutreParent || pensionAlimVersee != 0 || pensionAlimRecue != 0
                                        ? RIEN_ADMIS
                                        : new DeductionEnfantDTO(DEMIE_DEDUCTION, false, DEMIE_DEDUCTION);
                            }
                            default:
                                // The assert only fires when assertions are enabled; otherwise an
                                // unknown authority yields RIEN_ADMIS.
                                assert false;
                                return RIEN_ADMIS;
                        }
                    default:
                        assert false;
                        return RIEN_ADMIS;
                }
            // Adults and those exactly 18 follow the same rules.
            case MAJEUR:
            case AGE_18:
                if (menageCommunEnfant) {
                    if (menageAutreParent == MENAGE_MARITAL) {
                        return DeductionEnfantDTO.deductionEntiere(admetCharge);
                    }
                    if (menageAutreParent == MENAGE_CONCUBIN) {
                        // Net effect: with no pensions, RIEN_ADMIS if revenuInfAutreParent is set,
                        // else a full deduction; any pension received gives RIEN_ADMIS; only a
                        // paid pension gives a full deduction.
                        return pensionAlimRecue <= 0 && pensionAlimVersee <= 0 && revenuInfAutreParent
                                ? RIEN_ADMIS
                                : pensionAlimRecue <= 0 && pensionAlimVersee <= 0 && !revenuInfAutreParent
                                ? DeductionEnfantDTO.deductionEntiere(admetCharge)
                                : pensionAlimRecue > 0
                                ? RIEN_ADMIS
                                : pensionAlimVersee > 0 || revenuInfAutreParent
                                ? DeductionEnfantDTO.deductionEntiere(admetCharge)
                                : RIEN_ADMIS;
                    }
                    // A received pension gives no deduction, yet baremeParental still follows
                    // admetCharge.
                    return pensionAlimRecue > 0
                            ? new DeductionEnfantDTO(AUCUNE_DEDUCTION, admetCharge, AUCUNE_DEDUCTION)
                            : DeductionEnfantDTO.deductionEntiere(admetCharge);
                } else {
                    // Child outside the household: a marital household or a paid pension grants a
                    // charge, depending on admetCharge, but never the tariff flag.
                    return menageAutreParent == MENAGE_MARITAL
                            ? new DeductionEnfantDTO(admetCharge ? DEDUCTION_ENTIERE : AUCUNE_DEDUCTION, false, DEDUCTION_ENTIERE)
                            : pensionAlimVersee > 0
                                ? new DeductionEnfantDTO(admetCharge ? DEDUCTION_ENTIERE : AUCUNE_DEDUCTION, false, DEDUCTION_ENTIERE)
                                : RIEN_ADMIS;
                }
            default:
                // Reached only if a new Designation constant is added without a case here.
                assert false;
                return RIEN_ADMIS;
        }
    }
}
