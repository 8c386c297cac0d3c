package ch.fenvolix.ste.statistics.timing;

/**
 * A {@link NanoWallTimer} allows measuring elapsed wall-time with a resolution of nanoseconds. You can use {@link #take()} to get a measurement of
 * time which the wall-time spent between constructing the object and calling {@link #take()}.
 * This NanoWallTimer should be used when you don't need to differ between Cpu- and Wall-time.
 */
public class NanoWallTimer {
    private final long mWallStart;

    public NanoWallTimer() {
        mWallStart = System.nanoTime();
    }

    /**
     * @return How much time has passed since {@link #NanoWallTimer} was called.
     */
    public long take() {
        long wallStop = System.nanoTime();
        // The result is clamped so the timer never reports a negative duration.
        return Math.max(0, wallStop - mWallStart);
    }
}
