package ch.fenvolix.ste.statistics.timing;

/**
 * A {@link TimingInformation} is a simple timing object representing how much wall-time and cpu-time has been spent doing a certain task.
 */
public interface TimingInformation {
    /**
     * @return wall-time in nanoseconds
     */
    public long getWall();

    /**
     * @return cpu-time in nanoseconds
     */
    public long getCpu();

    /**
     * @return attached-time in nanoseconds
     */
    public long getAttached();

    /**
     * @return ratio of cpu-time to wall-time
     */
    public float getCpuUsage();
}
