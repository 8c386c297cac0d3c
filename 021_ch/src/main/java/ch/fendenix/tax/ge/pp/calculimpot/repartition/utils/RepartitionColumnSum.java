/*
 * Accumulates amounts per column key and in one grand total, e.g. put GE 10, VD 5, GE 3 gives GE
 * 13, VD 5 and a total of 18.
 */
package ch.fendenix.tax.ge.pp.calculimpot.repartition.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps track of the sum per column and of the sum of all columns
 */
public class RepartitionColumnSum {

	private final Map<Object, Long> columns = new TreeMap<>();
	private Long sumAllColumns = 0L;

	public void put(final Object canton, Long value) {
		// A null value fails here on unboxing, before the map is touched.
		sumAllColumns += value;
		if (columns.containsKey(canton)) {
			value += columns.get(canton);
		}
		columns.put(canton, value);
	}

	public Map<Object, Long> getColumns() {
		return columns;
	}

	public Long getColumnValue(final Object columnKey) {
		Long value = columns.get(columnKey);
		if (value == null) {
			value = 0L;
		}
		return value;
	}

	public Long getSumAllColumns() {
		return sumAllColumns;
	}

	/**
	 * Merges rather than replaces: existing keys are overwritten, and the grand total is left
	 * unchanged.
	 */
	public void setColumns(final Map<Object, Long> columns) {
		this.columns.putAll(columns);
	}

	public void setSumAllColumns(final Long sumAllColumns) {
		this.sumAllColumns = sumAllColumns;
	}
}
