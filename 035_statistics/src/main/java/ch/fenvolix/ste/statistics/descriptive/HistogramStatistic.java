/*
 * Summary statistics that also carry the histogram of the same values.
 */
package ch.fenvolix.ste.statistics.descriptive;

public interface HistogramStatistic
    extends BasicDescriptiveStatistic
{
    Histogram getHistogram();
}
