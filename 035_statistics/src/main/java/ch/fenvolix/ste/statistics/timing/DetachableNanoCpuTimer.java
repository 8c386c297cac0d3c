package ch.fenvolix.ste.statistics.timing;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A {@link DetachableNanoCpuTimer} is similar to a {@link NanoCpuTimer} with the difference that it can be attached to multiple threads.<br>
 * This is achieved by calling {@link #attachToCurrentThread()} from the respective thread.
 *
 */
public class DetachableNanoCpuTimer {
    private static final long NOT_ATTACHED = -1;

    /**
     * The thread the timer is attached to or NOT_ATTACHED
     */
    private long mAttachedToThread = NOT_ATTACHED;

    /**
     * The timer used in the current thread
     */
    private volatile NanoCpuTimer mTimer;

    /**
     * The time already spent while being attached
     */
    private final AtomicLong mAttachedTime = new AtomicLong();

    /**
     * The cpu-time already spent while being attached
     */
    private final AtomicLong mCpuTime = new AtomicLong();

    /**
     * Takes the measurements of the last {@link #attachToCurrentThread()} and the respective {@link #detachFromThread()}.
     *
     * @return measurements from current and previous attachedness
     */
    public TimedCpu take() {
        // The completed attachments are read first, and then the time of any running attachment is
        // added, so the result covers both.
        long attached = mAttachedTime.get();
        long cpu = mCpuTime.get();
        // The volatile field is read once into a local so a concurrent detach cannot null it
        // between the check and the use.
        NanoCpuTimer timer = mTimer;

        if (timer != null) {
            // This takes a reading from the running timer without stopping it. Its CPU part comes
            // from the calling thread, not from the attached thread.
            TimedCpu take = timer.take();
            attached += take.getWall();
            cpu += take.getCpu();
        }

        return new TimedCpu(attached, cpu);
    }

    /**
     * Attach to the current thread.
     * <br>
     * This can be called multiple times if the current thread is already attached.<br>
     * If you attach to a new thread the previous attachedness is first terminated.
     */
    public synchronized void attachToCurrentThread() {
        // Thread ids are positive, so they can never equal NOT_ATTACHED.
        long currentThread = Thread.currentThread().getId();

        // Already attached to current thread
        if (currentThread == mAttachedToThread) {
            return;
        }

        // Terminate previous attachedness
        if (mAttachedToThread != NOT_ATTACHED) {
            detachFromThread();
        }

        // Each attachment starts a fresh timer in the new thread, so the CPU start is measured on
        // that thread.
        mTimer = new NanoCpuTimer();
        mAttachedToThread = currentThread;
    }

    /**
     * Detaches from the current thread.
     * This can be called multiple times if no thread is attached.
     */
    public synchronized void detachFromThread() {
        if (mAttachedToThread == NOT_ATTACHED) {
            return;
        }

        if (mTimer != null) {
            TimedCpu take = mTimer.take();
            mAttachedTime.addAndGet(take.getWall());
            // The CPU time can only be measured from the attached thread itself.
            if (Thread.currentThread().getId() == mAttachedToThread) {
                mCpuTime.addAndGet(take.getCpu());
            }
            mTimer = null;
        }
        mAttachedToThread = NOT_ATTACHED;
    }


}
