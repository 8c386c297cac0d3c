/*
 * Feeds each value to both a running summary and a histogram, then combines their snapshots into
 * one result. That result answers the summary getters by delegation and adds the histogram. The
 * histogram has equal widths when built from a range and a bin count, and uses the given bounds
 * otherwise.
 */
package ch.fenvolix.ste.statistics.descriptive;

public class HistogramDescriptiveStatistican
    implements UnivariateProcessor
{
    private final BasicDescriptiveStatistician mBasic;

    private final FixedBinHistogramStatistican mHistogram;

    public HistogramDescriptiveStatistican(double aMin,
        double aMax,
        int aBinCount)
    {
        mBasic = new BasicDescriptiveStatistician();
        mHistogram = new EqualWidthBinHistogramStatistican(aMin,
            aMax,
            aBinCount);
    }

    public HistogramDescriptiveStatistican(double[] aBinUpperBounds)
    {
        mBasic = new BasicDescriptiveStatistician();
        mHistogram = new FixedBinHistogramStatistican(aBinUpperBounds);
    }

    private HistogramDescriptiveStatistican(BasicDescriptiveStatistician aBasic,
        FixedBinHistogramStatistican aHistogram)
    {
        this.mBasic = aBasic;
        this.mHistogram = aHistogram;
    }

    /**
     * Each part is snapshotted under its own lock, so a value processed at the same moment may be
     * counted in one part and not yet in the other.
     */
    public HistogramStatistic getStatistic()
    {
        return new ComposedHistorgramStatistic(mBasic.getStatistic(),
            mHistogram.getHistogram());
    }

    public void processValue(double aValue)
    {
        // The two parts are updated one after the other, with no lock spanning both.
        mBasic.processValue(aValue);
        mHistogram.processValue(aValue);
    }

    /**
     * Holds two fixed snapshots, so values processed later do not change it.
     */
    private class ComposedHistorgramStatistic
        implements HistogramStatistic
    {
        private final BasicDescriptiveStatistic mStatistic;

        private final Histogram mHistogram;

        public ComposedHistorgramStatistic(BasicDescriptiveStatistic aStatistic,
            Histogram aHistogram)
        {
            super();

            this.mStatistic = aStatistic;
            this.mHistogram = aHistogram;
        }

        public Histogram getHistogram()
        {
            return mHistogram;
        }

        public double getMax()
        {
            return mStatistic.getMax();
        }

        public double getMean()
        {
            return mStatistic.getMean();
        }

        public double getMin()
        {
            return mStatistic.getMin();
        }

        public long getObservations()
        {
            return mStatistic.getObservations();
        }

        public double getStandardDeviation()
        {
            return mStatistic.getStandardDeviation();
        }

        public double getVariance()
        {
            return mStatistic.getVariance();
        }

        public double getSum()
        {
            return mStatistic.getSum();
        }

        @Override
        public String toString()
        {
            // Prints only the summary's count and mean, not the histogram.
            return mStatistic.toString();
        }
    }

    @Override
    public HistogramDescriptiveStatistican clone()
    {
        // Both parts are cloned, so the copy and the original accumulate independently from then
        // on.
        return new HistogramDescriptiveStatistican(mBasic.clone(), mHistogram.clone());
    }
}
