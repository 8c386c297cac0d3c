/*
 * Holds an immutable snapshot of counts and moments that are computed elsewhere. The statistician
 * and the summing utility build it, and it only hands the stored numbers back.
 */
package ch.fenvolix.ste.statistics.descriptive;

import java.io.Serializable;

final class BasicDescriptiveStatisticImpl
    implements BasicDescriptiveStatistic, Serializable
{
    
    private static final long serialVersionUID = 1L;

    private final long mCount;

    private final double mMin;

    private final double mMax;

    private final double mMean;

    private final double mVariance;
    
    private final double mSum;

    public BasicDescriptiveStatisticImpl(
        long aCount,
        double aMin,
        double aMax,
        double aMean,
        double aVariance,
        double aSum)
    {
        super();
        this.mCount = aCount;
        this.mMin = aMin;
        this.mMax = aMax;
        this.mMean = aMean;
        this.mVariance = aVariance;
        mSum = aSum;
    }

    public double getMax()
    {
        return mMax;
    }

    public double getMean()
    {
        return mMean;
    }

    public double getMin()
    {
        return mMin;
    }

    public long getObservations()
    {
        return mCount;
    }

    /**
     * Derived from the stored variance on each call rather than stored separately. A NaN variance,
     * as produced for zero observations, yields NaN here too.
     */
    public double getStandardDeviation()
    {
        return Math.sqrt(mVariance);
    }

    public double getVariance()
    {
        return mVariance;
    }
    
    public double getSum()
    {
        return mSum;
    }
    
    @Override
    public String toString()
    {
        // Only the count and the mean are printed; the other figures must be read through the
        // getters.
        return "[count=" + mCount + ", mean=" + mMean + "]";
    }
}
