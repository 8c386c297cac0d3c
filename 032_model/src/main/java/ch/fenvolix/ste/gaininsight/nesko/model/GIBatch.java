package ch.fenvolix.ste.gaininsight.nesko.model;

import ch.fenvolix.ste.gaininsight.agent.GIContextManager;
import ch.fenvolix.ste.gaininsight.agent.GIID;
import ch.fenvolix.ste.gaininsight.agent.GIMonitor;
import ch.fenvolix.ste.gaininsight.agent.GIMonitorManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A batch job (or to be precice; an instance of a batch job).
 * This instance knows the id of the connected batch job.
 * Call {@link #end()} to stop the batch job context.
 */
public final class GIBatch implements Serializable {
	
	/** name of the batch id */
	public static final String BATCHID = "batchJob";
	/** name of the Fibre DAL type summarizing a row of batch job items. */
	public static final String TYPE = GIBatch.BATCHID;

	/** The key for name of a batch */
	public static final String NAME = "batch";
	
	private static final long serialVersionUID = 1L;
	private final GIID.GIIDSerializable mId;
	private final String mName;
	
	/**
	 * Create a new batch job context.
	 * @param definition the definition (or primary key) of the batch job. (If {@code null}, "unknown" is used).
	 * @return The instance representing this batch job.
	 */
	public static GIBatch create(String definition) {
		// A null definition is stored as "unknown" both in the context values and in mName.
		if (definition == null) {
			definition = "unknown";
		}
		Map<String,String> values = Collections.singletonMap(NAME, definition);
		// Starts the batch context immediately; it stays open until end() is called.
		GIID id = GIContextManager.startContext(GIBatch.BATCHID, values);
		return new GIBatch(id.asSerializable(), definition);
	}
	
	private GIBatch(GIID.GIIDSerializable id, String name) {
		mId = id;
		mName = name;
	}

	/**
	 * The {@link GIID} of the batch job. Useful to set-up concurrent
	 * calls.
	 * @return the global id.
	 */
	public GIID getId() {
		// mId is a GIIDSerializable, returned here as its GIID type.
		return mId;
	}

	/**
	 * Make a particular callable into an item. Use this method to wrap the items of a batch job.
	 * @param key the optional primary key (or similar identification) of the batch item. (may be {@code null}.
	 * @param callable the callable to execute the item.
	 * @return The new wrapped item.
	 */
	public <T> Callable<T> asItem(final String key, Callable<T> callable) {
		// The item monitor is created per call of the wrapped callable, and exceptions are
		// recorded under GIBatchItem.ERROR.
		return WrappingUtils.wrapCallableWithExceptionHandler(new WrappingUtils.GIMonitorCreator() {
			
			@Override
			public GIMonitor createMonitor() {
				GIMonitor m = GIMonitorManager.newMonitor(GIBatchItem.TYPE, true);
				// Links the item to this batch through the batch id's string form.
				m.setValue(BATCHID, GIBatch.this.getId().toString());
				m.setValue(NAME, mName);
				// The key value is omitted entirely rather than set to null.
				if (key != null) {
					m.setValue(GIBatchItem.KEY, key);
				}
				return m;
			}
		}, callable, GIBatchItem.ERROR);
	}
	
	/**
	 * Add a detail to the context.
	 * @param key the name of the detail, may be {@code null} (in which case the method call has no effect).
	 * @param value the value of the detail.
	 */
	public void setDetail(String key, String value) {
		// A null key is silently ignored.
		if (key == null) {
			return;
		}
		GIContextManager.setValueOnContext(mId, key, value);
	}
	
	/**
	 * End the whole batch context.
	 */
	public void end() {
		GIContextManager.stopContext(mId);
	}

}
