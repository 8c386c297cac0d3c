/*
 * Read-only view of counted value ranges: the bins themselves, how many there are, the largest
 * single count and the total count.
 */
package ch.fenvolix.ste.statistics.descriptive;

import java.util.List;

public interface Histogram
{
    List<Bin> getBins();

    int getBinCount();

    long getMaxObservations();

    long getObservations();

    /**
     * An immutable range with a count. Instances are ordered by lower bound alone, so two bins
     * with equal lower bounds compare as equal.
     */
    public class Bin
        implements Comparable<Bin>
    {
        private final double mLowerBound;

        private final double mUpperBound;

        private final long mCount;

        public Bin(double aMin, double aMax, long aCount)
        {
            super();
            this.mLowerBound = aMin;
            this.mUpperBound = aMax;
            this.mCount = aCount;
        }

        public double getLowerBound()
        {
            return mLowerBound;
        }

        public double getUpperBound()
        {
            return mUpperBound;
        }

        public long getObservationCount()
        {
            return mCount;
        }

        public int compareTo(Bin aBin)
        {
            return Double.compare(this.getLowerBound(), aBin.getLowerBound());
        }

        @Override
        public String toString()
        {
            // Prints as [lower,upper]=count.
            return "[" + getLowerBound() + "," + getUpperBound() + "]="
                + getObservationCount();
        }
    }
}
