package ch.fenvolix.ste.statistics.descriptive;

/**
 * Adds quantile estimates on top of a histogram-based summary.
 */
public interface QuantileHistogramStatistic
    extends HistogramStatistic
{

    /**
     * <p>
     * provides an estimate for the quantile at percentage {@code aPercentage}.
     * </p>
     * 
     * @param aPercentage the percentage
     * @return the estimated quantile
     */
    double getQuantile(double aPercentage);
}
