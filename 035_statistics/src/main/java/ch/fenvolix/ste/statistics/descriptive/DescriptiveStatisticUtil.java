/*
 * Merges several summaries into one. It rebuilds each input's sum of squares from its mean and
 * variance, adds up the raw totals, and recomputes the mean and variance from those totals.
 */
package ch.fenvolix.ste.statistics.descriptive;

public final class DescriptiveStatisticUtil
{
    public static final BasicDescriptiveStatistic sum(
        BasicDescriptiveStatistic... aStats)
    {

        if (aStats.length == 0)
        {
            throw new IllegalArgumentException("takes at least one argument");
        }

        if (aStats.length < 2)
        {
            // A single input is returned as the same object, not rebuilt.
            return aStats[0];
        }

        long observations = 0;
        double sum = 0;
        double sumSquare = 0;
        double min = aStats[0].getMin();
        double max = aStats[0].getMax();

        for (BasicDescriptiveStatistic stat : aStats)
        {
            observations += stat.getObservations();
            sum += stat.getSum();
            sumSquare += getSumSquare(stat);

            double smin = stat.getMin();
            // A NaN start, as from an input with no observations, is replaced by the next real
            // extreme. A later NaN never displaces a number, because comparisons with NaN are
            // false.
            if (smin < min || Double.isNaN(min))
            {
                min = smin;
            }

            double smax = stat.getMax();
            if (smax > max || Double.isNaN(max))
            {
                max = smax;
            }
        }

        double mean = sum / observations;
        // For example, merging {1,2,3} with {5} gives n 4, sum 11, squares 14+25=39, mean 2.75 and
        // variance 9.75-7.5625=2.1875.
        double variance = (sumSquare / observations) - (mean * mean);

        return new BasicDescriptiveStatisticImpl(observations,
            min,
            max,
            mean,
            variance,
            sum);
    }

    private static double getSumSquare(BasicDescriptiveStatistic aStat)
    {
        double mean = aStat.getMean();
        // Inverts the variance formula as (variance + mean²) × n, so {1,2,3} gives (0.667+4)×3 =
        // 14. An empty input contributes 0 instead of NaN.
        return aStat.getObservations() == 0 ? 0 : (aStat.getVariance() + (mean * mean)) * aStat.getObservations();
    }

    private DescriptiveStatisticUtil()
    {
        super();
    }
}
