/*
 * Builds a histogram with equally spaced bins between two bounds, which may be given in either
 * order. It generates the inner bin edges for the parent class, then places each value by
 * arithmetic on the fixed width instead of scanning the edges.
 */
package ch.fenvolix.ste.statistics.descriptive;

public class EqualWidthBinHistogramStatistican
    extends FixedBinHistogramStatistican
{
    private final double mMin;

    private final double mBinWidth;

    public EqualWidthBinHistogramStatistican(double aMin,
        double aMax,
        int aBins)
    {
        super(makeBins(aMin, aMax, aBins));

        // the bins are built from the smaller of both bounds
        mMin = Math.min(aMin, aMax);

        double[] lUpperBounds = getUpperBounds();

        // With one bin there are no inner edges, and every value lands in that single bin.
        if (lUpperBounds.length == 1)
        {
            mBinWidth = Double.MAX_VALUE;
        }
        else
        {
            // Width is taken from the first bound and the minimum; all bins share it.
            mBinWidth = lUpperBounds[0] - mMin;
        }
    }

    protected EqualWidthBinHistogramStatistican(double[] aUpperBounds,
        long[] aBins,
        double aMin,
        double aBinWidth)
    {
        super(aUpperBounds, aBins);

        this.mMin = aMin;
        this.mBinWidth = aBinWidth;
    }

    /**
     * Produces one fewer inner edge than the bin count; the parent adds the top edge. For example,
     * the range 0 to 10 with 5 bins gives edges 2, 4, 6, 8.
     */
    private static double[] makeBins(double aMin, double aMax, int aBinCount)
    {
        int lBinCount = aBinCount;
        // A bin count below one is treated as one.
        if (lBinCount < 1)
        {
            lBinCount = 1;
        }

        double lMin;
        double lMax;

        if (aMin <= aMax)
        {
            lMin = aMin;
            lMax = aMax;
        }
        else
        {
            lMin = aMax;
            lMax = aMin;
        }

        double lDelta = (lMax - lMin) / lBinCount;

        double[] lBins = new double[lBinCount - 1];

        double lBound = lMin;
        for (int i = 0; i < lBinCount - 1; i++)
        {
            lBound += lDelta;
            lBins[i] = lBound;
        }

        return lBins;
    }

    @Override
    protected int findBin(double aValue)
    {
        // The formula ceil(offset/width)-1 matches the parent's rule that an upper edge is
        // inclusive. With width 2 starting at 0, value 4 gives 1 (the bin ending at 4) and value 5
        // gives 2. Results out of range are clamped to the first or last bin.
        return Math.min(Math.max((int) Math.ceil((aValue - mMin) / mBinWidth) - 1,
            0),
            getBinCount() - 1);
    }

    @Override
    public EqualWidthBinHistogramStatistican clone()
    {
        return new EqualWidthBinHistogramStatistican(getUpperBounds(),
            copyBinArray(),
            mMin,
            mBinWidth);
    }
}
