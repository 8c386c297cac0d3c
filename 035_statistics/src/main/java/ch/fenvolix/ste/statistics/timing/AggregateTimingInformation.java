package ch.fenvolix.ste.statistics.timing;

/**
 * A {@link AggregateTimingInformation} is {@linkplain TimingInformation} for a group of measurements of the same type. In addition to simple timing
 * information it provides the number of measured events.
 * <br>If you want to calculate the average you can use {@code getWall() / getCount()}.
 */
public interface AggregateTimingInformation extends TimingInformation {
    /**
     * The number of measured events.
     */
    public long getCount();
}
