/*
 * Counts how many values fall into each bin of a fixed set, where the bins are defined by sorted
 * upper bounds, and exposes the counts as a histogram. Counting and copying the counts lock the
 * instance. The bounds never change after construction, so bin lookup runs outside the lock.
 * Subclasses can change placement by overriding findBin, and snapshots go through copyBinArray.
 */
package ch.fenvolix.ste.statistics.descriptive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FixedBinHistogramStatistican
    implements UnivariateProcessor
{
    private final int mBinCount;

    /**
     * Sorted upper edges, one per bin. The last edge is Double.MAX_VALUE, so every finite value
     * has a bin.
     */
    private final double[] mUpperBounds;

    private final long[] mBins;

    public FixedBinHistogramStatistican(double[] aBounds)
    {
        mBinCount = aBounds.length + 1;
        mBins = new long[mBinCount];

        // Holds the given bounds plus a top bound; sorting makes the caller's order irrelevant.
        mUpperBounds = new double[mBinCount];
        System.arraycopy(aBounds, 0, mUpperBounds, 0, aBounds.length);
        mUpperBounds[mBinCount - 1] = Double.MAX_VALUE;

        Arrays.sort(mUpperBounds);
    }

    protected FixedBinHistogramStatistican(double[] aUpperBounds,
        long[] aBins)
    {
        super();
        this.mBinCount = aBins.length;
        this.mUpperBounds = aUpperBounds;
        this.mBins = aBins;
    }

    public void processValue(double aValue)
    {

        int lBin = findBin(aValue);
        
        synchronized (this)
        {
            mBins[lBin]++;
        }
    }

    protected List<Histogram.Bin> getBins()
    {
        long[] lValues = copyBinArray();

        List<Histogram.Bin> lBins = new ArrayList<Histogram.Bin>(mBinCount);
        // The first bin starts at -Double.MAX_VALUE, and each later bin starts at the previous
        // bin's upper edge.
        double lMin = -Double.MAX_VALUE;
        double lMax;
        for (int i = 0; i < mBinCount; i++)
        {
            lMax = mUpperBounds[i];
            Histogram.Bin lBin = new Histogram.Bin(lMin, lMax, lValues[i]);
            lMin = lMax;
            lBins.add(lBin);
        }

        return lBins;
    }

    /**
     * Copied under the lock, so the returned counts form one consistent snapshot.
     */
    protected long[] copyBinArray()
    {
        long[] lValues = new long[mBinCount];
        
        synchronized (this)
        {
            System.arraycopy(mBins, 0, lValues, 0, mBinCount);
        }
        return lValues;
    }

    protected int getBinCount()
    {
        return mBinCount;
    }

    protected double[] getUpperBounds()
    {
        // Returns the internal array itself, not a copy.
        return mUpperBounds;
    }

    /**
     * A linear scan for the first edge at or above the value, so a value equal to an edge lands in
     * the lower bin.
     */
    protected int findBin(double aValue)
    {
        for (int i = 0; i < mUpperBounds.length; i++)
        {
            if (aValue <= mUpperBounds[i])
            {
                return i;
            }
        }

        // Reached only by values that no edge admits, such as NaN or positive infinity, which are
        // counted in the last bin.
        return mBinCount - 1;
    }

    public Histogram getHistogram()
    {
        return new HistogramImpl(getBins());
    }

    /**
     * A fixed list of bins built from one snapshot; its totals are recomputed on each call.
     */
    public class HistogramImpl
        implements Histogram
    {
        private final List<Bin> mData;

        public HistogramImpl(List<Bin> aData)
        {
            super();

            this.mData = aData;
        }

        public int getBinCount()
        {
            return mData.size();
        }

        public List<Bin> getBins()
        {
            return mData;
        }

        public long getMaxObservations()
        {
            long max = 0;

            for (Bin bin : mData)
            {
                if (max < bin.getObservationCount())
                {
                    max = bin.getObservationCount();
                }
            }

            return max;
        }

        public long getObservations()
        {
            long count = 0;

            for (Bin bin : mData)
            {
                count += bin.getObservationCount();
            }

            return count;
        }
    }

    @Override
    public FixedBinHistogramStatistican clone()
    {
        // The clone shares the bounds array but gets its own copy of the counts.
        return new FixedBinHistogramStatistican(mUpperBounds, copyBinArray());
    }
}
