/*
 * Keeps a running count, minimum, maximum, sum and sum of squares as values arrive one by one,
 * then turns them into an immutable summary on request. Updates and snapshots lock on the same
 * instance, so a snapshot never sees a half-applied value.
 */
package ch.fenvolix.ste.statistics.descriptive;

public class BasicDescriptiveStatistician
    implements UnivariateProcessor
{
    private long mObservations;

    /**
     * Stays NaN until the first value arrives, so an empty summary reports NaN extremes.
     */
    private double mMin = Double.NaN;

    private double mMax = Double.NaN;
    
    private double mSum;

    private double mSumOfSquared;

    public BasicDescriptiveStatistician()
    {
        super();
    }

    private BasicDescriptiveStatistician(long aObservations,
        double aMin,
        double aMax,
        double aSum,
        double aSumOfSquared)
    {
        super();
        this.mObservations = aObservations;
        this.mMin = aMin;
        this.mMax = aMax;
        this.mSum = aSum;
        this.mSumOfSquared = aSumOfSquared;
    }

    public synchronized void processValue(double aValue)
    {
        mObservations++;

        // The first value seeds both extremes, because any comparison against the NaN start would
        // be false.
        if (mObservations == 1)
        {
            mMin = mMax = aValue;
        }
        else
        {
            if (aValue < mMin)
            {
                mMin = aValue;
            }

            if (aValue > mMax)
            {
                mMax = aValue;
            }
        }
        
        mSum += aValue;

        mSumOfSquared += (aValue * aValue);
    }

    public synchronized BasicDescriptiveStatistic getStatistic()
    {
        double lMean;
        double lVariance;
        if (mObservations > 0)
        {
            lMean = mSum / mObservations;
            // Population variance, computed as the mean of squares minus the squared mean. For
            // example, values 1, 2, 3 give sum 6, squares 14, mean 2 and variance 14/3 - 4 ≈
            // 0.667.
            lVariance = (mSumOfSquared / mObservations) - (lMean * lMean);
        }
        else
        {
            lMean = Double.NaN;
            lVariance = Double.NaN;
        }

        return new BasicDescriptiveStatisticImpl(
            mObservations,
            mMin,
            mMax,
            lMean,
            lVariance,
            mSum);
    }

    @Override
    public BasicDescriptiveStatistician clone()
    {
        // Copies the raw accumulators, so the clone continues independently from the same state.
        return new BasicDescriptiveStatistician(mObservations,
            mMin,
            mMax,
            mSum,
            mSumOfSquared);
    }
}
