/*
 * Exercises the descriptive statisticians: values go in one at a time through processValue, and
 * getStatistic or getHistogram then yields count, extremes, sum, mean, population variance and
 * per-bin counts. One series runs through the histogram statistician, the fixed-bin and
 * equal-width histograms are checked on their own, and DescriptiveStatisticUtil.sum merges
 * separate statistics, including an empty one and a call with no arguments.
 */
package ch.fenvolix.ste.statistics.descriptive;

import java.util.List;

import junit.framework.TestCase;

public class DescriptiveStatisticTest
    extends TestCase
{
    public void testStatisticAndHistogramOfSeries()
    {
        // The range 0 to 10 in 5 bins gives a width of 2, and the expected counts show that 12,
        // above the range, is still counted in the last bin.
        HistogramDescriptiveStatistican lStatistican = new HistogramDescriptiveStatistican(0, 10, 5);
        double[] lValues = {1, 2, 4, 4.1, 9, 12};
        for (double lValue : lValues)
        {
            lStatistican.processValue(lValue);
        }

        HistogramStatistic lStatistic = lStatistican.getStatistic();
        assertEquals(6, lStatistic.getObservations());
        assertEquals(1d, lStatistic.getMin(), 0d);
        assertEquals(12d, lStatistic.getMax(), 0d);
        assertEquals(32.1d, lStatistic.getSum(), 1e-9);
        // 32.1 / 6 = 5.35.
        assertEquals(5.35d, lStatistic.getMean(), 1e-9);
        // population variance: sum of squares / n - mean^2
        double lVariance = (1 + 4 + 16 + 16.81 + 81 + 144) / 6d - 5.35 * 5.35;
        assertEquals(lVariance, lStatistic.getVariance(), 1e-9);
        assertEquals(Math.sqrt(lVariance), lStatistic.getStandardDeviation(), 1e-9);

        // bins (.., 2], (2, 4], (4, 6], (6, 8], (8, ..): a value on an upper bound stays in that bin
        List<Histogram.Bin> lBins = lStatistic.getHistogram().getBins();
        assertEquals(5, lBins.size());
        // Trace: 1 and 2 fall in the first bin (2 is its upper bound), 4 in the second, 4.1 in the
        // third, none in the fourth, and 9 and 12 in the last.
        long[] lExpected = {2, 1, 1, 0, 2};
        for (int i = 0; i < lExpected.length; i++)
        {
            assertEquals("bin " + i, lExpected[i], lBins.get(i).getObservationCount());
        }
        assertEquals(6, lStatistic.getHistogram().getObservations());
    }

    public void testFixedBinsTakeUnsortedBounds()
    {
        // The bounds are given as {10, 5}, yet the first bin ends at 5, so they are sorted, giving
        // bins up to 5, (5, 10] and above 10, and 5, 7 and 11 land one per bin.
        FixedBinHistogramStatistican lHistogram = new FixedBinHistogramStatistican(new double[] {10, 5});
        lHistogram.processValue(5);
        lHistogram.processValue(7);
        lHistogram.processValue(11);
        List<Histogram.Bin> lBins = lHistogram.getHistogram().getBins();
        assertEquals(5d, lBins.get(0).getUpperBound(), 0d);
        assertEquals(1, lBins.get(0).getObservationCount());
        assertEquals(1, lBins.get(1).getObservationCount());
        assertEquals(1, lBins.get(2).getObservationCount());
    }

    public void testTwoEqualWidthBins()
    {
        // bins (.., 5], (5, ..)
        EqualWidthBinHistogramStatistican lHistogram = new EqualWidthBinHistogramStatistican(0, 10, 2);
        lHistogram.processValue(3);
        lHistogram.processValue(7);
        lHistogram.processValue(9);
        List<Histogram.Bin> lBins = lHistogram.getHistogram().getBins();
        assertEquals(1, lBins.get(0).getObservationCount());
        assertEquals(2, lBins.get(1).getObservationCount());
    }

    public void testEmptyAndMergedStatistics()
    {
        BasicDescriptiveStatistician lEmpty = new BasicDescriptiveStatistician();
        // With no observations, mean and min are NaN rather than zero.
        assertTrue(Double.isNaN(lEmpty.getStatistic().getMean()));
        assertTrue(Double.isNaN(lEmpty.getStatistic().getMin()));

        BasicDescriptiveStatistician lFirst = new BasicDescriptiveStatistician();
        lFirst.processValue(1);
        lFirst.processValue(3);
        BasicDescriptiveStatistician lSecond = new BasicDescriptiveStatistician();
        lSecond.processValue(8);

        BasicDescriptiveStatistic lSum = DescriptiveStatisticUtil.sum(lFirst.getStatistic(), lSecond.getStatistic());
        assertEquals(3, lSum.getObservations());
        assertEquals(4d, lSum.getMean(), 1e-9);
        assertEquals(1d, lSum.getMin(), 0d);
        assertEquals(8d, lSum.getMax(), 0d);
        // Over 1, 3 and 8 the mean is 4 and the population variance is 74 / 3 - 16, about 8.67.
        assertEquals((1 + 9 + 64) / 3d - 16d, lSum.getVariance(), 1e-9);

        // an empty statistic first leaves the other one as it is
        BasicDescriptiveStatistic lWithEmpty = DescriptiveStatisticUtil.sum(lEmpty.getStatistic(), lFirst.getStatistic());
        assertEquals(2, lWithEmpty.getObservations());
        assertEquals(1d, lWithEmpty.getMin(), 0d);
        assertEquals(3d, lWithEmpty.getMax(), 0d);
        assertEquals(2d, lWithEmpty.getMean(), 1e-9);
        // For 1 and 3 alone the mean is 2 and the variance is (1 + 9) / 2 - 4 = 1, so the empty
        // statistic's NaN values do not reach the result.
        assertEquals(1d, lWithEmpty.getVariance(), 1e-9);

        try
        {
            DescriptiveStatisticUtil.sum();
            fail("no statistic to merge");
        }
        catch (IllegalArgumentException e)
        {
            // expected
        }
    }
}
