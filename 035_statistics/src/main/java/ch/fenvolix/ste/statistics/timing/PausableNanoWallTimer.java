package ch.fenvolix.ste.statistics.timing;

/**
 * A {@link PausableNanoWallTimer} allows measuring elapsed wall-time with a resolution of nanoseconds.
 * You can use {@link #take()} to get a measurement of how much time this timer has run, excluding times that have been paused (e.g. by {@link #pause()}).
 *
 */
public class PausableNanoWallTimer {
    /**
     * Safe as a sentinel only because nanoTime is compared against it. A real nanoTime reading of
     * -1 would make the timer look unpaused.
     */
    private static final int NOT_PAUSED = -1;

    /**
     * Wall-time when timer was started.
     */
    private final long mWallStart;
    /**
     * Time when last paused was started. NOT_PAUSED if not paused.
     */
    private long mPauseStart;
    /**
     * Time spent paused.
     * Pausing at {@link #mPauseStart} while the resulting excluded times will be added to {@link #mPausedTotal}.
     */
    private long mPausedTotal;

    /**
     * Initialize a new instance and start the timer (unless {@code startInPausedState} is set to {@code true}).
     *
     * @param startInPausedState whether timer should start paused
     */
    public PausableNanoWallTimer(boolean startInPausedState) {
        long t = time();
        mWallStart = t;
        if (startInPausedState) {
            // A timer that starts paused reports 0 until resume() is called.
            mPauseStart = t;
        } else {
            mPauseStart = NOT_PAUSED;
        }
    }

    /**
     * Initialize a new instance and start the timer.
     */
    public PausableNanoWallTimer() {
        this(false);
    }

    /**
     * Return the timer value.
     * See class documentation for more details.
     * Performed in synchronized region so only one thread can read the timer value at a time.
     *
     * @return number of nanoseconds the timer has run, excluding paused times
     */
    public synchronized long take() {
        long ps = mPauseStart;
        long t = time();
        // If not paused, there is no current pause to exclude.
        long currentPause = (ps == NOT_PAUSED) ? 0 : Math.max(0, t - ps);
        // Total time = Time from start - time paused previously - time paused now
        return Math.max(0, t - mWallStart) - mPausedTotal - currentPause;
    }

    /**
     * Pause the timer. Further calls to pause() before calling resume() are idempotent.
     * Performed in synchronized region so only one thread at a time can pause the timer.
     * <p>
     * Paused means that the elapsed times will not be counted by {@link #take()}.
     */
    public synchronized void pause() {
        if (mPauseStart != NOT_PAUSED) {
            return;
        }

        // Repeated pauses keep the first pause start, so the paused time is not undercounted.
        mPauseStart = time();
    }

    /**
     * Resume a {@link #pause()} call.
     * Performed in synchronized region so only one thread at a time can resume the timer.
     */
    public synchronized void resume() {
        if (mPauseStart == NOT_PAUSED) {
            return;
        }

        // Only completed pauses are added to the total. While a pause is running it is accounted
        // for in take() instead.
        mPausedTotal += Math.max(0, time() - mPauseStart);
        mPauseStart = NOT_PAUSED;
    }

    /**
     * @return elapsed time in nanoseconds. Usually preferred over {@link System#currentTimeMillis()}
     */
    private long time() {
        return System.nanoTime();
    }
}
