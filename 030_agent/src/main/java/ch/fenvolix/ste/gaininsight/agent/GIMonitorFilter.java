package ch.fenvolix.ste.gaininsight.agent;

/**
 * Filter a {@link GIProcessor} from solitary {@link GIMonitor} or {@link GIRemote} on.
 * 
 * Logical expressions can be combined with the methods <code>and()</code>, <code>or()</code> and <code>not()</code>.
 * 
 * 
 */
public abstract class GIMonitorFilter {

	/**
	 * A filtering expression that accepts all {@link GIMonitor} and {@link GIRemote}.
	 */
	public static final GIMonitorFilter ALL = new GIMonitorFilter() {
		// Always true. NOTHING below is derived from it by negation.
		public boolean accept(final GIMonitorData pMonitor) {
			return true;
		}
	};

	/**
	 * A filtering expression that accepts nothing.
	 */
	public static final GIMonitorFilter NOTHING = ALL.not();

	/**
	 * Checks the specified {@link GIMonitor} and returns whether this filter accepted or not.
	 * 
	 * Subclasses need to implement this method.
	 * 
	 * @param pMonitor
	 *            the monitor to check
	 * 
	 * @return <code>true</code> if this filter accepts this monitor
	 */
	public abstract boolean accept(GIMonitorData pMonitor);

	/**
	 * Combines this filter with the specified filter using a logical <em>and</em>.
	 * 
	 * @param pThat
	 *            the other filter
	 * @return the combined filter
	 */
	public GIMonitorFilter and(final GIMonitorFilter pThat) {
		// The filters are combined lazily: each accept call re-evaluates both parts. The right
		// side is skipped when the left side is false.
		final GIMonitorFilter outer = this;
		return new GIMonitorFilter() {
			public boolean accept(final GIMonitorData pMonitor) {
				return outer.accept(pMonitor) && pThat.accept(pMonitor);
			}
		};
	}

	/**
	 * Combines this filter with the specified filter using a logical <em>or</em>.
	 * 
	 * @param pThat
	 *            the other filter
	 * @return the combined filter
	 */
	public GIMonitorFilter or(final GIMonitorFilter pThat) {
		final GIMonitorFilter outer = this;
		return new GIMonitorFilter() {
			public boolean accept(final GIMonitorData pMonitor) {
				// Short-circuits: pThat is not consulted when this filter already accepts.
				return outer.accept(pMonitor) || pThat.accept(pMonitor);
			}
		};
	}

	/**
	 * Returns this filters inverse.
	 * 
	 * @return this filters inverse
	 */
	public GIMonitorFilter not() {
		final GIMonitorFilter outer = this;
		return new GIMonitorFilter() {
			public boolean accept(final GIMonitorData pMonitor) {
				return !outer.accept(pMonitor);
			}
		};
	}
}
