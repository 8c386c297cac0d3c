package ch.fenvolix.ste.gaininsight.nesko.model;

import ch.fenvolix.ste.gaininsight.agent.util.GIHierarchyUtil;

/**
 * Internal class for monitoring items of batch jobs.
 */
public final class GIBatchItem {
	
	/** The Fibre name of the item monitor. Don't use it to create batch job items. 
	 * The use of this name is only allowed for the definition of further Fibre objects. */
	public static final String TYPE = "batchItem";

	/** The name of the batch job, the item belongs to. */
	public static final String BATCHJOB = GIBatch.NAME;
	/** This value stores a value that identifies a given batch item within one batch job. */
	public static final String KEY = "key";
	/** Stores the error (if any) that happened during this operation. */
	public static final String ERROR = "error";
	
	/**
	 * Sets a detail on the current batch item. This is just a shortcut
	 * for {@code GIHierarchyUtil.setDetail(GIBatchItem.TYPE, name, value)}
	 * @param name the name of the detail.
	 * @param value the value of the detail.
	 * @return {@code true} if the detail was set on the current batch item; otherwise {@code false}.
	 */
	public static boolean setDetailOnBatchItem(String name, String value) {
		// Only affects the innermost monitor of type batchItem.
		return GIHierarchyUtil.setDetail(TYPE, name, value);
	}
	
	
	/**
	 * No Constructor. This class is just a convenience wrapper to the static methods
	 * required to work with this Fibre type.
	 */
	private GIBatchItem() {}

}
