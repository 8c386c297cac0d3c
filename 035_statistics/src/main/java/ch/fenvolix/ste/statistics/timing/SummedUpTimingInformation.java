package ch.fenvolix.ste.statistics.timing;

/**
 * This class collects all the {@link TimingInformation} provided with {@link #add(TimingInformation)} and sums it up.
 */
public class SummedUpTimingInformation implements TimingInformation, AggregateTimingInformation {
    private long mCount;
    private long mWall;
    private long mCpu;
    private long mAttached;

    public SummedUpTimingInformation() {
    }

    /**
     * Constructor used for cloning.
     *
     * @param count    count
     * @param wall     wall-time
     * @param cpu      cpu-time
     * @param attached attached-time
     */
    public SummedUpTimingInformation(long count, long wall, long cpu, long attached) {
        mCount = count;
        mWall = wall;
        mCpu = cpu;
        mAttached = attached;
    }

    /**
     * Adds the given {@linkplain TimingInformation} to the internal sum. This is synchronized so this function can be used by multiple threads.
     *
     * @param information The timing information to add
     */
    public synchronized void add(TimingInformation information) {
        // Each plain measurement counts as one event.
        mCount++;
        mWall += information.getWall();
        mCpu += information.getCpu();
        mAttached += information.getAttached();
    }

    /**
     * Adds the sum of the given {@linkplain AggregateTimingInformation} to the internal sum. This is synchronized so this function can be used by
     * multiple threads.
     *
     * @param information The timing information to add
     */
    public synchronized void add(AggregateTimingInformation information) {
        // An aggregate adds its own count, so merging sums keeps getCount() equal to the total
        // number of events.
        mCount += information.getCount();
        mWall += information.getWall();
        mCpu += information.getCpu();
        mAttached += information.getAttached();
    }


    /**
     * Returns the current sum as TimingInformation. Takes all values as they are and returns them. Doesn't return the values divided by {@link
     * #getCount()}
     *
     * @return a {@link TimingInformation} representing this summedUpTimingInformation without the count.
     */
    public synchronized TimingInformation snapshot() {
        // The result is an immutable copy, so later add() calls do not change a snapshot already
        // handed out.
        return new TimingInformationImpl(mWall, mCpu, mAttached);
    }

    public synchronized long getWall() {
        return mWall;
    }

    public synchronized long getCpu() {
        return mCpu;
    }

    public synchronized long getAttached() {
        return mAttached;
    }

    public synchronized long getCount() {
        return mCount;
    }

    public float getCpuUsage() {
        // Returns 0 instead of NaN when nothing has been measured yet.
        if (mWall == 0) {
            return 0f;
        }

        // Converted to double before dividing, so the result is a fraction rather than an integer
        // quotient. For example, cpu 30 and wall 120 give 0.25.
        return (float) ((double) mCpu / (double) mWall);
    }

    @Override
    public synchronized SummedUpTimingInformation clone() {
        return new SummedUpTimingInformation(mCount, mWall, mCpu, mAttached);
    }

    @Override
    public String toString() {
        // Each getter takes the lock separately, so the printed values may come from different
        // moments under concurrent add() calls.
        return "[wall=" + getWall() + ", cpu=" + getCpu() + ", attached=" + getAttached() + ", count=" + getCount() + "]";
    }

}
