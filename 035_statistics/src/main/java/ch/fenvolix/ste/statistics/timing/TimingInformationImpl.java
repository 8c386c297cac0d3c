package ch.fenvolix.ste.statistics.timing;

/**
 * Class for the actual returning {@code TimingInformation} values.
 * It is immutable and can be used e.g. by the {@link SummedUpTimingInformation#snapshot()} value to return the current values.
 */
public class TimingInformationImpl implements TimingInformation {
    private final long mWall;
    private final long mCpu;
    private final long mAttached;

    /**
     *
     * @param wallTime   wall-time
     * @param cpuTime    cpu-time
     * @param attachedTime attached-time
     */
    public TimingInformationImpl(long wallTime, long cpuTime, long attachedTime) {
        mWall = wallTime;
        mCpu = cpuTime;
        mAttached = attachedTime;
    }


    public long getWall() {
        return mWall;
    }


    public long getCpu() {
        return mCpu;
    }

    public long getAttached() {
        return mAttached;
    }


    public float getCpuUsage() {
        if (mWall == 0) {
            return 0f;
        }
        // Returns 0 when wall is 0 to avoid NaN. Otherwise the value is the plain ratio; for
        // example, cpu 50 and wall 200 give 0.25.
        return (float) ((double) mCpu / (double) mWall);
    }

    @Override
    public String toString() {
        return "[wall=" + mWall + ", cpu=" + mCpu + ", attached=" + mAttached + "]";
    }

}
