package ch.fenvolix.ste.statistics.history;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.collections.buffer.CircularFifoBuffer;
import org.apache.commons.lang.Validate;

/**
 * This class collects ticks with data in a given interval for which the data is provided by a {@link StatisticProvider}.
 *
 * @param <S> The type of the value which is collected
 */
public class OverTimeStatisticCollector<S> {
    /**
     * One daemon timer thread is shared by every collector, so a slow provider delays collection
     * for all of them and the thread never keeps the JVM alive.
     */
    private static final Timer sTimer = new Timer("OverTimeStatisticCollector", true);
    private final long mCollectionIntervalMs;

    /**
     * Data which was collected.
     */
    private final Collection<DataAtTime<S>> mData;

    /**
     * provider to be used for collecting the data
     */
    private final StatisticProvider<? extends S> mProvider;

    /**
     * the task used to collect the data
     */
    private final TimerTask mTask = new TimerTask() {
        // Each collector owns exactly one task, and a TimerTask may be scheduled only once, so
        // start() can be called successfully at most once and never again after stop().
        @Override
        public void run() {
            execute();
        }
    };

    /**
     * Constructor.
     *
     * @param provider           provider to be used
     * @param collectionInterval interval to collect at, in milliseconds
     * @param keepFor            how long to keep collected values, in milliseconds
     */
    public OverTimeStatisticCollector(StatisticProvider<? extends S> provider,
                                      long collectionInterval, long keepFor) {
        Validate.isTrue(collectionInterval > 0);
        Validate.isTrue(keepFor > 0);
        Validate.notNull(provider);
        mProvider = provider;
        int bufferSize;
        // calculate the size of the buffer. Has to be between 1 and Integer.MAX_VALUE
        bufferSize = (int) Math.min(Integer.MAX_VALUE,
                Math.max(
                        Math.round(Math.ceil((double) keepFor / collectionInterval)),
                        1
                )
        );
        // The circular buffer drops the oldest entry once it is full, which bounds memory to
        // bufferSize samples.
        mData = new CircularFifoBuffer(bufferSize);
        mCollectionIntervalMs = collectionInterval;
    }

    /**
     * Start the data collection.
     */
    public void start() {
        // The first sample is taken immediately, and later runs try to catch up after delays
        // because of the fixed-rate schedule.
        sTimer.scheduleAtFixedRate(mTask, 0, mCollectionIntervalMs);
    }

    /**
     * Stop the data collection.
     */
    public void stop() {
        mTask.cancel();
    }

    /**
     * Internal execution method.
     * Get the data from the provider and store it in mData.
     */
    protected void execute() {
        // The provider is queried outside the lock so a slow provider does not block readers of
        // getValues().
        S value = mProvider.getCurrentValue();
        synchronized (mData) {
            mData.add(new DataAtTime<>(value));
        }
    }

    /**
     * Returns a data set for all collected values.
     */
    public List<DataAtTime<S>> getValues() {
        synchronized (mData) {
            // Returns a copy taken under the lock, so callers can iterate it while the timer keeps
            // adding to the buffer.
            return new ArrayList<>(mData);
        }
    }

    /**
     * This interface can be used to collect statistic values over history.
     *
     * @param <S> the type of data to be collected
     */

    public interface StatisticProvider<S> {
        /**
         * Return the current value to be collected.
         */
        S getCurrentValue();
    }

    /**
     * Holds the data collected including the time it was collected.
     *
     * @param <S> The type of the data
     */
    public static class DataAtTime<S> implements Comparable<DataAtTime<S>> {
        private final long mTime;
        private final S mData;
        private long mNanoTime;

        /**
         * Constructor creating an instance with time set to current time.
         *
         * @param data data to store
         */
        public DataAtTime(S data) {
            this.mTime = System.currentTimeMillis();
            this.mNanoTime = System.nanoTime();
            this.mData = data;
        }

        /**
         * Constructor creating an instance with time set to a specific value.
         *
         * @param time time to set
         * @param data data to store
         */
        public DataAtTime(long time, S data) {
            // The nano time stays 0 here, so getNanoTime() is only meaningful for instances built
            // with the other constructor.
            this.mTime = time;
            this.mData = data;
        }

        /**
         * Return the nanotime
         */
        public long getNanoTime() {
            return mNanoTime;
        }

        /**
         * Return the time.
         */
        public long getTime() {
            return mTime;
        }

        /**
         * Return the data.
         */
        public S getData() {
            return mData;
        }

        /**
         * Compares two instances by {@link #getTime()}.
         */
        @Override
        public int compareTo(DataAtTime<S> o) {
            long me = mTime;
            long you = o.mTime;
            // An explicit comparison is used because subtracting two longs could overflow and give
            // the wrong sign.
            return me < you ? -1 : me == you ? 0 : 1;
        }
    }
}
