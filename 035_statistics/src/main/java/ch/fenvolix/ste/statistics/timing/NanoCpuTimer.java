package ch.fenvolix.ste.statistics.timing;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * A {@link NanoCpuTimer} allows measuring elapsed wall-time with a resolution of nanoseconds.
 * You can use {@link #take()} to get a measurement of {@link TimedCpu} which represents wall-time and cpu-time spent between constructing the
 * object and calling {@link #take()}.
 *
 */
public class NanoCpuTimer {
    private final long mWallStart;
    private final long mCpuStart;

    /**
     * Both start values must be read on the thread whose CPU time is measured, because take()
     * subtracts the CPU time of the thread that calls it.
     */
    public NanoCpuTimer() {
        mWallStart = time();
        mCpuStart = cpuTime();
    }

    /**
     * @return How much time and cpu-time has passed since {@link #NanoCpuTimer} was called.
     */
    public TimedCpu take() {
        long wallStop = time();
        long cpuStop = cpuTime();

        // Negative differences are clamped to 0, for example when take() runs on a different
        // thread with less CPU time.
        long wall = Math.max(0, wallStop - mWallStart);
        long cpu = Math.max(0, cpuStop - mCpuStart);

        return new TimedCpu(wall, cpu);
    }

    /**
     * @return cpu time spent by this thread
     */
    private long cpuTime() {
        ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
        // When the JVM cannot report per-thread CPU time, CPU time is always reported as 0.
        if (!threadBean.isCurrentThreadCpuTimeSupported()) {
            return 0;
        }
        return threadBean.getCurrentThreadCpuTime();
    }

    /**
     * @return elapsed time in nanoseconds. Usually preferred over {@link System#currentTimeMillis()}
     */
    private long time() {
        // Uses nanoTime because it is monotonic and not affected by wall-clock changes. Its values
        // only make sense as differences.
        return System.nanoTime();
    }
}
