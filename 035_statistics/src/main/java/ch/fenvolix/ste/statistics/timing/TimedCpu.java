package ch.fenvolix.ste.statistics.timing;

import java.io.Serializable;

/**
 * A {@link TimedCpu} is a simple timing object representing how much cpu-time (Tc) and wall-time (Tw) has been spent doing a certain task.<br>
 * The usage ranges from 0 (=0%) to 1 (=100%) where
 * <ul>
 * <li>Tw = Tc represents full usages and</li>
 * <li>Tc = 0 represents passivity</li>
 * </ul>
 */
public class TimedCpu implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long mWall;
    private final long mCpu;

    /**
     * Creates a new instance.
     *
     * @param wall wall-time in nanoseconds
     * @param cpu  cpu-time in nanoseconds
     */
    public TimedCpu(long wall, long cpu) {
        mWall = wall;
        mCpu = cpu;
    }

    /**
     * @return wall-time in nanoseconds
     */
    public long getWall() {
        return mWall;
    }

    /**
     * @return cpu-time in nanoseconds
     */
    public long getCpu() {
        return mCpu;
    }

    /**
     * @return Ratio cpu-time vs wall-time (Tc/Tw)
     */
    public double getUsage() {
        // Capped at 1 because CPU time can slightly exceed wall time due to measurement
        // granularity. When wall is 0 the division gives NaN or Infinity; Infinity is capped to 1,
        // while NaN is returned as is.
        return Math.min(1d, (double) getCpu() / (double) getWall());
    }

    @Override
    public String toString() {
        return "[wall=" + mWall + ", cpu=" + mCpu + "]";
    }
}
