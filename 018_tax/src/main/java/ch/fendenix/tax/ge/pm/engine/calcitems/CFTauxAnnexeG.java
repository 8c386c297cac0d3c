package ch.fendenix.tax.ge.pm.engine.calcitems;

import ch.fendenix.tax.common.engine.CalcItem;
import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.util.FastStack;
import ch.fendenix.tax.common.engine.util.StackUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Map;

/**
 * Calc-item which takes a config key and 4 day counts (this year, the 2 previous years and the whole business year)
 * and computes the 'Taux annexe G' weighted by the number of days in each year.
 * <p>
 * If the number of days of the business year is zero there is nothing to weight. So the calc-item returns a
 * value of zero in this case.
 *
 */
public class CFTauxAnnexeG implements CalcItem {
    private final DataResource dataResource;

    public CFTauxAnnexeG(DataResource dataResource) {
        this.dataResource = dataResource;
    }

    @Override
    public void evaluate(final LogicModelItem.ProtectedMap dataModel, final FastStack stack, final String dataModelKey) {
        // The config key is popped first, so it was pushed last. The business-year day count is
        // popped last.
        String configKey = StackUtil.getString(stack);
        long numberOfDaysThisYear = StackUtil.getLong(stack);
        long numberOfDaysYearMinus1 = StackUtil.getLong(stack);
        long numberOfDaysYearMinus2 = StackUtil.getLong(stack);
        long numberOfDaysBusinessYear = StackUtil.getLong(stack);

        // A zero business year would divide by zero, so 0.0 is pushed instead.
        if (0 == numberOfDaysBusinessYear) {
            stack.push(0.0);
            return;
        }

        // This gives a day-weighted average rate. Example: rates 2 and 1 over 200 and 165 days in
        // a 365-day year give (400+165)/365 ≈ 1.548.
        BigDecimal interestRate = getPonderedInterestRate("tauxAnnexeG", configKey, numberOfDaysThisYear);
        interestRate = interestRate.add(getPonderedInterestRate("tauxAnnexeGYearMinus1", configKey, numberOfDaysYearMinus1));
        interestRate = interestRate.add(getPonderedInterestRate("tauxAnnexeGYearMinus2", configKey, numberOfDaysYearMinus2));
        // DECIMAL64 bounds the quotient to 16 digits, so non-terminating divisions do not throw.
        interestRate = interestRate.divide(BigDecimal.valueOf(numberOfDaysBusinessYear), MathContext.DECIMAL64);
        stack.push(interestRate.doubleValue());
    }

    private BigDecimal getPonderedInterestRate(final String resourceName, final String configKey, final long numberOfDays) {
        Map<String, BigDecimal> resourceMap = dataResource.get(resourceName, null, null);
        // A key missing from the resource map returns null, and the multiply then throws
        // NullPointerException.
        BigDecimal interestRate = resourceMap.get(configKey);
        interestRate = interestRate.multiply(BigDecimal.valueOf(numberOfDays));
        return interestRate;
    }
}
