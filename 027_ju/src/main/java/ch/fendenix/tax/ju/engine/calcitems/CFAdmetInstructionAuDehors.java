/*
 * Pops eight operands from the engine stack, decides whether instruction au dehors is admitted and
 * pushes the answer as a Boolean. evaluate reads the operands in the class-comment order and
 * replaces a missing start or end date with the fiscal year bounds. It then calls
 * admetInstructionAuDehors, which applies up to three threshold checks in turn and uses
 * revenuMensuel only when no frais de pension were given.
 */
package ch.fendenix.tax.ju.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;
import ch.fendenix.tax.ju.DateUtil;
import ch.fendenix.tax.ju.JuUtil;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Determines whether the instruction au dehors is admitted, based on global expenses,
 * the annualised income and the average monthly income.
 * <p>
 * Stack order: revenu net, frais total, frais pension, bourse, date debut, date fin,
 * frais total global, frais pension global.
 */
public class CFAdmetInstructionAuDehors implements CalcItem {

    /**
     * Amounts equal to a limit pass: the global minimum rejects only below 1000, and the income
     * checks reject only above their maximum.
     */
    private static final int FRAIS_TOTAL_GLOBAL_MIN = 1000;
    private static final int REVENU_ANNUEL_MAX = 19000;
    private static final int REVENU_MENSUEL_MAX = 600;

    @Override
    public void evaluate(LogicModelItem.ProtectedMap dataModel, FastStack stack, String dataModelKey) {
        // The pops must stay in this order, since swapping two reads silently hands amounts to the
        // wrong parameters.
        long revenuNet = StackUtil.getLong(stack);
        long fraisTotal = StackUtil.getLong(stack);
        long fraisPension = StackUtil.getLong(stack);
        long bourse = StackUtil.getLong(stack);
        Date dateDebut = StackUtil.get(stack, Date.class, null);
        Date dateFin = StackUtil.get(stack, Date.class, null);
        // The calendar day is taken in the application time zone, not the JVM default.
        LocalDate startTime = dateDebut != null ? dateDebut.toInstant().atZone(DateUtil.APPLICATION_TIMEZONE).toLocalDate() : DateUtil.FISCAL_YEAR_START;
        LocalDate endTime = dateFin != null ? dateFin.toInstant().atZone(DateUtil.APPLICATION_TIMEZONE).toLocalDate() : DateUtil.FISCAL_YEAR_END;
        long fraisTotalGlobal = StackUtil.getLong(stack);
        long fraisPensionGlobal = StackUtil.getLong(stack);
        stack.push(admetInstructionAuDehors(revenuNet, fraisTotal, fraisPension, bourse, startTime, endTime, fraisTotalGlobal, fraisPensionGlobal));
    }

    private boolean admetInstructionAuDehors(long revenuNet, long fraisTotal, long fraisPension, long bourse, LocalDate startDate, LocalDate endDate, long fraisTotalGlobal, long fraisPensionGlobal) {
        // Rejects only when global pension costs are zero or negative and global total costs stay
        // below 1000; for example 0 and 999 fails, while 0 and 1000 continues.
        if (fraisPensionGlobal <= 0 && fraisTotalGlobal < FRAIS_TOTAL_GLOBAL_MIN) {
            return false;
        }
        // The bourse is added after annualising, so it counts at full value whatever the period
        // length.
        long revenuAnnuel = DateUtil.annualise(revenuNet, startDate, endDate) + bourse;

        if (revenuAnnuel > REVENU_ANNUEL_MAX) {
            return false;
        }

        // Without frais de pension, the average monthly income is checked too
        if (fraisPension <= 0) {
            // Costs can lower net income only down to zero; for example revenu 5000, frais 6000
            // and bourse 800 give 800.
            long revenuDeterminant = Math.max(revenuNet - fraisTotal, 0) + bourse;
            long revenuMensuel = revenuMensuel(revenuDeterminant, startDate, endDate);
            if (revenuMensuel > REVENU_MENSUEL_MAX) {
                return false;
            }
        }

        return true;
    }

    /**
     * revenu mensuel moyen
     */
    private long revenuMensuel(long revenu, LocalDate startDate, LocalDate endDate) {
        // MONTHS.between counts whole months, so 1 January to 31 December gives 11, plus 1 makes
        // 12; 7000 over 12 is 583.33, and longValue truncates it to 583, which passes.
        long nombreMois = ChronoUnit.MONTHS.between(startDate, endDate) + 1;
        return BigDecimal.valueOf(revenu).divide(BigDecimal.valueOf(nombreMois), JuUtil.MC).longValue();
    }

}
