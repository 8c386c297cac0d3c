/*
 * Read-only view of a summary over a stream of numbers: the count, the extremes, the mean, the
 * spread and the total.
 */
package ch.fenvolix.ste.statistics.descriptive;

public interface BasicDescriptiveStatistic
{
    long getObservations();

    double getMax();

    double getMin();

    double getMean();

    double getVariance();

    double getStandardDeviation();

    double getSum();
}
